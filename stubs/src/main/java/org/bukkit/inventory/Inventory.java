// Stand-in for the Bukkit 1.7.10 server API (stubs/), written from BelveTo's calls.
package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Unlike Bukkit, where Inventory is an interface with no public constructor, this is a plain class
 * whose contents are built from a fixed size.
 */
public class Inventory {

    private final ItemStack[] contents;
    private final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    /**
     * Tops up similar stacks to their max size, then fills empty slots. Returns what did not fit,
     * by the index of the item given.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            // A null element in items throws NullPointerException here, where Bukkit rejects null
            // items with IllegalArgumentException.
            ItemStack left = items[index].clone();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < contents.length && left.getAmount() > 0; slot++) {
                    if (pass == 0 ? left.isSimilar(contents[slot]) : contents[slot] == null) {
                        if (contents[slot] == null) {
                            contents[slot] = new ItemStack(left.getType(), 0, left.getDurability());
                        }
                        int moved = Math.min(left.getAmount(), left.getMaxStackSize() - contents[slot].getAmount());
                        contents[slot].setAmount(contents[slot].getAmount() + moved);
                        left.setAmount(left.getAmount() - moved);
                    }
                }
            }
            if (left.getAmount() > 0) {
                leftovers.put(index, left);
            }
        }
        return leftovers;
    }
}
