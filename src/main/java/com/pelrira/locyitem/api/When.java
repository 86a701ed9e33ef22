/*
 * Moments at which a skill is handled, as returned by Skill.getWhenHandle.
 */
package com.pelrira.locyitem.api;

/**
 * LocyItem 技能发动操作.
 */
public enum When {
    LEFT_CLICK,
    RIGHT_CLICK,
    PASSIVE,
    IN_INVENTORY,
    ARMOR;
}
