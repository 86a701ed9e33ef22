/*
 * Keeps an in-memory index of item bags read from the bag save config. update() rebuilds it from
 * the config's top-level keys. getById then looks bags up by id, and hasBag checks whether a bag
 * is loaded by comparing ids.
 */
package com.pelrira.locyitem.util;

import com.pelrira.locyitem.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class BagList {
	static final HashMap<String, LocyItemBag> bagList = new HashMap<>();
	public static final List<LocyItemBag> contains = new ArrayList<>();
	
	public static final LocyItemBag getById(String id) {
		return bagList.getOrDefault(id, null);
	}
	
	public static boolean update() {
		contains.clear();
		for (String name : Main.bagSave.getKeys(false)) {
			bagList.put(name, LocyItemBag.searchById(name));
			contains.add(LocyItemBag.searchById(name));
		}
		return true;
	}
	
	/**
	 * Matches on bag id rather than object identity, because update() builds new bag objects.
	 */
	public static boolean hasBag(LocyItemBag bag) {
		for (LocyItemBag loaded : contains) {
			if (loaded.getBagId().equals(bag.getBagId())) {
				return true;
			}
		}
		return false;
	}
}
