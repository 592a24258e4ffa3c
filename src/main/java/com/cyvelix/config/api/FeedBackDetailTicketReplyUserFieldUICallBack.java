package com.cyvelix.config.api;

import android.app.Activity;

/** Builds a custom reply bar for the ticket conversation screen. */
public interface FeedBackDetailTicketReplyUserFieldUICallBack {
    void onSetUserFieldView(Activity activity, FeedBackDetailAddUICallBack callBack);
}
