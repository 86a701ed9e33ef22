/*
 * Skill kinds returned by Skill.getType and passed to LocyItem.removeSkill; the constants carry no
 * data or behavior, and their ordinals follow declaration order.
 */
package com.pelrira.locyitem.api;

public enum  SkillType {
    UNBREAKED,
    DAMAGE_ADDITION,
    FIREBALL,
    WITHER_HEAD,
    EGG,
    ARROW,
    ENDER_PEARL,
    FISH,
    FISH_HOOK,
    LARGE_FIREBALL,
    SMALL_FIREBALL,
    SNOW_BALL,
    THROWEXPBOTTLE,
    THROWPOTIONBOTTLE,
    BOULDER_TOSS,
    KNIFE,
    Entity_TELEPORT,
    SET_HEALTH,
    SET_LEVEL,
    SET_MAX_HEALTH,
    CIRCLE,
    LINE,
    SLOW_LINE,
    SLOW_CIRCLE,
    TORNADO,
    SEND_MESSAGE,
    ONCE,
    PLAYER_COMMAND,
    CONSOLE_COMMAND,
    OnceEffect,
    SOUND,
    CD,
    IF,
    IF_ONLY_ONE_SKILL,
    SCRIPT,
    ARMOR_MAX_HEALTH,
    POTION
}
