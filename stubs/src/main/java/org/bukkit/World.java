// Stand-in for the Bukkit 1.7.10 server API (stubs/), written from BelveTo's calls.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {

    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().out.println(item + " dropped at the feet of " + location.owner());
    }
}
