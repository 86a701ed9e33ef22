/*
 * Maps a combo count to a grade message from the language config, trying tiers D, C, B, A, S and
 * SS in that order and falling through to SSS. A tier is tested only when every earlier tier was
 * enabled and the count reached that earlier tier's bound.
 */
package com.pelrira.locyitem.events.combo;

import com.pelrira.locyitem.Main;

public class Assess {
    /**
     * Returns the message of the first tier whose LessThan bound is above combo. The test is
     * strict, so a combo equal to a bound moves on to the next tier. Example: with D.LessThan 5
     * and C.LessThan 10, both enabled, combo 5 skips D and gets C.Msg, and combo 12 goes on to B.
     */
    public String getAssess(int combo) {
        if (Main.langConfig.getBoolean("assess.D.enable")) {
            if (combo < Main.langConfig.getInt("assess.D.LessThan")) {
                return Main.langConfig.getString("assess.D.Msg");
            } else {
                if (Main.langConfig.getBoolean("assess.C.enable")) {
                    if (combo < Main.langConfig.getInt("assess.C.LessThan")) {
                        return Main.langConfig.getString("assess.C.Msg");
                    } else {
                        if (Main.langConfig.getBoolean("assess.B.enable")) {
                            if (combo < Main.langConfig.getInt("assess.B.LessThan")) {
                                return Main.langConfig.getString("assess.B.Msg");
                            } else {
                                if (Main.langConfig.getBoolean("assess.A.enable")) {
                                    if (combo < Main.langConfig.getInt("assess.A.LessThan")) {
                                        return Main.langConfig.getString("assess.A.Msg");
                                    } else {
                                        if (Main.langConfig.getBoolean("assess.S.enable")) {
                                            if (combo < Main.langConfig.getInt("assess.S.LessThan")) {
                                                return Main.langConfig.getString("assess.S.Msg");
                                            } else {
                                                if (Main.langConfig.getBoolean("assess.SS.enable")) {
                                                    if (combo < Main.langConfig.getInt("assess.SS.LessThan")) {
                                                        return Main.langConfig.getString("assess.SS.Msg");
                                                    } else {
                                                        // SSS has no enable flag or bound of its own, so any
                                                        // combo at or above SS.LessThan lands here.
                                                        return Main.langConfig.getString("assess.SSS.Msg");
                                                    }
                                                } else {
                                                    return Main.langConfig.getString("assess.SS.Msg");
                                                }
                                            }
                                        } else {
                                            return Main.langConfig.getString("assess.S.Msg");
                                        }
                                    }
                                } else {
                                    return Main.langConfig.getString("assess.A.Msg");
                                }
                            }
                        } else {
                            return Main.langConfig.getString("assess.B.Msg");
                        }
                    }
                } else {
                    return Main.langConfig.getString("assess.C.Msg");
                }
            }
        } else {
            // When D is disabled, its message is returned for every combo and no higher tier is
            // tested. Each other else branch in this chain does the same for its own tier, so a
            // disabled tier stops the walk instead of being skipped.
            return Main.langConfig.getString("assess.D.Msg");
        }
    }
}
