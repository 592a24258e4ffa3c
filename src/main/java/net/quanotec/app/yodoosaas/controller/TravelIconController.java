package net.quanotec.app.yodoosaas.controller;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;

/** Icons and names of the booking types (tbType 1 train, 2 flight, 3 hotel). */
public class TravelIconController {

    private static final TravelIconController instance = new TravelIconController();

    public static TravelIconController getInstance() {
        return instance;
    }

    public int getIconRes(int tbType) {
        switch (tbType) {
        case 1:
            return R.drawable.z_crec_order_train;
        case 2:
            return R.drawable.z_crec_order_flight;
        case 3:
            return R.drawable.z_crec_order_hotel;
        default:
            return 0;
        }
    }

    public int getNameRes(int tbType) {
        switch (tbType) {
        case 1:
            return R.string.lable_travel_train;
        case 2:
            return R.string.lable_travel_fly;
        case 3:
            return R.string.lable_hotel;
        default:
            return R.string.lable_travel_title;
        }
    }

    public String getTypeName(int tbType) {
        return YodooApplication.getInstance().getString(getNameRes(tbType));
    }
}
