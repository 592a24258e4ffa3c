/*
 * The context is stored as given and read by subclasses through the protected field.
 */
package net.quanotec.app.yodoosaas.model;

import android.content.Context;

/** Base of the chat SDK model: holds the context its stores are opened with. */
public class DefaultHXSDKModel {

    protected Context context;

    public DefaultHXSDKModel(Context ctx) {
        context = ctx;
    }
}
