/*
 * Casts any object to whatever type the caller's context infers, without a runtime type check.
 */
package com.renririo.notificationtracking;

public class CollectionUtil {
    public static <T>T uncheckedCast(Object input) {
        return (T)input;
    }
}
