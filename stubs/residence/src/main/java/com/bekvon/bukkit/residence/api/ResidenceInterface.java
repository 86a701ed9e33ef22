// Stand-in for the Residence plug-in's residence manager: getByLoc, which LocyItem reaches by
// reflection (Effects.damage), and addResidence, through which tests and runs create a residence.
package com.bekvon.bukkit.residence.api;

import com.bekvon.bukkit.residence.protection.ClaimedResidence;

import org.bukkit.Location;

public interface ResidenceInterface {
    /**
     * The residence whose box holds loc, or null outside every residence.
     */
    ClaimedResidence getByLoc(Location loc);

    /**
     * Creates (or replaces, by name) the residence boxed by two corners in one world, blocks of
     * both corners included, with its pvp flag.
     */
    ClaimedResidence addResidence(String name, Location corner1, Location corner2, boolean pvp);
}
