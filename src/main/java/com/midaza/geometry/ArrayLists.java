/*
 * Builds ArrayLists pre-sized beyond their starting elements: the element count, plus a tenth of
 * it, plus five.
 */
package com.midaza.geometry;

import java.util.ArrayList;
import java.util.Collections;

public class ArrayLists {
    public ArrayLists() {
    }

    static int growCapacity(int oldCapacity) {
        // For 20 elements: 20 + 2 + 5 = 27. Long arithmetic and clamping keep very large counts
        // from overflowing int.
        return LongClamp.clampToInt((long)oldCapacity + (long)(oldCapacity / 10) + 5L);
    }

    public static <E> ArrayList<E> listOf(E... elements) {
        int capacity = growCapacity(elements.length);
        ArrayList all = new ArrayList(capacity);
        Collections.addAll(all, elements);
        return all;
    }
}
