/*
 * Turns the booking-order list into a single-type view whose title doubles as a type picker.
 * Tapping the title shows a menu built from trip_booking_type, and the choice sets the inherited
 * tabIndex and refreshes the current fragment. typeMenu is created in initBase, then filled in
 * initView and wired in initListener, so initBase must run before both. The screen opens on
 * tabIndex 2, the flight tab, matching the title set in onCreate.
 */
package net.quanotec.app.yodoosaas.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.ui.SelectListCenterMenu;
import net.quanotec.app.yodoosaas.util.DrawableUtil;

public class FilterAllTripBookingOrder extends AllTripBookingOrder {

    private SelectListCenterMenu typeMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_flight_booking);
        // Hides the right-hand title button inherited from the parent screen.
        getRightButton().setVisibility(View.GONE);
    }

    @Override
    public void initBase(Bundle savedInstanceState) {
        super.initBase(savedInstanceState);
        typeMenu = new SelectListCenterMenu(currentActivity);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Set before the refresh so the first fragment shown is the flight one that the title
        // names.
        tabIndex = 2;
        super.refreshCurrentFragment();

        // 设置标题栏右侧向下箭头
        Drawable drawable;
        drawable = DrawableUtil.getDrawable(currentActivity, R.drawable.draw_arrows_down);
        getTitleView().setCompoundDrawables(null, null, drawable, null);

        typeMenu.setItemsFromResource(R.array.trip_booking_type);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        typeMenu.setOnSingleSelectListener(new SelectListCenterMenu.OnSingleSelectListener() {
            @Override
            public void onSingleSelected(SelectListCenterMenu menu, int id) {
                // The chosen label is matched against the title strings: flight gives 2, train 1
                // and hotel 3, and any other label falls back to 0. For example, choosing the
                // train title sets tabIndex 1. The title then shows the chosen label itself.
                String value = menu.getItemAt(id);
                if(getResources().getString(R.string.title_flight_booking).equals(value)) {
                    tabIndex = 2;
                } else if (getResources().getString(R.string.title_train_booking).equals(value)) {
                    tabIndex = 1;
                } else if (getResources().getString(R.string.title_hotel_booking).equals(value)) {
                    tabIndex = 3;
                } else {
                    tabIndex = 0;
                }
                setTitle(value);
                refreshCurrentFragment();
                typeMenu.dismiss();
            }
        });
    }

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        typeMenu.show();
    }
}
