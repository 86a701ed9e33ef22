/*
 * Empty member-less class; Main checks whether a config lookup returned an instance.
 */
package com.pelrira.locyitem;

public class NullAbleClass {

    /**
     * 此为null值空键替代物,可以在配置文件读取时判断某键是否存在.
     */
}
