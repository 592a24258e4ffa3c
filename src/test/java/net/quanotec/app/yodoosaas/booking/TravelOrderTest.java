/*
 * Robolectric tests of the travel order list and its flight, hotel and train detail screens. The
 * @Before method creates a member, files and self-approves a travel application, and reads back
 * its order number. It then posts three orders keyed to that number and opens TravelOrderActivity
 * on it, waiting until the list holds all three. Each test reaches its detail screen through
 * openOrder, or by scanning adapter rows, and follows later screens through
 * TestBackend.nextStarted. Private state is read with field, and stopBackend shuts the backend
 * down after every test.
 */
package net.quanotec.app.yodoosaas.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.TestBackend;
import net.quanotec.app.yodoosaas.activity.FlightOrderAmountDetailActivity;
import net.quanotec.app.yodoosaas.activity.TmcRatingActivity;
import net.quanotec.app.yodoosaas.activity.TrainAmountDetailActivity;
import net.quanotec.app.yodoosaas.activity.TravelOrderActivity;
import net.quanotec.app.yodoosaas.activity.TravelOrderFlightDetailActivity;
import net.quanotec.app.yodoosaas.activity.TravelOrderHotelDetailActivity;
import net.quanotec.app.yodoosaas.activity.TravelOrderTrainDetailActivity;
import net.quanotec.app.yodoosaas.ratingbar.ScaleRatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18 and J19: the orders (flight, hotel, train) booked for an approved travel application, their details, cost breakdown and rating. */
@RunWith(RobolectricTestRunner.class)
public class TravelOrderTest {

    private TestBackend server;
    private TravelOrderActivity orders;

    /** An approved travel application of a member of C001 with a flight and a hotel order booked for it; its order list open. */
    @Before
    public void ordersOfAnApprovedApplication() throws Exception {
        server = new TestBackend();
        // member registers the user in company C001 and returns a token, which every seeding call
        // below uses.
        String token = server.member("13800000082", "secret2", "Bo", "C001");
        String uuid = server.call("POST", "bills/travel-applications", "{\"remark\":\"Fair\",\"evectionCity\":\"Shanghai\","
                + "\"billApprovalStatus\":1,\"travelBooks\":[{\"tbType\":2,\"startCity\":\"Beijing\",\"toCity\":\"Shanghai\"}]}",
                token).get("data").getAsString();
        // The submitter approves their own application with the same token.
        server.call("POST", "bills/" + uuid + "/approvals", "{\"action\":1}", token);
        // The application's orderNo is the approval number that every order below refers to.
        String approvalNo = server.call("GET", "bills/travel-applications/" + uuid, null, token)
                .getAsJsonObject("data").get("orderNo").getAsString();
        // Three days of 86400000 ms before now. The hotel stay runs from one day earlier than that
        // (four days ago) up to this point, so it lies wholly in the past.
        long past = System.currentTimeMillis() - 3 * 86400000L;
        // The ticket amount 1100 is price 1000 plus tax 50, oil fee 20 and service fee 30, the
        // same figures as the flight line.
        String ticket = "{\"ticketNo\":\"781-1\",\"amount\":1100,\"price\":1000,\"tax\":50,\"oilFee\":20,\"serverFee\":30}";
        // Posts three orders in one array: flight F100 (orderType 2), hotel H200 (3) and train
        // T300 (1), each keyed to approvalNo.
        server.call("POST", "ctrip/orders", "[{\"approvalOrderNo\":\"" + approvalNo + "\",\"orderType\":2,\"orderNo\":\"F100\","
                + "\"amount\":1100,\"payType\":\"C\",\"flightInfos\":[{\"flight\":\"MU5101\",\"className\":\"Y\",\"price\":1000,\"tax\":50,"
                + "\"oilFee\":20,\"serverFee\":30}],\"passengerInfos\":[{\"passengerName\":\"Bo\",\"ticketTypeName\":\"ADU\","
                + "\"sequenceInfos\":[{\"passengerFlighTicketInfos\":[" + ticket + "]}],\"flightRebookedInfos\":[]}]},"
                + "{\"approvalOrderNo\":\"" + approvalNo + "\",\"orderType\":3,\"orderNo\":\"H200\",\"amount\":600,"
                + "\"hotelName\":\"Bund Inn\",\"passengerInfos\":[{\"passengerName\":\"Bo\"}],\"hotelRoomInfos\":[],\"startTime\":" + (past - 86400000L) + ",\"endTime\":" + past + "},"
                + "{\"approvalOrderNo\":\"" + approvalNo + "\",\"orderType\":1,\"orderNo\":\"T300\",\"orderStatus\":\"3\",\"amount\":560,\"serviceFee\":10,"
                + "\"passengerInfos\":[{\"passengerName\":\"Bo\",\"trainTicketOrderInfos\":[{\"orderTicketId\":\"E300\",\"dealTicketPrice\":550,"
                + "\"dealSeatName\":\"Second class\",\"dealSeatNo\":\"05-12A\",\"firstSeatTypeName\":\"Second class\",\"trainTicketInfo\":{\"trainName\":\"G101\",\"ticketPrice\":550}}]}]}]", token);

        // opened as TravelApplicationDetailActivity.onQueryTravelOrder opens it
        TestBackend.logIn("13800000082", "secret2");
        // The order number goes both into the plain extras and into the nested "intent_bundle"
        // bundle, so the activity finds it whichever of the two it reads.
        Bundle extras = new Bundle();
        extras.putString("orderId", approvalNo);
        orders = Robolectric.buildActivity(TravelOrderActivity.class,
                new Intent().putExtras(extras).putExtra("intent_bundle", extras)).setup().get();
        // Setup is only done once the adapter, read by reflection, holds all three orders.
        TestBackend.idleUntil(() -> ((android.widget.Adapter) field(orders, "orderAdapter")).getCount() == 3);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    private <T extends Activity> T openOrder(Class<T> type, String orderNo) throws Exception {
        ListView list = (ListView) orders.findViewById(R.id.lv_unamortized);
        // Rows whose item is null are skipped. Every row whose orderNo matches is clicked, and the
        // screen is then built from the next started intent.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object order = list.getAdapter().getItem(i);
            if (order != null && orderNo.equals(field(order, "orderNo"))) {
                list.performItemClick(null, i, i);
            }
        }
        T screen = Robolectric.buildActivity(type, TestBackend.nextStarted()).setup().get();
        // The wait ends only once the detail screen shows the requested order number, which proves
        // it loaded that order.
        TestBackend.idleUntil(() -> ((TextView) screen.findViewById(R.id.tv_orderid)).getText().toString().equals(orderNo));
        return screen;
    }

