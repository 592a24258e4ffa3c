package com.cyvelix.config.api;

import android.view.View;
import android.widget.EditText;

/** Hands a custom reply bar to the ticket conversation screen. */
public interface FeedBackDetailAddUICallBack {
    void onStartActivityForResult(int requestCode);

    void onSendTicketRepley();

    void onAddUserFieldView(View userFieldView, EditText etContent);
}
