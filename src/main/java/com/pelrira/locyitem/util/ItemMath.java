/*
 * Holds the single shared expression evaluator that Compare uses, along with its result cache.
 */
package com.pelrira.locyitem.util;

public class ItemMath {
	public static Manager jse = new Manager();
}