    @Test
    public void typePickedInThePopupListsOnlyThatType() throws Exception {
        // Opens the type popup. tvThree is the option that leaves only the flight order F100.
        orders.onClick(orders.findViewById(R.id.tvTimes));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvThree).performClick();
        android.widget.Adapter listed = (android.widget.Adapter) field(orders, "orderAdapter");
        TestBackend.idleUntil(() -> listed.getCount() == 1);
        assertEquals("F100", field(listed.getItem(0), "orderNo"));
    }

    @Test
    public void flightOrderShowsItsDetailAndCostBreakdown() throws Exception {
        TravelOrderFlightDetailActivity flight = openOrder(TravelOrderFlightDetailActivity.class, "F100");
        // The price 1000 shows as "1000.0", so the test checks for the double's text.
        assertTrue(((TextView) flight.findViewById(R.id.tv_order_price)).getText().toString().contains("1000.0"));
        flight.findViewById(R.id.lay_travel_query_detail_amount).performClick();
        FlightOrderAmountDetailActivity amounts = Robolectric.buildActivity(FlightOrderAmountDetailActivity.class,
                TestBackend.nextStarted()).setup().get();
        // The expected tax line comes from the same format resource, filled with "50.0".
        assertEquals(flight.getString(R.string.lable_invoice_item_amount_value, "50.0"),
                ((TextView) amounts.findViewById(R.id.tv_order_tax_fee)).getText().toString());
        // The adult line ends with the ticket amount 1100 times the one passenger.
        assertTrue(((TextView) amounts.findViewById(R.id.tv_adu_amount_count)).getText().toString().endsWith("1100.0*1"));
    }

    @Test
    public void trainOrderShowsItsTicketAndLabelledAmounts() throws Exception {
        ListView list = (ListView) orders.findViewById(R.id.lv_unamortized);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object order = list.getAdapter().getItem(i);
            // A null convertView makes the adapter build a fresh row for every position.
            View listed = list.getAdapter().getView(i, null, list);
            if (order != null && "T300".equals(field(order, "orderNo"))) {
                // The train's status comes from orderStatus "3". The flight was posted with no
                // orderStatus, and its expected text differs.
                assertEquals("已成交", ((TextView) listed.findViewById(R.id.tv_travelreservation_train_status)).getText().toString());
            } else if (order != null && "F100".equals(field(order, "orderNo"))) {
                assertEquals("已提交", ((TextView) listed.findViewById(R.id.tv_travelreservation_flight_status)).getText().toString());
            }
        }
        TravelOrderTrainDetailActivity train = openOrder(TravelOrderTrainDetailActivity.class, "T300");
        ListView tickets = (ListView) train.findViewById(R.id.lv_travel_detail_ticket);
        TestBackend.idleUntil(() -> tickets.getAdapter().getCount() == 1);
        View row = tickets.getAdapter().getView(0, null, tickets);
        // The ticket number goes through the format resource, filled with orderTicketId E300.
        assertEquals(train.getString(R.string.label_ticket_numbe_fromat, "E300"), ((TextView) row.findViewById(R.id.tv_train_ticketno)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_train_amount)).getText().toString().contains("550.0"));
        assertEquals("已出票", ((TextView) row.findViewById(R.id.tv_train_status)).getText().toString());
        // The title joins the train name G101 and the seat name with a space.
        assertEquals("G101 Second class", ((TextView) row.findViewById(R.id.tv_detail_title)).getText().toString());
        train.findViewById(R.id.lay_travel_query_detail_amount).performClick();
        TrainAmountDetailActivity amounts = Robolectric.buildActivity(TrainAmountDetailActivity.class, TestBackend.nextStarted()).setup().get();
        View price = amounts.findViewById(R.id.tv_edu_order_price);
        // The price label is the first child of the price view's parent, and the row that holds
        // both must be visible.
        assertEquals(train.getString(R.string.lable_price), ((TextView) ((ViewGroup) price.getParent()).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, ((View) price.getParent().getParent()).getVisibility());
    }

    @Test
    public void hotelOrderIsRatedAndTheRatingShows() throws Exception {
        TravelOrderHotelDetailActivity hotel = openOrder(TravelOrderHotelDetailActivity.class, "H200");
        View rate = hotel.findViewById(R.id.tv_tmc_rating);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        Intent rating = TestBackend.nextStarted();
        // The same rating intent is kept so that a second screen can be built from it after
        // submitting.
        TmcRatingActivity first = Robolectric.buildActivity(TmcRatingActivity.class, rating).setup().get();
        android.widget.LinearLayout bars = (android.widget.LinearLayout) first.findViewById(R.id.ll_rating_bar);
        // Three rating bars show once the screen has loaded. Only the first is set, to 4.
        TestBackend.idleUntil(() -> bars.getChildCount() == 3);
        ((ScaleRatingBar) bars.getChildAt(0).findViewById(R.id.scale_rating_bar)).setRating(4);
        first.findViewById(R.id.tv_rating_submit).performClick();
        // Finishing the rating screen is taken as proof that the submit completed.
        TestBackend.idleUntil(first::isFinishing);

        // A new screen on the same intent loads the saved rating from the backend.
        TmcRatingActivity again = Robolectric.buildActivity(TmcRatingActivity.class, rating).setup().get();
        android.widget.LinearLayout shown = (android.widget.LinearLayout) again.findViewById(R.id.ll_rating_bar);
        TestBackend.idleUntil(() -> shown.getChildCount() == 3);
        assertEquals(4f, (Float) field(shown.getChildAt(0).findViewById(R.id.scale_rating_bar), "rating"), 0.01);
        // A rated order shows the score 40.0 and hides submit, so it cannot be rated again.
        assertEquals("40.0", ((TextView) again.findViewById(R.id.tv_rating_count)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.tv_rating_submit).getVisibility());
    }

    @Test
    public void multiLegFlightShowsItsFirstDepartureAndLastArrivalCity() throws Exception {
        // The token from @Before is local to that method, so the member logs in again here.
        String token = server.call("POST", "users/login", "{\"mobile\":\"13800000082\",\"password\":\"secret2\"}", null)
                .getAsJsonObject("data").get("token").getAsString();
        // The activity's orderId field holds the same approval number, so F400 joins the existing
        // list.
        server.call("POST", "ctrip/orders", "[{\"approvalOrderNo\":\"" + field(orders, "orderId") + "\",\"orderType\":2,"
                + "\"orderNo\":\"F400\",\"amount\":900,\"flightWay\":\"3\",\"flightDtos\":["
                + "{\"sequence\":0,\"departCityName\":\"Beijing\",\"arriveCityName\":\"Xian\"},"
                + "{\"sequence\":1,\"departCityName\":\"Xian\",\"arriveCityName\":\"Shanghai\"}]}]", token);
        // onRefresh reloads the list, and the wait ends when four orders are present.
        orders.onRefresh();
        ListView list = (ListView) orders.findViewById(R.id.lv_unamortized);
        TestBackend.idleUntil(() -> ((android.widget.Adapter) field(orders, "orderAdapter")).getCount() == 4);
        // If F400 is never found, row stays null and the assertions fail with a
        // NullPointerException.
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object order = list.getAdapter().getItem(i);
            if (order != null && "F400".equals(field(order, "orderNo"))) {
                row = list.getAdapter().getView(i, null, list);
            }
        }
        assertEquals("Beijing", ((TextView) row.findViewById(R.id.tv_flight_formcity)).getText().toString());
        assertEquals("Shanghai", ((TextView) row.findViewById(R.id.tv_flight_tocity)).getText().toString());
    }

    /**
     * Searches the runtime class first and then each superclass, and returns the first declared
     * field with that name, so a subclass field hides a parent field of the same name. It returns
     * null when no class declares the name, and wraps IllegalAccessException in
     * IllegalStateException.
     */
    static Object field(Object o, String name) {
        try {
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return f.get(o);
                    }
                }
            }
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
