/*
 * Runs the BelveTo plug-in end to end on the console server in stubs, checking its replies, its
 * files and its inventory changes. Each test builds a fresh CraftServer over an empty JUnit
 * temporary folder, starts it, then feeds it console lines and compares what was printed.
 * Everything goes through one shared byte buffer that start and type clear first, so each check
 * sees only the text from the lines just typed. Expected replies come from the plug-in's own
 * MessageManager through reply, while log lines are matched literally. Files under plugins/BelveTo
 * are read or rewritten between steps to check saving, reload and bad-file handling.
 */
package br.com.belveto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_7_R4.CraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts BelveTo in the stand-in server, in a temporary folder, and types what players and the
 * console type.
 */
class BelveToTest {

    /**
     * JUnit gives each test a new empty folder, which becomes the server folder.
     */
    @TempDir
    File folder;
    /**
     * Shared sink for all server output; start, type and some tests reset it so each check sees
     * only fresh text.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private CraftServer server;

    @BeforeEach
    void createServer() {
        // The constructor also makes this server the Bukkit singleton, so calling this again, as
        // the restart tests do, points Bukkit at a new server over the same folder.
        server = new CraftServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Starts the server and returns what it printed. */
    private String start() throws Exception {
        output.reset();
        server.start();
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Types each line and returns what the server printed, colours stripped. */
    private String type(String... lines) {
        output.reset();
        for (String line : lines) {
            server.type(line);
        }
        // Colour codes are removed here and in reply, so the two compare equal whatever colours
        // messages.yml uses.
        return ChatColor.stripColor(output.toString(StandardCharsets.UTF_8));
    }

    /** The line that tells who the message of key, colours stripped. */
    private String reply(String who, String key, String... placeholders) {
        // Builds the line as the recipient in brackets, the message and a newline, like the
        // "[console] " form of CraftServer.sendMessage. Placeholders go in key, value pairs, e.g.
        // "{kit}", "starter".
        return "[" + who + "] " + ChatColor.stripColor(((BelveTo) server.plugin).getMessageManager().get(key, placeholders)) + "\n";
    }

    private File data(String path) {
        // Relative to the plug-in's data folder, which CraftServer.start places at plugins/NAME.
        return new File(folder, "plugins/BelveTo/" + path);
    }

    /** The op steve makes starter: a sword in slot 0, bread in slot 5 and a worn helmet. */
    private String createStarter(long cooldown) {
        // Steve is opped so create passes its admin check; the last give argument picks the slot,
        // which puts the items at slots 0 and 5 and the helmet in armour. Returns what the
        // commands printed.
        return type("join steve", "op steve", "give steve DIAMOND_SWORD 1 0", "give steve BREAD 3 5",
                "give steve IRON_HELMET 1 helmet", "as steve kitadmin create starter " + cooldown);
    }

    @Test
    void startWritesDefaultsWiresCommandsAndStops() throws Exception {
        // Zero kits, because the temporary folder starts empty.
        assertTrue(start().endsWith("[BelveTo] BelveTo ativado. Kits carregados: 0\n"));
        assertTrue(data("config.yml").isFile() && data("messages.yml").isFile());
        assertTrue(data("kits").isDirectory() && data("playerdata").isDirectory());
        // A player's kit and kits, and the console's kitadmin list, all give the no-kits reply
        // when no kit exists.
        assertEquals(reply("bob", "no-kits").repeat(2) + reply("console", "no-kits"), type("join bob", "as bob kit", "as bob kits", "kitadmin list"));
        output.reset();
        // stop only calls onDisable, so the buffer afterwards holds just the shutdown line.
        server.stop();
        assertEquals("[BelveTo] BelveTo desativado.\n", output.toString(StandardCharsets.UTF_8));
    }

    @Test
    void overrideSendsNamespacedKitsToTheKitCommand() throws Exception {
        assertTrue(start().contains("[BelveTo] Comandos /kit e /kits sobrescritos pelo BelveTo.\n"));
        // The override notice must be in the start log, and the namespaced label must answer as
        // plain kits does.
        assertEquals(reply("bob", "no-kits"), type("join bob", "as bob belveto:kits"));
    }

    /**
     * Plays a plug-in that already owns kit and essentials:kit. Because start uses putIfAbsent,
     * BelveTo's plugin.yml entries cannot take these labels on their own.
     */
    private void addEssentialsKit() {
        PluginCommand essentials = new PluginCommand("kit");
        essentials.setExecutor((sender, command, label, args) -> {
            sender.sendMessage("Essentials");
            return true;
        });
        server.commandMap.knownCommands.putAll(Map.of("kit", essentials, "essentials:kit", essentials));
    }

    @Test
    void overrideTakesKitFromEssentialsUnlessSwitchedOff() throws Exception {
        addEssentialsKit();
        start();
        // With the override on, kit and belveto:kits both reach BelveTo, which refuses the console
        // with only-player, and essentials:kit is gone from the map.
        assertEquals(reply("console", "only-player").repeat(2) + "Unknown command: essentials:kit\n", type("kit", "belveto:kits", "essentials:kit"));

        server.stop();
        // config.yml now holds only this key, which turns the override off for the next start.
        Files.writeString(data("config.yml").toPath(), "override-essentials-kit-commands: false\n");
        // A fresh server gives an empty command map and a new plug-in instance over the same
        // folder.
        createServer();
        addEssentialsKit();
        start();
        // Switched off, both kit labels stay with the other plug-in and belveto:kits is never
        // registered.
        assertEquals("[console] Essentials\nUnknown command: belveto:kits\n[console] Essentials\n", type("kit", "belveto:kits", "essentials:kit"));
    }

    @Test
    void kitListsOnlyTheKitsThePlayerMayUseSorted() throws Exception {
        start();
        // The kits are made out of name order; bob is not an op and sees none until he gets
        // per-kit nodes.
        type("join steve", "op steve", "as steve kitadmin create vip 0", "as steve kitadmin create alpha 0", "as steve kitadmin create starter 0", "join bob");
        assertEquals(reply("bob", "no-kits"), type("as bob kits"));
        type("perm bob belveto.kit.vip", "perm bob belveto.kit.starter");
        // Lists come back sorted: bob sees only his two granted kits, the op steve sees all three,
        // and the console gets only-player.
        assertEquals(reply("bob", "kit-list", "{kits}", "starter, vip") + reply("steve", "kit-list", "{kits}", "alpha, starter, vip")
                + reply("console", "only-player"), type("as bob kit", "as steve kit", "kit"));
    }

    @Test
    void kitGivesItemsToFreeSlotsArmourWhenUnwornAndRecordsTheUse() throws Exception {
        start();
        createStarter(60);
        // Bob already holds stone in slot 0 and wears a diamond helmet, so the kit has to go
        // around both.
        type("join bob", "give bob STONE 5 0", "give bob DIAMOND_HELMET 1 helmet");
        // The name rule is checked before lookup, and lookup before permission: bad! fails the
        // rule, nope is unknown, and starter is refused until bob has belveto.kit.starter.
        assertEquals(reply("bob", "invalid-kit-name") + reply("bob", "kit-not-found") + reply("bob", "no-permission"),
                type("as bob kit bad!", "as bob kit nope", "as bob kit starter"));
        // Refused claims write no player data.
        assertEquals(0, data("playerdata").list().length);
        type("perm bob belveto.kit.starter");
        assertEquals(reply("bob", "kit-received", "{kit}", "starter"), type("as bob kit starter"));
        // Slot 0 is taken, so the sword moves to slot 1. The iron helmet cannot be worn over the
        // diamond one, so it goes to slot 2. Bread keeps its free slot 5.
        assertEquals("bob slot 0: STONE x5\nbob slot 1: DIAMOND_SWORD x1\nbob slot 2: IRON_HELMET x1\nbob slot 5: BREAD x3\n"
                + "bob helmet: DIAMOND_HELMET x1\n", type("inv bob"));
        // A successful claim writes one file under playerdata.
        assertEquals(1, data("playerdata").list().length);
    }

    @Test
    void createSavesInventoryAndArmourAsBase64Nbt() throws Exception {
        start();
        assertEquals(reply("steve", "kit-created", "{kit}", "starter", "{cooldown}", "60"), createStarter(60));
        YamlConfiguration file = YamlConfiguration.loadConfiguration(data("kits/starter.yml"));
        assertEquals(60, file.getLong("cooldown", 0));
        // Inventory slots are stored under items.<slot> and worn pieces under armor.<part>, as
        // Base64 NBT that NBTItemSerializer reads back.
        assertEquals("DIAMOND_SWORD x1", NBTItemSerializer.fromBase64(file.getString("items.0")).toString());
        assertEquals("BREAD x3", NBTItemSerializer.fromBase64(file.getString("items.5")).toString());
        assertEquals("IRON_HELMET x1", NBTItemSerializer.fromBase64(file.getString("armor.helmet")).toString());
    }

    @Test
    void createRejectsConsoleMissingArgumentsBadNamesNumbersAndDuplicates() throws Exception {
        start();
        createStarter(0);
        // In order: the console is refused, a missing cooldown shows usage, bad! breaks the name
        // rule, both x and -1 give invalid-number, and an existing name is refused.
        assertEquals(reply("console", "only-player") + reply("steve", "usage-admin") + reply("steve", "invalid-kit-name")
                + reply("steve", "invalid-number").repeat(2) + reply("steve", "kit-already-exists"),
                type("kitadmin create x 1", "as steve kitadmin create x", "as steve kitadmin create bad! 1",
                        "as steve kitadmin create x x", "as steve kitadmin create x -1", "as steve kitadmin create starter 5"));
    }

    @Test
    void deleteRemovesKitAndFile() throws Exception {
        start();
        createStarter(0);
        // The second delete finds nothing, and the empty list shows the kit left memory as well as
        // disk.
        assertEquals(reply("console", "kit-deleted", "{kit}", "starter") + reply("console", "kit-not-found") + reply("console", "no-kits"),
                type("kitadmin delete starter", "kitadmin delete starter", "kitadmin list"));
        assertFalse(data("kits/starter.yml").exists());
    }

    @Test
    void adminListShowsEveryKitSorted() throws Exception {
        start();
        type("join steve", "op steve", "as steve kitadmin create vip 0", "as steve kitadmin create alpha 0");
        // Admin list shows every kit whatever the sender's permissions, sorted.
        assertEquals(reply("console", "admin-kit-list", "{kits}", "alpha, vip"), type("kitadmin list"));
    }

    @Test
    void reloadReadsMessagesAndKitsAgain() throws Exception {
        start();
        createStarter(0);
        // copy.yml keeps name: starter, while starter.yml is cut down to name: extra. The list
        // after reload is extra and starter, so a kit's name comes from its name key, not its
        // file. The two replaced messages show messages.yml was read again.
        Files.copy(data("kits/starter.yml").toPath(), data("kits/copy.yml").toPath());
        Files.writeString(data("kits/starter.yml").toPath(), "name: extra\n");
        Files.writeString(data("messages.yml").toPath(), "reload-done: Feito\nadmin-kit-list: '{kits}'\n");
        assertEquals("[console] Feito\n[console] extra, starter\n", type("kitadmin reload", "kitadmin list"));
    }

    @Test
    void adminGiveHandsTheKitToAnOnlinePlayer() throws Exception {
        start();
        createStarter(3600);
        // Only online players can be given a kit: carl never joined, nope is unknown, and bob's
        // give sends a message to each side.
        assertEquals(reply("console", "player-not-found") + reply("console", "kit-not-found")
                + reply("console", "kit-given", "{kit}", "starter", "{player}", "bob") + reply("bob", "kit-given-target", "{kit}", "starter"),
                type("join bob", "kitadmin give carl starter", "kitadmin give bob nope", "kitadmin give bob starter"));
        // An admin give keeps the kit's slot layout.
        assertEquals("bob slot 0: DIAMOND_SWORD x1\nbob slot 5: BREAD x3\nbob helmet: IRON_HELMET x1\n", type("inv bob"));
    }

    @Test
    void previewShowsTheKitInALockedView() throws Exception {
        start();
        createStarter(0);
        type("as steve kitadmin preview starter", "join bob");
        // The preview opens a separate view titled with the kit name, while steve's own items stay
        // as they were; the helmet shows at view slot 48.
        assertEquals("steve slot 0: DIAMOND_SWORD x1\nsteve slot 5: BREAD x3\nsteve helmet: IRON_HELMET x1\nsteve views Preview: starter\n"
                + "view slot 0: DIAMOND_SWORD x1\nview slot 5: BREAD x3\nview slot 48: IRON_HELMET x1\n", type("inv steve"));
        // Clicks and drags on the preview are cancelled, but a click by bob, whose open view is
        // his own inventory, is allowed.
        assertEquals("click on slot 0 of Preview: starter: cancelled\ndrag on slot 48 of Preview: starter: cancelled\n"
                + "click on slot 0 of container.inventory: allowed\n", type("click steve 0", "drag steve 48", "click bob 0"));
    }

    @Test
    void restartKeepsKitsAndRunningCooldowns() throws Exception {
        start();
        createStarter(3600);
        // This claim must be saved, because after the restart on the same folder bob is still told
        // to wait.
        type("join bob", "perm bob belveto.kit.starter", "as bob kit starter");
        server.stop();
        createServer();
        assertTrue(start().endsWith("Kits carregados: 1\n"));
        assertTrue(type("join bob", "perm bob belveto.kit.starter", "as bob kit starter").startsWith("[bob] Aguarde "));
        // An admin give to a new player shows the reloaded kit kept its items.
        type("join carl", "kitadmin give carl starter");
        assertEquals("carl slot 0: DIAMOND_SWORD x1\ncarl slot 5: BREAD x3\ncarl helmet: IRON_HELMET x1\n", type("inv carl"));
    }

    @Test
    void kitAdminNeedsAdminAndAKnownActionWithItsArguments() throws Exception {
        start();
        // A non-admin is refused before the action is read. For the console, no action, an unknown
        // one, give without a kit and delete without a name all show usage.
        assertEquals(reply("bob", "no-permission") + reply("console", "usage-admin").repeat(4),
                type("join bob", "as bob kitadmin list", "kitadmin", "kitadmin foo", "kitadmin give bob", "kitadmin delete"));
    }

    @Test
    void claimingKeepsCooldownsUnlessBypassedAndHandlesAFullInventory() throws Exception {
        start();
        // 90061 s is 86400 + 3600 + 60 + 1, that is 1d 1h 1m 1s. Only the prefix is checked, since
        // the seconds can tick down between the two claims.
        createStarter(90061);
        type("join bob", "perm bob belveto.kit.starter", "as bob kit starter");
        assertTrue(type("as bob kit starter").startsWith("[bob] Aguarde 1d 1h 1m"));
        // belveto.bypasscooldown lets the repeat claim through at once.
        assertEquals(reply("bob", "kit-received", "{kit}", "starter"), type("perm bob belveto.bypasscooldown", "as bob kit starter"));

        for (String name : new String[] {"carl", "dave"}) {
            type("join " + name, "perm " + name + " belveto.kit.starter");
            // Full stacks of stone in all 36 slots leave carl and dave no free slot.
            for (int slot = 0; slot < 36; slot++) {
                type("give " + name + " STONE 64 " + slot);
            }
        }
        // With the default config, items that do not fit are dropped at the player's feet and the
        // claim still succeeds; the helmet is worn because carl wears none.
        assertEquals("DIAMOND_SWORD x1 dropped at the feet of carl\nBREAD x3 dropped at the feet of carl\n"
                + reply("carl", "kit-received", "{kit}", "starter"), type("as carl kit starter"));
        assertTrue(type("inv carl").endsWith("carl helmet: IRON_HELMET x1\n"));

        // Turning on deny-kit-if-inventory-full and reloading makes dave's claim fail with nothing
        // given, not even armour.
        Files.writeString(data("config.yml").toPath(), "deny-kit-if-inventory-full: true\n");
        type("kitadmin reload");
        assertEquals(reply("dave", "inventory-full"), type("as dave kit starter"));
        assertFalse(type("inv dave").contains("IRON_HELMET"));
        // Only bob and carl have records, so a denied claim records no use.
        assertEquals(2, data("playerdata").list().length);
    }

    @Test
    void loadingSkipsBadNamesAndCorruptSlotsAndTakesUpperCaseYml() throws Exception {
        start();
        createStarter(0);
        String starter = Files.readString(data("kits/starter.yml").toPath());
        // Vip.YML has no name key, so it is listed as vip from its file name, and the upper-case
        // extension is still read.
        Files.writeString(data("kits/Vip.YML").toPath(), starter.replace("name: starter\n", ""));
        // A name with a space breaks the name rule, so the file is skipped with a log line.
        Files.writeString(data("kits/bad.yml").toPath(), starter.replace("name: starter", "name: bad name"));
        // Only the first items entry, slot 0, gets a value that is not Base64 NBT.
        Files.writeString(data("kits/broken.yml").toPath(), starter.replace("name: starter", "name: broken").replaceFirst("'0': \\S+", "'0': corrupt"));
        String log = type("kitadmin reload", "kitadmin list", "join bob", "kitadmin give bob broken", "inv bob");
        assertTrue(log.contains("[BelveTo] Kit ignorado com nome invalido: bad.yml\n"));
        assertTrue(log.contains("[BelveTo] NBT invalido no kit broken, slot 0: "));
        assertTrue(log.contains(reply("console", "admin-kit-list", "{kits}", "broken, starter, vip")));
        // The tail shows the bread and helmet of the broken kit were still given.
        assertTrue(log.endsWith("bob slot 5: BREAD x3\nbob helmet: IRON_HELMET x1\n"));
    }

    @Test
    void timeUtilLeavesOutZeroParts() {
        // Zero alone gives 0s; otherwise zero parts are left out, so 3600 is just 1h and 90061
        // shows all four parts.
        assertEquals("0s", TimeUtil.formatSeconds(0));
        assertEquals("1h", TimeUtil.formatSeconds(3600));
        assertEquals("1d 1h 1m 1s", TimeUtil.formatSeconds(90061));
    }

    @Test
    void messagesNameAMissingKeyAndColourPlaceholderValues() throws Exception {
        start();
        MessageManager messages = ((BelveTo) server.plugin).getMessageManager();
        // An unknown key gives a notice naming it, not null.
        assertEquals("Mensagem ausente: nope", messages.get("nope"));
        // The placeholder value is colour-translated like the template, so &bvip becomes a
        // section-sign b code inside the message's own codes.
        assertEquals("\u00a7aVoce recebeu o kit \u00a7f\u00a7bvip\u00a7a.", messages.get("kit-received", "{kit}", "&bvip"));
    }
}
