/* A stand-in for the Paper server: a YAML file read with SnakeYAML, whose values are found by dotted paths. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {

    private final Object root;
    private YamlConfiguration defaults;

    private YamlConfiguration(Object root) {
        this.root = root;
    }

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration(null);
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        return new YamlConfiguration(new Yaml().load(reader));
    }

    /** Consulted for a path that this file lacks, where the caller gives no default. */
    public void setDefaults(YamlConfiguration defaults) {
        this.defaults = defaults;
    }

    /** This file's value, else the defaults' value. */
    private Object get(String path) {
        Object value = find(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public String getString(String path, String def) {
        Object value = find(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return find(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return find(path) instanceof Number number ? number.longValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return find(path) instanceof Boolean value ? value : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            values.forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }

    /** This file's own value, without the defaults: a caller's default wins over them. */
    private Object find(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return node;
    }
}
