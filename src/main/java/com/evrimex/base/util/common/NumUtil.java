/*
 * Shared random source plus a check for lists that hold one repeated value.
 */
package com.evrimex.base.util.common;

import java.util.List;
import java.util.Random;

/**
 * 数字工具：随机下标与排序值比较。
 */
public final class NumUtil {
    private static final Random RANDOM = new Random();

    /**
     * 返回 [0, n) 之间的随机下标。
     */
    public static int randomNum(int n) {
        // n must be positive; nextInt throws IllegalArgumentException for 0 or less.
        return RANDOM.nextInt(n);
    }

    /**
     * 所有值都相同时为 true；没有值或只有一个值时也为 true。
     */
    public static boolean isNumberSame(List<Integer> numbers) {
        // Compares each element with the first using equals, so [3, 3, 3] gives true and [3, 4]
        // gives false. For an empty list the loop never runs, so get(0) is never called.
        for (Integer number : numbers) {
            if (!number.equals(numbers.get(0))) {
                return false;
            }
        }
        return true;
    }
}
