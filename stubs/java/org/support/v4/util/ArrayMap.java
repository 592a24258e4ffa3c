// Stand-in for the help-center SDK's repackaged support library (not served): the real android.support.v4 ArrayMap.
package org.support.v4.util;

public class ArrayMap<K, V> extends android.support.v4.util.ArrayMap<K, V> {
}
