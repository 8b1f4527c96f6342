/*
 * Keeps an in-memory registry of kits keyed by lower-cased name. loadKits fills it from the .yml
 * files in the plugin's kits folder, and createKit adds to it by copying a player's 36 storage
 * slots and four armor pieces and writing them out through saveKit. Items are stored as Base64 NBT
 * strings under "items.<slot>" and "armor.<piece>", so the loader and the saver must agree on
 * those keys. giveKit puts each item back into its original slot or armor piece when that spot is
 * empty and otherwise adds or drops it. It can first run canFitKit, a dry run on cloned copies of
 * the inventory, and openPreview shows the same layout in a 54-slot view.
 */
package br.com.belveto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class KitManager {

    /**
     * Outcome of giveKit: INVENTORY_FULL comes only from the canFitKit pre-check, and ERROR comes
     * from a null kit or from any exception while items are being placed.
     */
    public enum GiveResult {
        SUCCESS,
        INVENTORY_FULL,
        ERROR
    }

    /**
     * Names must be 1 to 32 ASCII letters, digits, underscores or hyphens. loadKit lower-cases and
     * trims before checking, so " PvP_1 " is accepted as "pvp_1".
     */
    private static final Pattern KIT_NAME_PATTERN = Pattern.compile("^[a-zA-Z0-9_-]{1,32}$");

    private final BelveTo plugin;
    private final File kitsFolder;
    /**
     * Keyed by lower-cased kit name. LinkedHashMap keeps load and creation order for getKitNames,
     * and re-creating an existing name keeps that name's original position.
     */
    private final Map<String, Kit> kits;

    /**
     * Creates the kits folder up front so that loadKits and saveKit have a directory to read and
     * write.
     */
    public KitManager(BelveTo plugin) {
        this.plugin = plugin;
        this.kitsFolder = new File(plugin.getDataFolder(), "kits");
        this.kits = new LinkedHashMap<>();

        if (!kitsFolder.exists()) {
            kitsFolder.mkdirs();
        }
    }

    public void loadKits() {
        // Clearing first makes this a full reload: kits whose files were removed disappear, and a
        // file that now fails to load leaves no stale entry.
        kits.clear();

        if (!kitsFolder.exists()) {
            kitsFolder.mkdirs();
        }

        File[] files = kitsFolder.listFiles();
        // listFiles returns null if the folder is missing or cannot be read, and the registry then
        // stays empty.
        if (files == null) {
            return;
        }

        for (File file : files) {
            // Only regular files whose name ends in .yml, in any case, are treated as kits, so
            // "PvP.YML" also loads.
            if (!file.isFile() || !file.getName().toLowerCase().endsWith(".yml")) {
                continue;
            }

            // Errors are caught per file, so one corrupt kit logs a warning without stopping the
            // rest. If two files declare the same name, the one listed later replaces the earlier
            // entry, and listFiles gives no order guarantee.
            try {
                Kit kit = loadKit(file);
                if (kit != null) {
                    kits.put(kit.getName().toLowerCase(), kit);
                }
            } catch (Throwable ex) {
                plugin.getLogger().warning("Falha ao carregar kit de " + file.getName() + ": " + ex.getMessage());
            }
        }
    }

    private Kit loadKit(File file) throws Exception {
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        // Falls back to the file name minus the ".yml" that loadKits matched, in any case.
        String kitName = normalizeName(cfg.getString("name", file.getName().substring(0, file.getName().length() - 4)));

        // Returning null lets loadKits skip the file after this warning. A blank name fails here
        // because the pattern needs at least one character.
        if (!isValidKitName(kitName)) {
            plugin.getLogger().warning("Kit ignorado com nome invalido: " + file.getName());
            return null;
        }

        // Defaults to 0 when the key is absent. saveKit writes this value from getCooldownSeconds,
        // so it is read back as seconds.
        long cooldown = cfg.getLong("cooldown", 0L);
        Kit kit = new Kit(kitName, cooldown);

        ConfigurationSection itemsSection = cfg.getConfigurationSection("items");
        if (itemsSection != null) {
            for (String rawSlot : itemsSection.getKeys(false)) {
                try {
                    // Keys are slot numbers stored as strings. A non-numeric key throws
                    // NumberFormatException, which is caught below and logged like bad NBT, and
                    // slots outside 0 to 35 are skipped without a warning.
                    int slot = Integer.parseInt(rawSlot);
                    if (slot < 0 || slot > 35) {
                        continue;
                    }

                    // fromBase64 returns null for a blank string, and isEmpty then filters that
                    // out instead of storing it.
                    ItemStack item = NBTItemSerializer.fromBase64(itemsSection.getString(rawSlot));
                    if (!isEmpty(item)) {
                        kit.addInventoryItem(slot, item);
                    }
                } catch (Throwable ex) {
                    plugin.getLogger().warning("NBT invalido no kit " + kitName + ", slot " + rawSlot + ": " + ex.getMessage());
                }
            }
        }

        ConfigurationSection armorSection = cfg.getConfigurationSection("armor");
        if (armorSection != null) {
            // Only these four keys are read, and any other key under armor is ignored. saveKit and
            // giveArmor use the same four names.
            for (String armorSlot : new String[]{"helmet", "chestplate", "leggings", "boots"}) {
                try {
                    String encoded = armorSection.getString(armorSlot);
                    if (encoded == null) {
                        continue;
                    }

                    ItemStack item = NBTItemSerializer.fromBase64(encoded);
                    if (!isEmpty(item)) {
                        kit.addArmorItem(armorSlot, item);
                    }
                } catch (Throwable ex) {
                    plugin.getLogger().warning("NBT invalido no kit " + kitName + ", armadura " + armorSlot + ": " + ex.getMessage());
                }
            }
        }

        return kit;
    }

    /**
     * Copies the player's inventory into a new kit, saves it, and registers it only after the save
     * succeeds, so a failed write leaves the registry unchanged and returns false. The name is
     * stored as given, while the map key and the file name use its lower-cased form.
     */
    public boolean createKit(Player player, String name, long cooldownSeconds) {
        try {
            Kit kit = new Kit(name, cooldownSeconds);
            PlayerInventory inv = player.getInventory();

            ItemStack[] contents = inv.getContents();
            // Only the first 36 slots are copied, which is the range loadKit and giveKit accept.
            // Both bounds are checked so a shorter contents array cannot be overrun.
            for (int slot = 0; slot < contents.length && slot < 36; slot++) {
                ItemStack item = contents[slot];
                if (!isEmpty(item)) {
                    // Cloning keeps later changes to the player's own items from altering the
                    // stored kit.
                    kit.addInventoryItem(slot, item.clone());
                }
            }

            if (!isEmpty(inv.getHelmet())) {
                kit.addArmorItem("helmet", inv.getHelmet().clone());
            }
            if (!isEmpty(inv.getChestplate())) {
                kit.addArmorItem("chestplate", inv.getChestplate().clone());
            }
            if (!isEmpty(inv.getLeggings())) {
                kit.addArmorItem("leggings", inv.getLeggings().clone());
            }
            if (!isEmpty(inv.getBoots())) {
                kit.addArmorItem("boots", inv.getBoots().clone());
            }

            saveKit(kit);
            kits.put(kit.getName().toLowerCase(), kit);
            return true;
        } catch (Throwable ex) {
            plugin.getLogger().warning("Falha ao criar kit " + name + ": " + ex.getMessage());
            return false;
        }
    }

    /**
     * Builds a fresh YAML document each time, so the file is fully rewritten rather than merged
     * with old keys. Items whose encoding comes back null are left out.
     */
    private void saveKit(Kit kit) throws Exception {
        File file = getKitFile(kit.getName());
        FileConfiguration cfg = new YamlConfiguration();

        cfg.set("name", kit.getName());
        cfg.set("cooldown", kit.getCooldownSeconds());

        for (Map.Entry<Integer, ItemStack> entry : kit.getInventoryItems().entrySet()) {
            String encoded = NBTItemSerializer.toBase64(entry.getValue());
            if (encoded != null) {
                // A key like "items.7" becomes a nested section, whose keys loadKit parses back
                // with Integer.parseInt.
                cfg.set("items." + entry.getKey(), encoded);
            }
        }

        for (Map.Entry<String, ItemStack> entry : kit.getArmorItems().entrySet()) {
            String encoded = NBTItemSerializer.toBase64(entry.getValue());
            if (encoded != null) {
                cfg.set("armor." + entry.getKey(), encoded);
            }
        }

        cfg.save(file);
    }

    /**
     * Removes both the registry entry and the file, and returns true if either existed. A file
     * that exists only on disk, such as one loadKits skipped, can therefore still be deleted.
     */
    public boolean deleteKit(String name) {
        Kit removed = kits.remove(name.toLowerCase());
        File file = getKitFile(name);
        boolean deletedFile = false;

        if (file.exists()) {
            deletedFile = file.delete();
        }

        return removed != null || deletedFile;
    }

    public GiveResult giveKit(Player player, Kit kit) {
        if (kit == null) {
            return GiveResult.ERROR;
        }

        boolean dropIfFull = plugin.getConfig().getBoolean("drop-items-if-inventory-full", true);
        boolean denyIfFull = plugin.getConfig().getBoolean("deny-kit-if-inventory-full", false);

        // With the defaults (drop on, deny off) no pre-check runs and overflow is dropped on the
        // ground. The dry run happens when denial is on or dropping is off, because otherwise
        // addOrDrop would discard items that do not fit.
        if (denyIfFull || !dropIfFull) {
            if (!canFitKit(player, kit)) {
                return GiveResult.INVENTORY_FULL;
            }
        }

        try {
            PlayerInventory inv = player.getInventory();
            // Slots are sorted so that placement follows the same order as canFitKit's simulation,
            // and overflowing items then fill the same gaps in both.
            List<Integer> slots = new ArrayList<>(kit.getInventoryItems().keySet());
            Collections.sort(slots);

            for (int slot : slots) {
                ItemStack item = kit.getInventoryItems().get(slot).clone();
                // An occupied target slot is never overwritten. The item goes to the first
                // stackable or free space instead, or is dropped at the player's location if that
                // fails and dropping is on.
                if (slot >= 0 && slot < 36 && isEmpty(inv.getItem(slot))) {
                    inv.setItem(slot, item);
                } else {
                    addOrDrop(player, item, dropIfFull);
                }
            }

            // Armor is handled after the storage items, so any displaced piece competes for the
            // space those items left. canFitKit checks in the same order.
            giveArmor(player, "helmet", kit.getArmorItems().get("helmet"), dropIfFull);
            giveArmor(player, "chestplate", kit.getArmorItems().get("chestplate"), dropIfFull);
            giveArmor(player, "leggings", kit.getArmorItems().get("leggings"), dropIfFull);
            giveArmor(player, "boots", kit.getArmorItems().get("boots"), dropIfFull);

            // Sends the changed slots to the client.
            player.updateInventory();
            return GiveResult.SUCCESS;
        } catch (Throwable ex) {
            plugin.getLogger().warning("Falha ao entregar kit " + kit.getName() + " para " + player.getName() + ": " + ex.getMessage());
            return GiveResult.ERROR;
        }
    }

    /**
     * Equips the piece only if that armor slot is empty and otherwise handles it like any other
     * item. An unrecognised type string does nothing.
     */
    private void giveArmor(Player player, String type, ItemStack item, boolean dropIfFull) {
        if (isEmpty(item)) {
            return;
        }

        ItemStack armor = item.clone();
        PlayerInventory inv = player.getInventory();

        if (type.equals("helmet")) {
            if (isEmpty(inv.getHelmet())) {
                inv.setHelmet(armor);
            } else {
                addOrDrop(player, armor, dropIfFull);
            }
        } else if (type.equals("chestplate")) {
            if (isEmpty(inv.getChestplate())) {
                inv.setChestplate(armor);
            } else {
                addOrDrop(player, armor, dropIfFull);
            }
        } else if (type.equals("leggings")) {
            if (isEmpty(inv.getLeggings())) {
                inv.setLeggings(armor);
            } else {
                addOrDrop(player, armor, dropIfFull);
            }
        } else if (type.equals("boots")) {
            if (isEmpty(inv.getBoots())) {
                inv.setBoots(armor);
            } else {
                addOrDrop(player, armor, dropIfFull);
            }
        }
    }

    private void addOrDrop(Player player, ItemStack item, boolean drop) {
        if (isEmpty(item)) {
            return;
        }

        // addItem returns the amounts that did not fit. When drop is false those leftovers are
        // discarded and not reported to the caller.
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(item);
        if (!leftovers.isEmpty() && drop) {
            for (ItemStack leftover : leftovers.values()) {
                if (!isEmpty(leftover)) {
                    player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                }
            }
        }
    }

    /**
     * Dry run of giveKit on cloned copies, so the real inventory is untouched. It returns false at
     * the first item that cannot be placed, checking sorted storage slots first and then helmet,
     * chestplate, leggings and boots, as giveKit does.
     */
    private boolean canFitKit(Player player, Kit kit) {
        PlayerInventory inv = player.getInventory();
        ItemStack[] storage = cloneFirst36(inv.getContents());

        ItemStack helmet = cloneItem(inv.getHelmet());
        ItemStack chestplate = cloneItem(inv.getChestplate());
        ItemStack leggings = cloneItem(inv.getLeggings());
        ItemStack boots = cloneItem(inv.getBoots());

        List<Integer> slots = new ArrayList<>(kit.getInventoryItems().keySet());
        Collections.sort(slots);

        for (int slot : slots) {
            ItemStack item = kit.getInventoryItems().get(slot).clone();
            // Example: a kit item for slot 3 takes slot 3 if it is empty. If slot 3 holds
            // something else, fitIntoStorage merges the item into similar stacks or spreads it
            // over the first empty slots.
            if (slot >= 0 && slot < 36 && isEmpty(storage[slot])) {
                storage[slot] = item.clone();
            } else if (!fitIntoStorage(storage, item.clone())) {
                return false;
            }
        }

        ItemStack kitHelmet = kit.getArmorItems().get("helmet");
        if (!isEmpty(kitHelmet)) {
            if (isEmpty(helmet)) {
                helmet = kitHelmet.clone();
            } else if (!fitIntoStorage(storage, kitHelmet.clone())) {
                return false;
            }
        }

        ItemStack kitChestplate = kit.getArmorItems().get("chestplate");
        if (!isEmpty(kitChestplate)) {
            if (isEmpty(chestplate)) {
                chestplate = kitChestplate.clone();
            } else if (!fitIntoStorage(storage, kitChestplate.clone())) {
                return false;
            }
        }

        ItemStack kitLeggings = kit.getArmorItems().get("leggings");
        if (!isEmpty(kitLeggings)) {
            if (isEmpty(leggings)) {
                leggings = kitLeggings.clone();
            } else if (!fitIntoStorage(storage, kitLeggings.clone())) {
                return false;
            }
        }

        ItemStack kitBoots = kit.getArmorItems().get("boots");
        if (!isEmpty(kitBoots)) {
            if (isEmpty(boots)) {
                boots = kitBoots.clone();
            } else if (!fitIntoStorage(storage, kitBoots.clone())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Always returns a 36-element array with null for empty or missing slots, so canFitKit can
     * index any slot from 0 to 35 and fitIntoStorage can treat null as free.
     */
    private ItemStack[] cloneFirst36(ItemStack[] source) {
        ItemStack[] storage = new ItemStack[36];
        for (int i = 0; i < storage.length; i++) {
            if (source != null && i < source.length && !isEmpty(source[i])) {
                storage[i] = source[i].clone();
            }
        }
        return storage;
    }

    private ItemStack cloneItem(ItemStack item) {
        return isEmpty(item) ? null : item.clone();
    }

    /**
     * Simulates addItem on the array, changing it in place: it first tops up similar stacks to
     * their max stack size, then splits the rest over empty slots. Example: 70 arrows, with a
     * 60-arrow stack of max 64 in slot 0, put 4 into slot 0, 64 into the first empty slot and the
     * last 2 into the next one. A false result leaves the array partly filled, and canFitKit stops
     * at that point.
     */
    private boolean fitIntoStorage(ItemStack[] storage, ItemStack item) {
        if (isEmpty(item)) {
            return true;
        }

        int remaining = item.getAmount();

        for (int i = 0; i < storage.length; i++) {
            ItemStack current = storage[i];
            if (isEmpty(current) || !current.isSimilar(item)) {
                continue;
            }

            int space = current.getMaxStackSize() - current.getAmount();
            if (space <= 0) {
                continue;
            }

            int moved = Math.min(space, remaining);
            current.setAmount(current.getAmount() + moved);
            remaining -= moved;
            if (remaining <= 0) {
                return true;
            }
        }

        for (int i = 0; i < storage.length; i++) {
            if (!isEmpty(storage[i])) {
                continue;
            }

            ItemStack placed = item.clone();
            int moved = Math.min(placed.getMaxStackSize(), remaining);
            placed.setAmount(moved);
            storage[i] = placed;
            remaining -= moved;

            if (remaining <= 0) {
                return true;
            }
        }

        return remaining <= 0;
    }

    /**
     * Builds a 54-slot view with no holder. The first four rows mirror storage slots 0 to 35, row
     * five stays empty, and slots 45 to 48 show boots, leggings, chestplate and helmet.
     * PreviewListener locks the view only when the title, with colours stripped, starts with
     * "Preview:", so the preview-title message needs that prefix.
     */
    public void openPreview(Player player, Kit kit) {
        Inventory preview = Bukkit.createInventory(
                null,
                54,
                plugin.getMessageManager().get("preview-title", "{kit}", kit.getName())
        );

        for (Map.Entry<Integer, ItemStack> entry : kit.getInventoryItems().entrySet()) {
            int slot = entry.getKey();
            if (slot >= 0 && slot < 36) {
                preview.setItem(slot, entry.getValue().clone());
            }
        }

        if (!isEmpty(kit.getArmorItems().get("boots"))) {
            preview.setItem(45, kit.getArmorItems().get("boots").clone());
        }
        if (!isEmpty(kit.getArmorItems().get("leggings"))) {
            preview.setItem(46, kit.getArmorItems().get("leggings").clone());
        }
        if (!isEmpty(kit.getArmorItems().get("chestplate"))) {
            preview.setItem(47, kit.getArmorItems().get("chestplate").clone());
        }
        if (!isEmpty(kit.getArmorItems().get("helmet"))) {
            preview.setItem(48, kit.getArmorItems().get("helmet").clone());
        }

        player.openInventory(preview);
    }

    /**
     * Lookup ignores case because all keys are lower-cased. A null name returns null instead of
     * throwing.
     */
    public Kit getKit(String name) {
        if (name == null) {
            return null;
        }
        return kits.get(name.toLowerCase());
    }

    /**
     * Returns a copy of the keys, already lower-case and in insertion order, so callers cannot
     * change the registry through it.
     */
    public List<String> getKitNames() {
        return new ArrayList<>(kits.keySet());
    }

    /**
     * Uses the lower-cased name, so a kit created as "PvP" is saved to pvp.yml. loadKit then
     * normalizes the stored name back to "pvp".
     */
    private File getKitFile(String name) {
        return new File(kitsFolder, name.toLowerCase() + ".yml");
    }

    /**
     * Null becomes an empty string, which isValidKitName then rejects.
     */
    public static String normalizeName(String value) {
        return value == null ? "" : value.trim().toLowerCase();
    }

    public static boolean isValidKitName(String value) {
        return value != null && KIT_NAME_PATTERN.matcher(value).matches();
    }

    /**
     * Treats null, air and a non-positive amount all as no item. It is the test for a free slot
     * throughout this class.
     */
    public static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
    }
}
