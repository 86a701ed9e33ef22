// Stand-in for the Residence plug-in's flags: only pvp, which LocyItem looks up by name
// (Enum.valueOf in Effects.damage).
package com.bekvon.bukkit.residence.containers;

public enum Flags {
    pvp
}
