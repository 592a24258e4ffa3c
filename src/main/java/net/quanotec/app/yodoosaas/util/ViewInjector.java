package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * Wires a view's clicks to its activity when that activity is a View.OnClickListener.
 */
public class ViewInjector {

    public static void inject(View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        while (!(context instanceof View.OnClickListener) && context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof View.OnClickListener) {
            view.setOnClickListener((View.OnClickListener) context);
        }
    }
}
