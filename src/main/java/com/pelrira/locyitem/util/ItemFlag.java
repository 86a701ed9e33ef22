/*
 * A named flag with an optional description, which counts as equal to any Flag with the same name.
 */
package com.pelrira.locyitem.util;

import com.pelrira.locyitem.api.Flag;

public class ItemFlag implements Flag{
	private String flagName;
	private String description;
	
	public ItemFlag(String flagName) {
		this.flagName = flagName;
	}

	@Override
	public String getFlagName() {
		return this.flagName;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Override
	public boolean hasDescription() {
		// A null or whitespace-only description counts as absent, so LItem.addFlag stores just the
		// name.
		if ((this.description == null) || (this.description.trim().equalsIgnoreCase(""))) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public boolean equals(Object another) {
		// Any Flag implementation with the same name is equal, whatever its description.
		if (!(another instanceof ItemFlag) && !(another instanceof Flag)) {
			return false;
		}
		
		Flag flag = (Flag) another;
		
		if (flag.getFlagName().equals(this.flagName)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getDescription() {
		return this.description;
	}
}
