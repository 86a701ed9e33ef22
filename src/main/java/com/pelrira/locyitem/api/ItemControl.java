/*
 * Static entry points that pass item search, creation and deletion by name straight to Control.
 */
package com.pelrira.locyitem.api;

import com.pelrira.locyitem.util.Control;

/**
 * LocyItem 物品控制类
 */
public final class ItemControl {
    public static LocyItem searchItem(String name){
        return Control.search(name);
    }
    public static LocyItem createItem(String name){
        return Control.create(name);
    }
    public static void delete(String name){
        Control.delete(name);
    }
}
