// Stand-in for a host (Android framework) interface: Fresco 0.9.0's memory caches take a
// com.android.internal.util.Predicate, which the android-all 35 host jar no longer holds.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
