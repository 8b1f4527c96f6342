/*
 * Mutable holder for a kit's name, its cooldown in seconds, a map from inventory slot to item and
 * a map from armor key to item, both kept in insertion order. The getters return the live maps,
 * not copies.
 */
package br.com.belveto;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class Kit {

    private final String name;
    private final long cooldownSeconds;
    private final Map<Integer, ItemStack> inventoryItems;
    private final Map<String, ItemStack> armorItems;

    public Kit(String name, long cooldownSeconds) {
        this.name = name;
        this.cooldownSeconds = cooldownSeconds;
        this.inventoryItems = new LinkedHashMap<>();
        this.armorItems = new LinkedHashMap<>();
    }

    public String getName() {
        return name;
    }

    public long getCooldownSeconds() {
        return cooldownSeconds;
    }

    public Map<Integer, ItemStack> getInventoryItems() {
        return inventoryItems;
    }

    public Map<String, ItemStack> getArmorItems() {
        return armorItems;
    }

    public void addInventoryItem(int slot, ItemStack item) {
        inventoryItems.put(slot, item);
    }

    public void addArmorItem(String key, ItemStack item) {
        // Armor keys are lowercased, so HELMET and helmet share one entry, and a later put
        // replaces the earlier item.
        armorItems.put(key.toLowerCase(), item);
    }
}
