/*
 * Lets the user tick any number of travel reservations and returns them as a JSON list. initView
 * decodes the reservations the caller already attached, presets the ticked ids and starts the
 * first load. Paging uses a cursor instead of a page number: onRefresh sends 0, and onLoadMore
 * sends the updatedOn of the last listed item. A cursor of 0 in either result handler means a
 * fresh list, so the adapter is cleared and the attached reservations are placed first. Tapping
 * the prompt opens a booking-type dialog that starts a flight, hotel or train booking screen, and
 * any result coming back reloads the list.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.ChooseTravelReserveAdapter;
import net.quanotec.app.yodoosaas.api.BillApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.TravelReserve;
import net.quanotec.app.yodoosaas.util.JsonUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.BookingTypeDialog;
import net.quanotec.app.yodoosaas.view.RTPullListView;

public class ChooseTravelReserveActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, HttpRequest.ResultCallback, RTPullListView.OnGetMoreListener {
    @ViewInject(id = R.id.refresh_travel)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(id = R.id.lv_travel)
    private RTPullListView travelListView;
    @ViewInject(id = R.id.tv_prompt)
    private TextView promptView;
    private ChooseTravelReserveAdapter adapter;
    /**
     * Paging key sent to BillApi: 0 for the first page, otherwise the updatedOn value of the last
     * row currently listed.
     */
    private long cursor;
    /**
     * Reservations already attached by the caller, decoded from the "existsTravelReserves" JSON;
     * they are always listed ahead of the fetched ones.
     */
    private List<TravelReserve> existingReserves;
    /**
     * Created in initData with dialogListener. That field is assigned by its initializer when the
     * activity is constructed, so it is already set when the dialog receives it.
     */
    private BookingTypeDialog bookingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_travel_reserve);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        bookingDialog = new BookingTypeDialog(this, dialogListener);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // initView runs before initData, and the list gets its adapter here.
        adapter = new ChooseTravelReserveAdapter(this);
        getTitleView().setVisibility(View.GONE);
        getBackButton().setText(R.string.back);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_all_selected);
        travelListView.setRefreshable(false);
        travelListView.setPageSize(20);
        travelListView.setAdapter(adapter);
        Bundle params = getIntentBundle();
        String existsTravelReserves = params.getString("existsTravelReserves");
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds TravelReserve objects rather than generic maps.
        existingReserves = (List<TravelReserve>) JsonUtils.fromJson(existsTravelReserves,
                new TypeToken<List<TravelReserve>>() {
                }.getType());
        ArrayList<String> selectedTravelReserve = params.getStringArrayList("selectedTravelReserve");
        // Ids the caller had ticked before (extra "selectedTravelReserve") start out ticked.
        adapter.setSelectedIds(selectedTravelReserve);
        onRefresh();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        refreshLayout.setOnRefreshListener(this);
        travelListView.setOnGetMoreListener(this);
        promptView.setOnClickListener(this);
    }

    @Override
    public void onError2(int errorcode, String message) {
        refreshLayout.setRefreshing(false);
        // A failed first load leaves only the attached reservations. A failure while loading more
        // keeps the current rows and reports zero new ones.
        if (cursor == 0) {
            adapter.clear();
            if (existingReserves != null)
                adapter.addAll(existingReserves);
        }
        travelListView.onLoadComplete(0);
    }

    @Override
    public void onSuccess2(Object result) {
        List<TravelReserve> traveller = (List<TravelReserve>) result;
        showReserves(traveller);
    }

    public void showReserves(List<TravelReserve> travelReserves) {
        refreshLayout.setRefreshing(false);
        if (cursor == 0) {
            adapter.clear();
            // Attached reservations occupy the first adapter positions, so the checked-state
            // indexes used on confirm cover them too.
            if (existingReserves != null)
                adapter.addAll(existingReserves);
        }
        adapter.addAll(travelReserves);
        travelListView.onLoadComplete(travelReserves.size());
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        // Ticks every row the adapter holds at that moment; rows loaded later are not included.
        adapter.selectAll();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_confirm:
                List<TravelReserve> list = new ArrayList<TravelReserve>();
                // Each index in the checked-state array is an adapter position, and every ticked
                // position's item is collected. With nothing ticked, an empty list is still
                // encoded and RESULT_OK is still returned.
                boolean[] checkedStates = adapter.getCheckedStates();
                for (int i = 0; i < checkedStates.length; i++) {
                    if (checkedStates[i])
                        list.add((TravelReserve) adapter.getItem(i));
                }
                Intent data = new Intent();
                data.putExtra("travelReserve", JsonUtils.toJson(list));
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.tv_prompt:
                bookingDialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen triggers a reload from cursor 0, whatever its request or result
        // code, so a reservation just booked shows up.
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Example: with 20 rows listed, the updatedOn of item 19 becomes the cursor. If only
        // attached reservations are listed, the cursor comes from the last of them.
        int count = adapter.getCount() - 1;
        cursor = adapter.getItem(count).getUpdatedOn();
        BillApi.getInstance(this).getTravelReserves(cursor, travelListView.getPageSize(), this);
    }

    @Override
    public void onRefresh() {
        cursor = 0;
        BillApi.getInstance(this).getTravelReserves(cursor, travelListView.getPageSize(), this);
    }

    /**
     * Dialog positions map to booking screens: 0 to flight with request code 4097, 1 to hotel with
     * 4098, and 2 to train with 4099. Any other position does nothing. onActivityResult does not
     * tell these codes apart.
     */
    BookingTypeDialog.OnOptionSelectedListener dialogListener = new BookingTypeDialog.OnOptionSelectedListener() {

        @Override
        public void onItemSelected(int position) {
            Intent intent;
            switch (position) {
                case 0:
                    intent = new Intent(currentActivity, FlightBookingActivity.class);
                    startActivityForResult(intent, 4097);
                    break;
                case 1:
                    intent = new Intent(currentActivity, HotelBookingActivity.class);
                    startActivityForResult(intent, 4098);
                    break;
                case 2:
                    intent = new Intent(currentActivity, TrainBookingActivity.class);
                    startActivityForResult(intent, 4099);
                    break;
                default:
                    break;
            }
        }
    };
}
