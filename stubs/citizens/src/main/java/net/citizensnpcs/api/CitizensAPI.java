// Stand-in for the Citizens plug-in's API: only what LocyItem reaches by reflection (Effects.damage).
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;

public final class CitizensAPI {
    private static final NPCRegistry registry = new NPCRegistry();

    public static NPCRegistry getNPCRegistry() {
        return registry;
    }
}
