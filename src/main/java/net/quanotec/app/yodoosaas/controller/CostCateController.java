package net.quanotec.app.yodoosaas.controller;

import android.content.Context;
import android.os.Bundle;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.fragment.AddressCache;

/** Cost categories: the kinds of expense (the tempType of a record) with their names and icons. */
public class CostCateController {

    /** The kinds of expense, with the code the server stores as tempType; MORE is the "more" cell of a grid. */
    public enum CostType {
        MORE(-1, R.string.cost_cate_more, R.drawable.icon_cost_more),
        TAXI(1, R.string.cost_cate_taxi, R.drawable.icon_cost_taxi),
        FLIGHT(2, R.string.cost_cate_flight, R.drawable.icon_cost_flight),
        TRAIN(3, R.string.cost_cate_train, R.drawable.icon_cost_train),
        HOTEL(4, R.string.cost_cate_hotel, R.drawable.icon_cost_hotel),
        MEAL(5, R.string.cost_cate_meal, R.drawable.icon_cost_meal),
        SUBSIDY(6, R.string.cost_cate_subsidy, R.drawable.icon_cost_subsidy),
        OFFICE(7, R.string.cost_cate_office, R.drawable.icon_cost_office),
        COMMUNICATION(8, R.string.cost_cate_communication, R.drawable.icon_cost_communication),
        BUS(9, R.string.cost_cate_bus, R.drawable.icon_cost_bus),
        ENTERTAINMENT(10, R.string.cost_cate_entertainment, R.drawable.icon_cost_entertainment),
        TRAINING(11, R.string.cost_cate_training, R.drawable.icon_cost_training),
        SHIP(12, R.string.cost_cate_ship, R.drawable.icon_cost_ship),
        CAR_RENTAL(13, R.string.cost_cate_car_rental, R.drawable.icon_cost_car_rental),
        MEETING(14, R.string.cost_cate_meeting, R.drawable.icon_cost_meeting),
        FUEL(15, R.string.cost_cate_fuel, R.drawable.icon_cost_fuel),
        PARKING(16, R.string.cost_cate_parking, R.drawable.icon_cost_parking),
        WELFARE(17, R.string.cost_cate_welfare, R.drawable.icon_cost_welfare),
        TOLL(18, R.string.cost_cate_toll, R.drawable.icon_cost_toll),
        LOCAL_TRAFFIC(19, R.string.cost_cate_local_traffic, R.drawable.icon_cost_local_traffic),
        COURIER(20, R.string.cost_cate_courier, R.drawable.icon_cost_courier),
        OTHER(21, R.string.cost_cate_other, R.drawable.icon_cost_other);

        private final int value;
        private final int nameRes;
        private final int iconRes;

        CostType(int value, int nameRes, int iconRes) {
            this.value = value;
            this.nameRes = nameRes;
            this.iconRes = iconRes;
        }

        public int getValue() {
            return value;
        }

        public int getId() {
            return value;
        }
    }

    /** Which categories a grid shows. */
    public enum CostCateFilter {
        SHOW_ALL
    }

    private static CostCateController instance;

    private final Context context;

    private CostCateController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CostCateController getInstance(Context context) {
        if (instance == null) {
            instance = new CostCateController(context);
        }
        return instance;
    }

    /** The icon of a category code, 0 for an unknown code. */
    public static int getIconRes(int type) {
        for (CostType costType : CostType.values()) {
            if (costType.value == type) {
                return costType.iconRes;
            }
        }
        return 0;
    }

    /** The categories to pick from (every kind of expense; the "more" cell is not one). */
    public List<CostCate> getCostCates(CostCateFilter filter) {
        List<CostCate> cates = new ArrayList<CostCate>();
        for (CostType costType : CostType.values()) {
            if (costType != CostType.MORE) {
                cates.add(toCostCate(costType));
            }
        }
        return cates;
    }

    /** The category of a record's tempType; unknown codes count as OTHER. */
    public CostCate getCostCate(int type) {
        for (CostType costType : CostType.values()) {
            if (costType.value == type) {
                return toCostCate(costType);
            }
        }
        return toCostCate(CostType.OTHER);
    }

    public CostCate getCate(int type) {
        return getCostCate(type);
    }

    /** The cost-entry fragment for a kind of expense; it reads the kind from its "costType" argument. */
    public AddressCache createCostFragment(CostType costType) {
        AddressCache fragment = new AddressCache();
        Bundle args = new Bundle();
        args.putSerializable("costType", costType);
        fragment.setArguments(args);
        return fragment;
    }

    private CostCate toCostCate(CostType costType) {
        return new CostCate(costType.value, context.getString(costType.nameRes), costType.iconRes);
    }
}
