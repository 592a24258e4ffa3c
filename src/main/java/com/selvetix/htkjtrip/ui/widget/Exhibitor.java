package com.selvetix.htkjtrip.ui.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Desc: set up a exhibitor with Image which contains three ImageView.
 */
class Exhibitor {
    /**
     * Three bare image views built from the given context. Nothing is set on them here.
     */
    ImageView first;
    ImageView second;
    ImageView third;


    public Exhibitor(Context context) {
        first = new ImageView(context);
        second = new ImageView(context);
        third = new ImageView(context);
    }
}
