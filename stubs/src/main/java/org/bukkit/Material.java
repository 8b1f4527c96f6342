// Stand-in for the Bukkit 1.7.10 server API (stubs/), written from BelveTo's calls.
package org.bukkit;

/** A short list of blocks, food, tools and armour, with their 1.7 item ids. */
public enum Material {
    AIR(0, 0),
    STONE(1, 64),
    DIRT(3, 64),
    COBBLESTONE(4, 64),
    WOOD(5, 64),
    LOG(17, 64),
    GLASS(20, 64),
    TORCH(50, 64),
    APPLE(260, 64),
    BOW(261, 1),
    ARROW(262, 64),
    IRON_SWORD(267, 1),
    DIAMOND_SWORD(276, 1),
    DIAMOND_PICKAXE(278, 1),
    BREAD(297, 64),
    IRON_HELMET(306, 1),
    IRON_CHESTPLATE(307, 1),
    IRON_LEGGINGS(308, 1),
    IRON_BOOTS(309, 1),
    DIAMOND_HELMET(310, 1),
    DIAMOND_CHESTPLATE(311, 1),
    DIAMOND_LEGGINGS(312, 1),
    DIAMOND_BOOTS(313, 1),
    SNOW_BALL(332, 16),
    EGG(344, 16),
    COOKED_BEEF(364, 64),
    ENDER_PEARL(368, 16);

    private final int id;
    private final int maxStackSize;

    Material(int id, int maxStackSize) {
        this.id = id;
        this.maxStackSize = maxStackSize;
    }

    public int getId() {
        return id;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Null for an id this list lacks. */
    public static Material getMaterial(int id) {
        for (Material material : values()) {
            if (material.id == id) {
                return material;
            }
        }
        return null;
    }
}
