package com.pelrira.locyitem.util;

import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Evaluates arithmetic text such as "20.0/2+(3.5*2)" with exp4j, which the plug-in jar shades.
 * Malformed text throws.
 */
public class Calculator {
    public double calculate(String expression) {
        return new ExpressionBuilder(expression).build().evaluate();
    }
}
