/*
 * Loads messages.yml from the plugin folder, copying the bundled default the first time, and
 * serves its entries with placeholders substituted and & colour codes translated. getRaw loads the
 * file lazily if load was never called.
 */
package br.com.belveto;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class MessageManager {

    private final BelveTo plugin;
    private final File messagesFile;
    private FileConfiguration messages;

    public MessageManager(BelveTo plugin) {
        this.plugin = plugin;
        this.messagesFile = new File(plugin.getDataFolder(), "messages.yml");
    }

    public void load() {
        if (!messagesFile.exists()) {
            // Passing false means an edited file is never overwritten, and calling load again
            // picks up those edits.
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(messagesFile);
    }

    public void send(CommandSender sender, String key, String... placeholders) {
        sender.sendMessage(get(key, placeholders));
    }

    public String get(String key, String... placeholders) {
        String msg = getRaw(key);
        if (msg == null) {
            msg = "&cMensagem ausente: " + key;
        }

        if (placeholders != null) {
            // Placeholders arrive as key/value pairs: {"{kit}", "pvp"} replaces every "{kit}" with
            // "pvp". An odd trailing key is ignored.
            for (int i = 0; i + 1 < placeholders.length; i += 2) {
                msg = msg.replace(placeholders[i], placeholders[i + 1]);
            }
        }

        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    public String getRaw(String key) {
        if (messages == null) {
            load();
        }
        // A missing key returns "Mensagem ausente: " plus the key rather than null.
        return messages.getString(key, "Mensagem ausente: " + key);
    }
}
