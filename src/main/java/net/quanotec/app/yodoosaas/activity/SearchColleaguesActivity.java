/*
 * Reuses the colleague chooser as a search screen. A ChooseHeaderView with search enabled is added
 * as a list header and used as the filter panel. The adapter is put into search mode, and the
 * sidebar view is hidden when present.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.view.ChooseHeaderView;

public class SearchColleaguesActivity extends ChooseColleaguesActivity {

    private ChooseHeaderView colleagueHeader;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        colleagueHeader = new ChooseHeaderView(this, this);

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The header row is added with isSelectable false, so taps on it do not count as list item
        // selections.
        getListView().addHeaderView(colleagueHeader.getView(), null, false);
        super.initData(savedInstanceState);
        getAdapter().setSearchMode(true);
        View sidebar = findViewById(R.id.sidebar);
        if (sidebar != null) {
            sidebar.setVisibility(View.GONE);
        }

        colleagueHeader.setSearchEnabled(true);
        setFilterPanel(colleagueHeader);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
    }

}
