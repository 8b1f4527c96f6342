// Stand-in for the Bukkit 1.7.10 server (stubs/): a console program that does the server's part for
// BelveTo and no more. Not the real server.
package org.bukkit.craftbukkit.v1_7_R4;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in that plugin.yml names, with its commands, and takes typed lines until stop.
 * The server is also the console: it has every permission.
 */
public class CraftServer implements CommandSender {

    private static final List<String> ARMOR = List.of("boots", "leggings", "chestplate", "helmet");

    public final PrintStream out;
    public final SimpleCommandMap commandMap = new SimpleCommandMap();
    public final PluginManager pluginManager = new PluginManager();
    public final World world = new World();
    /** Online players by name. */
    public final Map<String, Player> players = new HashMap<>();
    /** The permissions of plugin.yml, by node. */
    public Map<String, Map<String, Object>> permissions = Map.of();
    public JavaPlugin plugin;
    private final File folder;

    public CraftServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Takes the server folder; the plug-in's data folder is plugins/NAME inside it. */
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(new File(args.length > 0 ? args[0] : "server"), System.out);
        server.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            server.type(line);
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Reads plugin.yml from the class path and starts its main class, whereas the real server
        // loads each jar in the plugins folder.
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> commands = new HashMap<>();
        plugin.init(name, new File(folder, "plugins/" + name), commands);
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((label, settings) -> {
            PluginCommand command = new PluginCommand(label);
            commands.put(label, command);
            // A label that an earlier plug-in holds stays with it.
            commandMap.knownCommands.putIfAbsent(label, command);
            for (Object alias : (List<?>) settings.getOrDefault("aliases", List.of())) {
                commandMap.knownCommands.putIfAbsent(alias.toString(), command);
            }
        });
        plugin.onEnable();
    }

    public void stop() {
        // Only calls onDisable; the real server also unregisters the plug-in's listeners and
        // cancels its tasks when disabling it.
        plugin.onDisable();
    }

    /** One console line: a stand-in action, or else a command typed at the console. */
    public void type(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> players.computeIfAbsent(words[1], Player::new);
                case "op" -> player(words[1]).op = true;
                case "perm" -> player(words[1]).granted.add(words[2]);
                case "give" -> give(player(words[1]), words);
                case "inv" -> inventory(player(words[1]));
                case "as" -> dispatch(player(words[1]), line.trim().split(" +", 3)[2]);
                case "click", "drag" -> {
                    Inventory view = player(words[1]).getOpenInventory();
                    InventoryEvent event = words[0].equals("click") ? new InventoryClickEvent(view) : new InventoryDragEvent(view);
                    pluginManager.callEvent(event);
                    out.println(words[0] + " on slot " + words[2] + " of " + view.getTitle() + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
                }
                default -> dispatch(this, line.trim());
            }
        } catch (Exception exception) {
            out.println("Error: " + exception);
        }
    }

    private Player player(String name) {
        return Objects.requireNonNull(players.get(name), name + " is not online");
    }

    /** give NAME MATERIAL [AMOUNT] [SLOT]: a slot 0-35 or an armour slot, or where there is room. */
    private void give(Player player, String[] words) {
        ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()), words.length > 3 ? Integer.parseInt(words[3]) : 1, (short) 0);
        PlayerInventory inventory = player.getInventory();
        if (words.length < 5) {
            inventory.addItem(item);
        } else if (ARMOR.contains(words[4])) {
            inventory.armor[ARMOR.indexOf(words[4])] = item;
        } else {
            inventory.setItem(Integer.parseInt(words[4]), item);
        }
    }

    private void inventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        print(player.getName() + " slot ", inventory);
        for (int index = 0; index < ARMOR.size(); index++) {
            if (inventory.armor[index] != null) {
                out.println(player.getName() + " " + ARMOR.get(index) + ": " + inventory.armor[index]);
            }
        }
        Inventory view = player.getOpenInventory();
        if (view != inventory) {
            out.println(player.getName() + " views " + view.getTitle());
            print("view slot ", view);
        }
    }

    private void print(String prefix, Inventory inventory) {
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) {
                out.println(prefix + slot + ": " + contents[slot]);
            }
        }
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" +");
        Command command = commandMap.knownCommands.get(words[0].toLowerCase());
        if (command == null) {
            out.println("Unknown command: " + words[0]);
        } else {
            // A false result is ignored here, whereas Bukkit's PluginCommand sends the command's
            // plugin.yml usage to the sender.
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    @Override
    public void sendMessage(String message) {
        out.println("[console] " + message);
    }

    @Override
    public boolean hasPermission(String node) {
        return true;
    }
}
