/*
 * Main plugin class: on enable it writes the default config and messages files when they are
 * absent, creates the kits and playerdata folders, builds the message, cooldown and kit managers,
 * and loads messages and kits. It then binds itself as executor for kit, kits and kitadmin, and
 * can optionally rewrite the server's command map so the bare kit labels reach it. It also
 * registers the preview listener. Every command arrives in onCommand, which routes player kit
 * claims to handleKit and admin subcommands to handleKitAdmin. Both handlers reply only through
 * MessageManager keys, with placeholder/value pairs.
 */
package br.com.belveto;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class BelveTo extends JavaPlugin {

    /**
     * All three managers are created in onEnable and stay null before it, so the command handlers
     * and getMessageManager rely on enable having run first.
     */
    private KitManager kitManager;
    private CooldownManager cooldownManager;
    private MessageManager messageManager;

    @Override
    public void onEnable() {
        // saveDefaultConfig only writes config.yml when it is absent, and saveResourceIfMissing
        // does the same for messages.yml, so edits made on disk survive restarts.
        saveDefaultConfig();
        saveResourceIfMissing("messages.yml");
        ensureFolders();

        // The message manager is built and loaded before the command-map override runs, because
        // that step logs a text read from it.
        this.messageManager = new MessageManager(this);
        this.cooldownManager = new CooldownManager(this);
        this.kitManager = new KitManager(this);

        messageManager.load();
        // Kits must be loaded before the final log line, which counts their names.
        kitManager.loadKits();

        // getCommand returns null for a name the plugin descriptor does not declare, so each
        // executor binding below is guarded separately.
        PluginCommand kitCommand = getCommand("kit");
        PluginCommand kitsCommand = getCommand("kits");
        PluginCommand kitAdminCommand = getCommand("kitadmin");

        if (kitCommand != null) {
            kitCommand.setExecutor(this);
        }

        if (kitsCommand != null) {
            kitsCommand.setExecutor(this);
        }

        if (kitAdminCommand != null) {
            kitAdminCommand.setExecutor(this);
        }

        // A missing config key counts as true, so the override runs unless it is turned off
        // explicitly.
        if (getConfig().getBoolean("override-essentials-kit-commands", true)) {
            tryOverrideEssentialsKitCommands();
        }

        Bukkit.getPluginManager().registerEvents(new PreviewListener(), this);

        getLogger().info("BelveTo ativado. Kits carregados: " + kitManager.getKitNames().size());
    }

    @Override
    public void onDisable() {
        getLogger().info("BelveTo desativado.");
    }

    /**
     * mkdirs also creates the plugin data folder when needed, and its boolean result is ignored.
     * CooldownManager makes the same playerdata check on its own.
     */
    private void ensureFolders() {
        File kitsFolder = new File(getDataFolder(), "kits");
        File playerDataFolder = new File(getDataFolder(), "playerdata");

        if (!kitsFolder.exists()) {
            kitsFolder.mkdirs();
        }

        if (!playerDataFolder.exists()) {
            playerDataFolder.mkdirs();
        }
    }

    private void saveResourceIfMissing(String resourceName) {
        File file = new File(getDataFolder(), resourceName);

        if (!file.exists()) {
            // Passing false means an existing file is never replaced, although the exists check
            // already skips that case.
            saveResource(resourceName, false);
        }
    }

    /**
     * Reaches the server's live command table through reflection and repoints labels at this
     * plugin's kit command. Any failure, such as a missing field, refused access or a bad cast, is
     * caught as a Throwable and logged as a warning, so enabling still completes.
     */
    private void tryOverrideEssentialsKitCommands() {
        try {
            CommandMap commandMap = getServerCommandMap();

            // A null map also fails this instanceof test, so the method returns here instead of
            // throwing.
            if (!(commandMap instanceof SimpleCommandMap)) {
                getLogger().warning("Nao foi possivel sobrescrever /kit: CommandMap desconhecido.");
                return;
            }

            // getDeclaredField is called on SimpleCommandMap itself because the field is declared
            // there; a subclass instance still carries it.
            Field knownCommandsField = SimpleCommandMap.class.getDeclaredField("knownCommands");
            knownCommandsField.setAccessible(true);

            // The returned map is the command map's own instance, not a copy, so the removals and
            // puts below change command dispatch immediately.
            Map<String, Command> knownCommands = (Map<String, Command>) knownCommandsField.get(commandMap);
            PluginCommand kitCommand = getCommand("kit");

            if (kitCommand == null) {
                return;
            }

            kitCommand.setExecutor(this);

            // The namespaced Essentials entries are dropped. The bare and belveto: labels for
            // both kit and kits point at the "kit" command, so /kits also reaches handleKit.
            knownCommands.remove("essentials:kit");
            knownCommands.remove("essentials:kits");

            knownCommands.put("kit", kitCommand);
            knownCommands.put("kits", kitCommand);
            knownCommands.put("belveto:kit", kitCommand);
            knownCommands.put("belveto:kits", kitCommand);

            getLogger().info(messageManager.getRaw("console-info-override"));
        } catch (Throwable throwable) {
            getLogger().warning("Falha ao tentar sobrescrever /kit e /kits: " + throwable.getMessage());
        }
    }

    private CommandMap getServerCommandMap() throws Exception {
        // getDeclaredField only searches the runtime server class and not its superclasses. If the
        // field is absent there, the NoSuchFieldException reaches the catch in
        // tryOverrideEssentialsKitCommands.
        Field commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");
        commandMapField.setAccessible(true);
        return (CommandMap) commandMapField.get(Bukkit.getServer());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Dispatch uses the registered command name and not the typed label, so aliases and
        // namespaced labels route the same way.
        String commandName = command.getName().toLowerCase();

        if (commandName.equals("kit") || commandName.equals("kits")) {
            return handleKit(sender, args);
        }

        if (commandName.equals("kitadmin")) {
            return handleKitAdmin(sender, args);
        }

        // Returning false makes Bukkit show the command's usage text.
        return false;
    }

    /**
     * Checks run in a fixed order: player sender, belveto.use, name format, kit existence, per-kit
     * permission, cooldown, delivery, and then the cooldown record. Each failure sends one message
     * and returns true.
     */
    private boolean handleKit(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            messageManager.send(sender, "only-player");
            return true;
        }

        if (!player.hasPermission("belveto.use")) {
            messageManager.send(player, "no-permission");
            return true;
        }

        // With no arguments the player gets a list that holds only the kits canUseKit allows,
        // sorted after filtering.
        if (args.length == 0) {
            List<String> names = new ArrayList<>();

            for (String kitName : kitManager.getKitNames()) {
                if (canUseKit(player, kitName)) {
                    names.add(kitName);
                }
            }

            Collections.sort(names);

            if (names.isEmpty()) {
                messageManager.send(player, "no-kits");
            } else {
                messageManager.send(player, "kit-list", "{kits}", join(names, ", "));
            }

            return true;
        }

        // Only the first argument is read and any others are ignored. The name is normalized
        // before it is validated and looked up.
        String kitName = KitManager.normalizeName(args[0]);

        if (!KitManager.isValidKitName(kitName)) {
            messageManager.send(player, "invalid-kit-name");
            return true;
        }

        Kit kit = kitManager.getKit(kitName);

        if (kit == null) {
            messageManager.send(player, "kit-not-found");
            return true;
        }

        if (!canUseKit(player, kitName)) {
            messageManager.send(player, "no-permission");
            return true;
        }

        // The bypass permission skips both the cooldown check and the later markUsed call, so a
        // bypassing player's stored timestamp stays unchanged.
        if (!player.hasPermission("belveto.bypasscooldown")) {
            long remainingSeconds = cooldownManager.getRemainingSeconds(player.getUniqueId(), kit);

            if (remainingSeconds > 0) {
                messageManager.send(player, "cooldown-active", "{time}", TimeUtil.formatSeconds(remainingSeconds));
                return true;
            }
        }

        KitManager.GiveResult result = kitManager.giveKit(player, kit);

        if (result == KitManager.GiveResult.INVENTORY_FULL) {
            messageManager.send(player, "inventory-full");
            return true;
        }

        // Any result other than SUCCESS or INVENTORY_FULL is reported with the kit-not-found
        // message.
        if (result != KitManager.GiveResult.SUCCESS) {
            messageManager.send(player, "kit-not-found");
            return true;
        }

        // The cooldown is recorded only after a successful give, so a full inventory does not
        // start it.
        if (!player.hasPermission("belveto.bypasscooldown")) {
            cooldownManager.markUsed(player.getUniqueId(), kit.getName());
        }

        messageManager.send(player, "kit-received", "{kit}", kit.getName());
        return true;
    }

    /**
     * Every subcommand requires belveto.admin. The action word is lowercased, so CREATE and create
     * match. An unknown action or too few arguments sends usage-admin.
     */
    private boolean handleKitAdmin(CommandSender sender, String[] args) {
        if (!sender.hasPermission("belveto.admin")) {
            messageManager.send(sender, "no-permission");
            return true;
        }

        if (args.length == 0) {
            messageManager.send(sender, "usage-admin");
            return true;
        }

        String action = args[0].toLowerCase();

        if (action.equals("create")) {
            if (!(sender instanceof Player player)) {
                messageManager.send(sender, "only-player");
                return true;
            }

            if (args.length < 3) {
                messageManager.send(sender, "usage-admin");
                return true;
            }

            String kitName = KitManager.normalizeName(args[1]);

            if (!KitManager.isValidKitName(kitName)) {
                messageManager.send(sender, "invalid-kit-name");
                return true;
            }

            long cooldown;

            try {
                // Negative numbers are rethrown as NumberFormatException, so "-5" and "abc" both
                // end in invalid-number, while "0" is accepted as a kit with no cooldown.
                cooldown = Long.parseLong(args[2]);

                if (cooldown < 0) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException exception) {
                messageManager.send(sender, "invalid-number");
                return true;
            }

            // The existence check runs before createKit, so an existing kit is never passed to it.
            if (kitManager.getKit(kitName) != null) {
                messageManager.send(sender, "kit-already-exists");
                return true;
            }

            boolean created = kitManager.createKit(player, kitName, cooldown);

            if (created) {
                messageManager.send(sender, "kit-created", "{kit}", kitName, "{cooldown}", String.valueOf(cooldown));
            } else {
                messageManager.send(sender, "kit-not-found");
            }

            return true;
        }

        if (action.equals("delete")) {
            if (args.length < 2) {
                messageManager.send(sender, "usage-admin");
                return true;
            }

            String kitName = KitManager.normalizeName(args[1]);

            if (!KitManager.isValidKitName(kitName)) {
                messageManager.send(sender, "invalid-kit-name");
                return true;
            }

            boolean deleted = kitManager.deleteKit(kitName);

            if (deleted) {
                messageManager.send(sender, "kit-deleted", "{kit}", kitName);
            } else {
                messageManager.send(sender, "kit-not-found");
            }

            return true;
        }

        if (action.equals("list")) {
            // The names are copied into a new list before sorting, and unlike /kit this list is
            // not filtered by permission.
            List<String> names = new ArrayList<>(kitManager.getKitNames());
            Collections.sort(names);

            if (names.isEmpty()) {
                messageManager.send(sender, "no-kits");
            } else {
                messageManager.send(sender, "admin-kit-list", "{kits}", join(names, ", "));
            }

            return true;
        }

        // Config, messages and kits are reloaded in that order. Cooldown data needs no reload
        // because CooldownManager reads player files on each query.
        if (action.equals("reload")) {
            reloadConfig();
            messageManager.load();
            kitManager.loadKits();
            messageManager.send(sender, "reload-done");
            return true;
        }

        if (action.equals("give")) {
            if (args.length < 3) {
                messageManager.send(sender, "usage-admin");
                return true;
            }

            // getPlayerExact only matches an online player whose name is typed exactly.
            Player target = Bukkit.getPlayerExact(args[1]);

            if (target == null) {
                messageManager.send(sender, "player-not-found");
                return true;
            }

            // give does not run isValidKitName; a bad name simply finds no kit. It also skips the
            // target's permission and cooldown checks and records no cooldown.
            String kitName = KitManager.normalizeName(args[2]);
            Kit kit = kitManager.getKit(kitName);

            if (kit == null) {
                messageManager.send(sender, "kit-not-found");
                return true;
            }

            KitManager.GiveResult result = kitManager.giveKit(target, kit);

            if (result == KitManager.GiveResult.INVENTORY_FULL) {
                messageManager.send(sender, "inventory-full");
                return true;
            }

            messageManager.send(sender, "kit-given", "{kit}", kit.getName(), "{player}", target.getName());
            messageManager.send(target, "kit-given-target", "{kit}", kit.getName());
            return true;
        }

        if (action.equals("preview")) {
            if (!(sender instanceof Player player)) {
                messageManager.send(sender, "only-player");
                return true;
            }

            if (args.length < 2) {
                messageManager.send(sender, "usage-admin");
                return true;
            }

            // Opening the preview needs a player sender because it shows the kit to that player.
            String kitName = KitManager.normalizeName(args[1]);
            Kit kit = kitManager.getKit(kitName);

            if (kit == null) {
                messageManager.send(sender, "kit-not-found");
                return true;
            }

            kitManager.openPreview(player, kit);
            return true;
        }

        messageManager.send(sender, "usage-admin");
        return true;
    }

    /**
     * The per-kit node uses the lowercased name. The wildcard node and belveto.admin each grant
     * every kit.
     */
    private boolean canUseKit(Player player, String kitName) {
        return player.hasPermission("belveto.kit." + kitName.toLowerCase())
                || player.hasPermission("belveto.kit.*")
                || player.hasPermission("belveto.admin");
    }

    /**
     * Puts the separator only between elements, so ["a", "b", "c"] with ", " gives "a, b, c", and
     * an empty list gives an empty string.
     */
    private String join(List<String> values, String separator) {
        StringBuilder builder = new StringBuilder();

        for (int index = 0; index < values.size(); index++) {
            if (index > 0) {
                builder.append(separator);
            }

            builder.append(values.get(index));
        }

        return builder.toString();
    }

    /**
     * Returns null if called before onEnable has run.
     */
    public MessageManager getMessageManager() {
        return messageManager;
    }
}
