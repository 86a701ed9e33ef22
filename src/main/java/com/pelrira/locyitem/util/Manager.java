/*
 * Evaluates arithmetic strings to ints through Calculator and keeps every result. A repeated
 * expression string returns its stored value without recomputing, and entries are never removed.
 */
package com.pelrira.locyitem.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Manager {
	private final List<String> runned = new ArrayList<>();
	private final HashMap<String, Integer> cache = new HashMap<>();
	Calculator calculator = new Calculator();
	
	public int eval(String exp) {
		if (this.runned.contains(exp)) {
			return this.cache.get(exp);
		}
		
		this.calculator = new Calculator();
		// Each new expression gets a fresh Calculator, and its result is narrowed to int by the
		// cast.
		int result = (int) this.calculator.calculate(exp);
		this.runned.add(exp);
		this.cache.put(exp, result);
		
		return result;
	}
}
