// Stand-in for the Bukkit 1.7.10 server API (stubs/), written from BelveTo's calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    /** What a permissions plug-in grants. */
    public final Set<String> granted = new HashSet<>();
    public boolean op;
    private Inventory open;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** As an offline-mode server does it, so one name keeps one UUID. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void updateInventory() {
    }

    public World getWorld() {
        return Bukkit.getServer().world;
    }

    public Location getLocation() {
        return new Location(name);
    }

    public void openInventory(Inventory view) {
        open = view;
    }

    /** The player's own inventory when no other view is open. */
    public Inventory getOpenInventory() {
        return open != null ? open : inventory;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().out.println("[" + name + "] " + message);
    }

    /** A granted node; else the node's default in plugin.yml; else ops only. */
    @Override
    public boolean hasPermission(String node) {
        Map<?, ?> declared = Bukkit.getServer().permissions.getOrDefault(node, Map.of());
        return granted.contains(node) || switch (String.valueOf(declared.get("default"))) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }
}
