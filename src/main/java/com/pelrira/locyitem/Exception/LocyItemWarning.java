/*
 * Unchecked exception, a subtype of NullPointerException, that keeps its message so getWhy can
 * return it as well as getMessage.
 */
package com.pelrira.locyitem.Exception;

public class LocyItemWarning extends NullPointerException {
    private String reason;
    public LocyItemWarning(String reason){
        super(reason);
        this.reason = reason;
    }
    public String getWhy(){
        return this.reason;
    }
}
