// Stand-in for the Bukkit 1.7.10 server API (stubs/), written from BelveTo's calls.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

public class SimpleCommandMap implements CommandMap {

    /** Every label a command can be typed under, without its slash. */
    public final Map<String, Command> knownCommands = new HashMap<>();
}
