// Stand-in for the Bukkit API (org.bukkit.entity.EntityType): the entity types the plug-in and the stand-in server use.
package org.bukkit.entity;

public enum EntityType {
    DROPPED_ITEM, ARROW, EGG, SNOWBALL, FIREBALL, SMALL_FIREBALL, ENDER_PEARL, THROWN_EXP_BOTTLE, SPLASH_POTION,
    WITHER_SKULL, FALLING_BLOCK, ARMOR_STAND, CREEPER, SKELETON, SPIDER, ZOMBIE, PIG, SHEEP, COW, VILLAGER, FISHING_HOOK,
    LIGHTNING, PLAYER
}
