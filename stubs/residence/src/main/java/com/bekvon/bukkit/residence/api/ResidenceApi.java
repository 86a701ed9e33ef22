// Stand-in for the Residence plug-in's API entry: only what LocyItem reaches by reflection
// (Effects.damage).
package com.bekvon.bukkit.residence.api;

import com.bekvon.bukkit.residence.protection.ClaimedResidence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;

public final class ResidenceApi {
    /**
     * Residences here live in memory for the run only, unlike Residence, which keeps them in its
     * save files.
     */
    private static final ResidenceInterface manager = new ResidenceInterface() {
        private final Map<String, ClaimedResidence> residences = new LinkedHashMap<>();

        @Override
        public ClaimedResidence getByLoc(Location loc) {
            for (ClaimedResidence residence : residences.values()) {
                if (residence.containsLoc(loc)) {
                    return residence;
                }
            }
            return null;
        }

        @Override
        public ClaimedResidence addResidence(String name, Location corner1, Location corner2, boolean pvp) {
            ClaimedResidence residence = new ClaimedResidence(corner1, corner2, pvp);
            residences.put(name, residence);
            return residence;
        }
    };

    public static ResidenceInterface getResidenceManager() {
        return manager;
    }
}
