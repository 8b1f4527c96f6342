/*
 * Makes kit previews read-only by cancelling every click and drag in any view whose title, with
 * colour codes stripped, starts with "Preview:".
 */
package br.com.belveto;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

public class PreviewListener implements Listener {

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (isPreview(event.getView().getTitle())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (isPreview(event.getView().getTitle())) {
            event.setCancelled(true);
        }
    }

    /**
     * Colours are stripped first so that a coloured title still matches the plain "Preview:"
     * prefix.
     */
    private boolean isPreview(String title) {
        if (title == null) {
            return false;
        }
        String clean = ChatColor.stripColor(title);
        return clean != null && clean.startsWith("Preview:");
    }
}
