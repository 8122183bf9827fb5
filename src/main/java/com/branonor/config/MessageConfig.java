package com.branonor.config;

import com.branonor.SecureAuth;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The player-facing messages, read from messages.yml in the data folder, which the bundled file is
 * copied to on first start. Messages keep their '&' colour codes; callers convert them.
 */
public class MessageConfig {

    private final YamlConfiguration messages;

    public MessageConfig(SecureAuth plugin) {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        this.messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Never null, since every caller replaces placeholders in the result: a key the file lacks
     * comes back as the key itself.
     */
    public String get(String key) {
        return messages.getString(key, key);
    }
}
