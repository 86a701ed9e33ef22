/*
 * A skill built from a SkillType and a "WHEN*text" description, which is split into its trigger
 * and its text.
 */
package com.pelrira.locyitem.util;

import com.pelrira.locyitem.api.Skill;
import com.pelrira.locyitem.api.SkillType;
import com.pelrira.locyitem.api.When;

public class ItemSkill implements Skill {
	
	SkillType type;
	String des;
	When when;

	public ItemSkill(SkillType type, Description des) {
		this.type = type;
		
		String description = des.get();
		
		// Splits at the first '*' only, escaped because split takes a regex, so the text may
		// contain more '*'. A description with no '*' throws ArrayIndexOutOfBoundsException on the
		// next line.
		this.when = When.valueOf(description.split("\\*", 2)[0]);
		this.des = description.split("\\*", 2)[1];
	}

	@Override
	public When getWhenHandle() {
		return this.when;
	}

	@Override
	public String getDescription() {
		return this.des;
	}

	@Override
	public SkillType getType() {
		return this.type;
	}
	
}
