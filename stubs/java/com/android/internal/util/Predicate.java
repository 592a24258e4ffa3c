// Stand-in for the platform's hidden com.android.internal.util.Predicate (not in android-all 15).
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
