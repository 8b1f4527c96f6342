// Stand-in for the Minecraft 1.7.10 server (stubs/): an item as the server holds it.
package net.minecraft.server.v1_7_R4;

import org.bukkit.Material;

public class ItemStack {

    public final Material type;
    public final int count;
    public final short damage;

    public ItemStack(Material type, int count, short damage) {
        this.type = type;
        this.count = count;
        this.damage = damage;
    }

    /** Writes the item's id, Count and Damage into the compound. */
    public NBTTagCompound save(NBTTagCompound compound) {
        compound.tag = compound.tag.putShort("id", (short) type.getId()).putByte("Count", (byte) count).putShort("Damage", damage);
        return compound;
    }

    /** Null for an id that no material has. */
    public static ItemStack createStack(NBTTagCompound compound) {
        Material type = Material.getMaterial(compound.tag.getShort("id"));
        return type == null ? null : new ItemStack(type, compound.tag.getByte("Count"), compound.tag.getShort("Damage"));
    }
}
