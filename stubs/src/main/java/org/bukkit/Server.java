/*
 * A stand-in for the Paper server: the server itself, as a console program. It loads the plug-in
 * that plugin.yml on the class path names, enables it with the data folder plugins/<name>/ under
 * the working directory, and reads console lines until "stop", which disables it. Console lines
 * and scheduled tasks run one at a time on the server's main thread. Players who leave are kept,
 * as a server saves them, and have the same state when they join again.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File directory;
    private final PrintStream out;
    private final ScheduledExecutorService mainThread =
            Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "Server thread"));
    private final BukkitScheduler scheduler = new BukkitScheduler(mainThread);
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** Everyone who has joined, keyed by lower-cased name, as last saved. */
    private final Map<String, Player> known = new ConcurrentHashMap<>();
    private final Map<String, Player> online = new ConcurrentHashMap<>();
    private JavaPlugin plugin;

    public Server(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.stop();
    }

    /** Loads the plug-in that plugin.yml names and enables it. */
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("No plugin.yml on the class path");
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Map<String, Object>> declared =
                (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((command, properties) -> commands.put(command, new PluginCommand(command,
                String.valueOf(properties == null ? "/" + command : properties.getOrDefault("usage", "/" + command)))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(directory, "plugins/" + name), commands);
        onMainThread(plugin::onEnable);
    }

    /** Disables the plug-in and ends the main thread. */
    public void stop() {
        onMainThread(plugin::onDisable);
        mainThread.shutdownNow();
    }

    /** Runs one console line; "wait <seconds>" sleeps here while the main thread goes on. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("wait")) {
            try {
                Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        onMainThread(() -> handle(line, words));
    }

    private void handle(String line, String[] words) {
        if (line.startsWith("/")) {
            command(console, line.substring(1));
            return;
        }
        if (words[0].equals("join") && words.length > 1) {
            join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
            return;
        }
        CommandSender sender = words.length < 2 ? null : words[1].equals("console") ? console : getPlayer(words[1]);
        if (sender == null) {
            log("Unknown line, or no such player online: " + line);
            return;
        }
        String[] parts = line.split(" ", 3);
        String rest = parts.length > 2 ? parts[2] : "";
        if (words[0].equals("tab")) {
            tab(sender, rest);
        } else if (!(sender instanceof Player player)) {
            log("Only tab takes the console: " + line);
        } else {
            switch (words[0]) {
                case "quit" -> leave(player);
                case "as" -> {
                    if (rest.startsWith("/")) command(player, rest.substring(1));
                    else chat(player, rest);
                }
                case "move" -> move(player, new Location(Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                case "interact" -> {
                    PlayerInteractEvent event = new PlayerInteractEvent(player);
                    pluginManager.callEvent(event);
                    log(player.getName() + (event.isCancelled() ? " could not interact" : " interacts"));
                }
                case "op" -> {
                    player.setOp(true);
                    log(player.getName() + " is now an operator");
                }
                case "give" -> player.getInventory().addItem(
                        new ItemStack(words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1));
                case "gamemode" -> player.setGameMode(GameMode.valueOf(words[2].toUpperCase()));
                case "status" -> log(player.getName() + ": at " + player.getLocation() + ", " + player.getGameMode()
                        + ", flight " + player.getAllowFlight() + ", level " + player.getLevel() + ", inventory "
                        + Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                                .map(String::valueOf).collect(Collectors.joining(", ", "[", "]")));
                default -> log("Unknown line: " + line);
            }
        }
    }

    private void join(String name, String ip) {
        Player player = known.computeIfAbsent(name.toLowerCase(), key -> new Player(this, name));
        player.setAddress(new InetSocketAddress(ip, 25565));
        online.put(name.toLowerCase(), player);
        log(player.getName() + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void leave(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getName().toLowerCase());
        player.setAddress(null);
        log(player.getName() + " left the game");
    }

    private void chat(Player player, String message) {
        // Fired on the main thread here; Bukkit fires this event asynchronously for a player's
        // chat.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) log("<" + player.getName() + "> " + message);
    }

    private void move(Player player, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            log(player.getName() + " could not move");
        } else {
            player.teleport(to);
            log(player.getName() + " moved to " + to);
        }
    }

    /** A player's command goes through the command-preprocess event first; the console's does not. */
    private void command(CommandSender sender, String line) {
        if (sender instanceof Player player) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + line);
            pluginManager.callEvent(event);
            if (event.isCancelled()) return;
        }
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
    }

    private void tab(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        // With no completer this lists nothing; Bukkit falls back to an executor that also
        // completes, and then to player names.
        List<String> completions = command == null || command.getTabCompleter() == null ? List.of()
                : command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        log("Completions for " + sender.getName() + ": " + String.join(", ", completions));
    }

    /** The player leaves on the main thread, unless they already have. */
    public void kick(Player player, String reason) {
        mainThread.execute(() -> {
            if (!player.isOnline()) return;
            log(player.getName() + " was kicked: " + reason.replaceAll("§.", ""));
            leave(player);
        });
    }

    private void onMainThread(Runnable task) {
        try {
            mainThread.submit(task).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Prints a message as its receiver gets it, a line at a time and without colour codes. */
    public void tell(String receiver, String message) {
        for (String line : message.replaceAll("§.", "").split("\n")) {
            log("[" + receiver + "] " + line);
        }
    }

    public synchronized void log(String line) {
        out.println(line);
    }

    public JavaPlugin getPlugin() { return plugin; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }

    public Player getPlayer(String name) {
        // Exact name only, in any case; Bukkit's getPlayer also matches a name prefix.
        return online.get(name.toLowerCase());
    }

    public Collection<Player> getOnlinePlayers() {
        // A copy taken now; Bukkit returns a live unmodifiable view.
        return List.copyOf(online.values());
    }
}
