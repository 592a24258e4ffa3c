/*
 * Subclasses overwrite resultCode and resultMessage on each parsed answer, so they hold only the
 * latest request's outcome.
 */
package com.cyvelix.internet.presenter.contact;

import android.content.Context;

/** Base of the presenters: the context requests are sent with and the last result code and message. */
public class BaseContact {
    protected Context context;
    protected int resultCode;
    protected String resultMessage;

    public BaseContact(Context context) {
        this.context = context;
    }
}
