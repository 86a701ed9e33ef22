/*
 * Declares a listener with no handlers, so registering it reacts to nothing.
 */
package com.pelrira.locyitem.events;

import org.bukkit.event.Listener;

public class EvadeListener implements Listener {
}
