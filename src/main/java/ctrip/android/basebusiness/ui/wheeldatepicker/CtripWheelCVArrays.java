/*
 * Copies a slice of an array into a new array of the same component type, padding with nulls past
 * the source end.
 */
package ctrip.android.basebusiness.ui.wheeldatepicker;

import java.lang.reflect.Array;

public class CtripWheelCVArrays {
    public static <T> T[] copyOfRange(T[] tArr, int i, int i2) {
        int length = tArr.length;
        if (i <= i2) {
            if (i < 0 || i > length) {
                throw new ArrayIndexOutOfBoundsException();
            }
            int i3 = i2 - i;
            // Example: length 3, i=1, i2=5 gives a result of length 4 with two copied items
            // followed by two nulls.
            int min = Math.min(i3, length - i);
            T[] tArr2 = (T[]) Array.newInstance(tArr.getClass().getComponentType(), i3);
            System.arraycopy(tArr, i, tArr2, 0, min);
            return tArr2;
        }
        throw new IllegalArgumentException();
    }
}
