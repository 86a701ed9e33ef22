package com.pelrira.locyitem.api;

/**
 * LocyItem RPG物品技能接口.
 */
public interface Skill {
    /**
     * 获取使用时机处理选项.
     * @return 使用时机.
     */
    public When getWhenHandle();

    /**
     * 获取技能字符串内容.
     * @return 技能字符串内容.
     */
    public String getDescription();
    /**
     * The kind of skill, from SkillType.
     */
    public SkillType getType();
}
