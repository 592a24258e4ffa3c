/*
 * Supplies six labels to EntryListFragment and maps each row position to a screen opened through
 * BaseActivity. The index in ENTRIES and the case number must stay in step, so adding or
 * reordering a label means changing the switch as well.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.MyHelpCenterActivity;
import net.quanotec.app.yodoosaas.activity.ScanActivity;
import net.quanotec.app.yodoosaas.activity.SearchActivity;
import net.quanotec.app.yodoosaas.activity.SettingActivity;
import net.quanotec.app.yodoosaas.activity.TravelPolicyActivity;
import net.quanotec.app.yodoosaas.activity.TripBookingActivity;

/** Find tab of the main screen: scan, search, travel booking, travel policy, settings and the help center. */
public class FindFragment extends EntryListFragment {

    /* Entry labels, in the order handled by onItemClick */
    private static final int[] ENTRIES = {
            R.string.title_scan,
            R.string.btn_search,
            R.string.title_travel_booking,
            R.string.label_travel_standard,
            R.string.title_setting,
            R.string.label_help_center
    };

    @Override
    protected int[] getEntries() {
        return ENTRIES;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseActivity activity = (BaseActivity) getActivity();
        // Positions run 0 to 5, matching ENTRIES; for example, position 3 is label_travel_standard
        // and opens TravelPolicyActivity.
        switch (position) {
            case 0:
                // Request 31 as in the main screen's own scan entry.
                activity.openActivityForResult(ScanActivity.class, 31);
                break;
            case 1:
                // Search is the only entry opened with a Bundle, here an empty one.
                activity.openActivity(SearchActivity.class, new Bundle());
                break;
            case 2:
                activity.openActivity(TripBookingActivity.class);
                break;
            case 3:
                activity.openActivity(TravelPolicyActivity.class);
                break;
            case 4:
                activity.openActivity(SettingActivity.class);
                break;
            case 5:
                activity.openActivity(MyHelpCenterActivity.class);
                break;
            // Positions outside the six entries do nothing.
            default:
                break;
        }
    }
}
