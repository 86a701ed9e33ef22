/*
 * Contract for registering a SubCommand under a command name and removing it by that name.
 */
package com.pelrira.locyitem.commands;

import com.pelrira.locyitem.util.SubCommand;

public interface ICommandManager {
    public void registerCommand(String commandName, SubCommand command);
    public void unregisterCommand(String commandName);
}
