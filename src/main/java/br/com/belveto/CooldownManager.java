/*
 * Keeps each player's kit use times in playerdata/<uuid>.yml, under kits.<lowercased kit
 * name>.last-used, as epoch milliseconds. Every query and write opens the file again, with no
 * in-memory cache. Read or write failures are logged, and a failed read counts as no cooldown.
 */
package br.com.belveto;

import java.io.File;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CooldownManager {

    private final BelveTo plugin;
    private final File playerDataFolder;

    public CooldownManager(BelveTo plugin) {
        this.plugin = plugin;
        this.playerDataFolder = new File(plugin.getDataFolder(), "playerdata");

        if (!playerDataFolder.exists()) {
            playerDataFolder.mkdirs();
        }
    }

    /**
     * Remaining time rounds up to whole seconds. For example, a 60 s kit last used 59.5 s ago
     * gives finishAt - now = 500 ms, so 500 / 1000 = 0, plus 1 for the remainder, which returns 1.
     */
    public long getRemainingSeconds(UUID uuid, Kit kit) {
        if (kit == null || kit.getCooldownSeconds() <= 0) {
            return 0L;
        }

        long lastUsed = getLastUsed(uuid, kit.getName());

        // A missing entry reads as 0, which means the kit was never used.
        if (lastUsed <= 0) {
            return 0L;
        }

        long now = System.currentTimeMillis();
        long cooldownMillis = kit.getCooldownSeconds() * 1000L;
        long finishAt = lastUsed + cooldownMillis;
        long remainingMillis = finishAt - now;

        if (remainingMillis <= 0) {
            return 0L;
        }

        long seconds = remainingMillis / 1000L;

        if (remainingMillis % 1000L != 0) {
            seconds++;
        }

        return seconds;
    }

    public void markUsed(UUID uuid, String kitName) {
        try {
            File file = getPlayerFile(uuid);
            // loadConfiguration on a missing file gives an empty configuration, so the first save
            // creates the file. Loading first keeps the entries for other kits.
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);

            // The key is lowercased the same way getLastUsed lowercases it, so differently cased
            // kit names share one timestamp.
            config.set("kits." + kitName.toLowerCase() + ".last-used", System.currentTimeMillis());
            config.save(file);
        } catch (Throwable throwable) {
            plugin.getLogger().warning("Falha ao salvar cooldown de " + uuid + " no kit " + kitName + ": " + throwable.getMessage());
        }
    }

    private long getLastUsed(UUID uuid, String kitName) {
        try {
            File file = getPlayerFile(uuid);

            if (!file.exists()) {
                return 0L;
            }

            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            return config.getLong("kits." + kitName.toLowerCase() + ".last-used", 0L);
        } catch (Throwable throwable) {
            plugin.getLogger().warning("Falha ao ler cooldown de " + uuid + " no kit " + kitName + ": " + throwable.getMessage());
            return 0L;
        }
    }

    private File getPlayerFile(UUID uuid) {
        return new File(playerDataFolder, uuid.toString() + ".yml");
    }
}
