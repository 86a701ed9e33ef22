/*
 * Wraps a raw skill description string for SkillDescription, with split delegating to String.split
 * on the stored text.
 */
package com.pelrira.locyitem.util;

import com.pelrira.locyitem.api.SkillDescription;

public final class Description implements SkillDescription{
	private String des;
	public Description(String des) {
		this.des = des;
	}
	
	@Override
	public String get() {
		return this.des;
	}

	@Override
	public String[] split(String regex) {
		return this.get().split(regex);
	}

}
