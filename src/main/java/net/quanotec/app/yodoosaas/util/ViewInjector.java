/*
 * Binds annotated fields by walking the activity's class chain with reflection. It must run after
 * the layout is set, because it looks views up with findViewById. A field whose id is not in the
 * layout is set to null. The View overload climbs a chain of wrapped contexts until it finds one
 * that is a click listener.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Binds an activity's {@link ViewInject} fields to their views, and wires a view's clicks to its
 * activity when that activity is a View.OnClickListener.
 */
public class ViewInjector {

    /** Sets each {@link ViewInject} field of the activity's classes to the view with its id. */
    public static void inject(Activity activity) {
        // The walk stops before Activity, so framework fields are never scanned, while fields
        // declared in app base classes are still bound.
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(activity, activity.findViewById(inject.value() != 0 ? inject.value() : inject.id()));
                } catch (IllegalAccessException e) {
                    // Rethrown unchecked, so callers need no try block.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void inject(View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        while (!(context instanceof View.OnClickListener) && context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            // Stops on a wrapper whose base is itself, which would otherwise loop forever; a null
            // base also ends the loop.
            if (base == context) {
                break;
            }
            context = base;
        }
        // When no listener is found, any click listener the view already has stays in place.
        if (context instanceof View.OnClickListener) {
            view.setOnClickListener((View.OnClickListener) context);
        }
    }
}
