/*
 * Builds a plain list from the string resource ids the subclass returns, one row per id in the
 * same order, and makes the subclass the click listener, so a row's position equals the index of
 * its label in getEntries.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.quanotec.app.yodoosaas.airline.BaseListFragment;

/** A tab of the main screen showing a plain list of entries; the subclass handles the clicks by position. */
public abstract class EntryListFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    /** The entry labels, in the order handled by onItemClick. */
    protected abstract int[] getEntries();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1);
        // getString resolves each id when the view is built, so the labels stay fixed until the
        // view is created again.
        for (int entry : getEntries()) {
            adapter.add(getString(entry));
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }
}
