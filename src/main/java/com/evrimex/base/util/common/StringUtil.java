/*
 * Null-tolerant emptiness checks. Whitespace-only text counts as not empty.
 */
package com.evrimex.base.util.common;

/**
 * 字符串判空工具，null 与 "" 都视为空。
 */
public final class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean notEmpty(String str) {
        return !isEmpty(str);
    }
}
