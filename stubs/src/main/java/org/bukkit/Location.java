// Stand-in for the Bukkit 1.7.10 server API (stubs/), written from BelveTo's calls.
package org.bukkit;

/** Only says whose feet it marks. */
public record Location(String owner) {
}
