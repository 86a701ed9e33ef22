/*
 * Read access to a skill's text, either whole or split by a regex.
 */
package com.pelrira.locyitem.api;

public interface SkillDescription {
    public String get();
    public String[] split(String regex);
}
