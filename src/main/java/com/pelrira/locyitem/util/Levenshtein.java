package com.pelrira.locyitem.util;

/**
 * Compares item ids for the commands' "similar ids" suggestions.
 */
public class Levenshtein {
    /**
     * 1 minus the edit distance divided by the length of the longer string, so equal strings give
     * 1.0 and "sword1" against "sword2" gives about 0.83.
     */
    public double getSimilarityRatio(String first, String second) {
        int longer = Math.max(first.length(), second.length());
        if (longer == 0) {
            return 1.0;
        }
        return 1.0 - (double) this.getDistance(first, second) / longer;
    }

    private int getDistance(String first, String second) {
        int[] previous = new int[second.length() + 1];
        int[] current = new int[second.length() + 1];
        for (int j = 0; j <= second.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= first.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= second.length(); j++) {
                int cost = first.charAt(i - 1) == second.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[second.length()];
    }
}
