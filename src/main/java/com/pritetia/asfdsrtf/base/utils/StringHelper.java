package com.pritetia.asfdsrtf.base.utils;

import java.util.Iterator;

public class StringHelper {

    /**
     * Joins the items with sep between them, e.g. [a, b] and ";" give "a;b".
     */
    public static String join(Iterator<?> items, String sep) {
        StringBuilder sb = new StringBuilder();
        while (items.hasNext()) {
            sb.append(items.next());
            if (items.hasNext()) {
                sb.append(sep);
            }
        }
        return sb.toString();
    }
}
