// Stand-in for CraftBukkit 1.7.10 (stubs/): turns Bukkit items into server items and back.
package org.bukkit.craftbukkit.v1_7_R4.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class CraftItemStack {

    private CraftItemStack() {
    }

    /** Null for air, which the server does not hold as an item. */
    public static net.minecraft.server.v1_7_R4.ItemStack asNMSCopy(ItemStack item) {
        return item.getType() == Material.AIR ? null
                : new net.minecraft.server.v1_7_R4.ItemStack(item.getType(), item.getAmount(), item.getDurability());
    }

    public static ItemStack asBukkitCopy(net.minecraft.server.v1_7_R4.ItemStack item) {
        return new ItemStack(item.type, item.count, item.damage);
    }
}
