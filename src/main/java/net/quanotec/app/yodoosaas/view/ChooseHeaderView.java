/*
 * Inflates a search box meant to sit above a list and keeps the list and the clear button in step
 * with the typed text. Its own watcher is added before the caller's, so on each edit the list
 * first scrolls back to row 0 and the clear button updates, then the caller's watcher runs. The
 * list reference is optional and can be given through any of three equivalent setters; without it,
 * only the clear button reacts.
 */
package net.quanotec.app.yodoosaas.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.yodoo.crec.android.R;

/**
 * 选人/选群列表顶部的搜索框，作为列表的HeaderView；输入变化交给调用方的TextWatcher
 */
public class ChooseHeaderView {

    private final View view;
    private final EditText searchInput;
    private final View clearButton;
    /**
     * Null until one of the setters is called; each setter replaces it.
     */
    private ListView listView;

    public ChooseHeaderView(Context context, TextWatcher watcher) {
        view = View.inflate(context, R.layout.view_choose_header, null);
        searchInput = (EditText) view.findViewById(R.id.et_search);
        clearButton = view.findViewById(R.id.iv_search_clear);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Back to the top so the first matches are in sight.
                if (listView != null) {
                    listView.setSelection(0);
                }
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        if (watcher != null) {
            searchInput.addTextChangedListener(watcher);
        }
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs both watchers, so the clear button hides and the caller
                // sees an empty query.
                searchInput.setText(null);
            }
        });
    }

    public View getView() {
        return view;
    }

    public View getHeaderView() {
        return view;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void bindListView(ListView listView) {
        this.listView = listView;
    }

    public void attachTo(ListView listView) {
        this.listView = listView;
    }

    /**
     * While a filter is applied the clear button shows, as long as there is text to clear.
     */
    public void setFiltering(boolean filtering) {
        // setFiltering(true) with empty text still hides the button. setFiltering(false) hides it
        // even when there is text, until the next edit shows it again.
        boolean show = filtering && !TextUtils.isEmpty(searchInput.getText());
        clearButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setSearching(boolean searching) {
        setFiltering(searching);
    }

    /**
     * Enabling also puts the cursor in the box, as on a dedicated search screen.
     */
    public void setSearchEnabled(boolean enabled) {
        // Disabling leaves the typed text in place.
        searchInput.setEnabled(enabled);
        if (enabled) {
            searchInput.requestFocus();
        }
    }
}
