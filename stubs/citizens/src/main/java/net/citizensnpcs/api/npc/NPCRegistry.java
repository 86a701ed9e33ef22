// Stand-in for the Citizens plug-in's NPC registry: only what LocyItem reaches by reflection
// (Effects.damage).
package net.citizensnpcs.api.npc;

import org.bukkit.entity.Entity;

public class NPCRegistry {
    /**
     * An entity is an NPC when it carries the metadata "NPC".
     */
    public boolean isNPC(Entity entity) {
        return entity.hasMetadata("NPC");
    }
}
