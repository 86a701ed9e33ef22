// Stand-in for the Residence plug-in's residence permissions: only what LocyItem reaches by
// reflection (Effects.damage).
package com.bekvon.bukkit.residence.protection;

import com.bekvon.bukkit.residence.containers.Flags;

import org.bukkit.command.CommandSender;

public class ResidencePermissions {
    private final boolean pvp;

    ResidencePermissions(boolean pvp) {
        this.pvp = pvp;
    }

    /**
     * The residence's pvp flag for Flags.pvp, for every sender; def for any other flag.
     */
    public boolean playerHas(CommandSender sender, Flags flag, boolean def) {
        return flag == Flags.pvp ? pvp : def;
    }
}
