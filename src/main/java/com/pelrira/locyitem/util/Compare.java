/*
 * Evaluates a comparison string such as "a>b" by splitting it at its operator and comparing the
 * two sides. Each side is computed as an int by the shared ItemMath evaluator.
 */
package com.pelrira.locyitem.util;

import com.pelrira.locyitem.Exception.LocyItemWarning;

public final class Compare {
	public static boolean compare(String expression) {
		// The strict operators are tested first, but only when their two-character forms are
		// absent, so "1>=2" reaches the >= branch instead of being split at '>'.
		if (expression.contains(">") && !expression.contains(">=")) {
			String[] sides = expression.split(">");
			
			if (ItemMath.jse.eval(sides[0]) > ItemMath.jse.eval(sides[1])) return true;
			else return false;
		} else if (expression.contains("<") && !expression.contains("<=")) {
			String[] sides = expression.split("<");
			
			if (ItemMath.jse.eval(sides[0]) < ItemMath.jse.eval(sides[1])) return true;
			else return false;
		} else if (expression.contains("<=")) {
			// The two-character operator is first replaced by a single placeholder character, and
			// the string is then split on that one character.
			String[] sides = expression.replace("<=","惀").split("惀");
			
			if (ItemMath.jse.eval(sides[0]) <= ItemMath.jse.eval(sides[1])) return true;
			else return false;
		} else if (expression.contains(">=")) {
			String[] sides = expression.replace(">=","惀").split("惀");
			
			if (ItemMath.jse.eval(sides[0]) >= ItemMath.jse.eval(sides[1])) return true;
			else return false;
		} else if (expression.contains("!=")) {
			String[] sides = expression.replace("!=","惀").split("惀");
			
			if (ItemMath.jse.eval(sides[0]) != ItemMath.jse.eval(sides[1])) return true;
			else return false;
		} else {
			// A string with none of the supported operators, such as "a=b" or "a==b", throws
			// LocyItemWarning.
			throw new LocyItemWarning("不等式错误.");
		}
	}
}
