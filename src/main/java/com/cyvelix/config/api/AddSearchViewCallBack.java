package com.cyvelix.config.api;

import android.view.View;
import android.widget.EditText;

/** Lets a custom search view be placed on the help center screens and run searches. */
public interface AddSearchViewCallBack {
    void onAddView(View view, EditText etSearchView);

    void onSearchDocument(String searchContent);
}
