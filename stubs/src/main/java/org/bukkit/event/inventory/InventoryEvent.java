// Stand-in for the Bukkit 1.7.10 server API (stubs/), written from BelveTo's calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public abstract class InventoryEvent {

    private final Inventory view;
    private boolean cancelled;

    protected InventoryEvent(Inventory view) {
        this.view = view;
    }

    public Inventory getView() {
        return view;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
