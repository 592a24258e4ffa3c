/*
 * An ImageView created from a Context alone, declaring a Runnable field and an executeTask method
 * that takes a Runnable.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.widget.ImageView;

class TaskImageView extends ImageView {
    private Runnable task;

    public TaskImageView(Context context) {
        super(context);
    }

    public void executeTask(Runnable runnable) {}
}
