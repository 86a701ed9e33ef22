/*
 * Keeps an ordered list of Flag objects, matched by getFlagName rather than by object identity.
 */
package com.pelrira.locyitem.api;

import java.util.ArrayList;
import java.util.List;

public class FlagList {
    private List<Flag> arrayList = new ArrayList<>();
    /**
     * Duplicates are kept; always returns true.
     */
    public boolean addFlag(Flag flag){
        arrayList.add(flag);
        return true;
    }
    public boolean containsFlag(Flag flag){
        for(Flag flags : arrayList){
            if(flags.getFlagName()
                    .equals(flag.getFlagName())){
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the backing list itself, so changes made through it change this FlagList.
     */
    public List<Flag> get(){
        return arrayList;
    }
    /**
     * Removes every flag with the same name; i-- re-checks the index after the shift, so
     * neighbouring matches are not skipped. Returns true even if nothing matched.
     */
    public boolean removeFlag(Flag flag){
        for(int i = 0;i < arrayList.size();i++){
            if(arrayList.get(i).getFlagName().equals(flag.getFlagName())) {
                arrayList.remove(i);
                i--;
            }
        }
        return true;
    }
    public boolean isEmpty(){
        return arrayList.isEmpty();
    }

    public Integer flagSize(){
        return arrayList.size();
    }
}
