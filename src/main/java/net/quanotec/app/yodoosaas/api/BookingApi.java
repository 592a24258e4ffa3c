/*
 * Builds each booking, token, order, ticket and city request as a path with query parameters or a
 * body, and hands it to ApiClient.send together with the response type and the caller's callback.
 * getInstance applies ApiClient's settings and returns a new object each call. The only state is
 * the context, passed along with every request. The get and post helpers fix the HTTP method, and
 * DELETE is sent directly.
 */
package net.quanotec.app.yodoosaas.api;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.api.HttpRequest.HttpMethod;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.entity.CityList;
import net.quanotec.app.yodoosaas.entity.CtripOrderState;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.InternationalCity;
import net.quanotec.app.yodoosaas.entity.SaveCtripOrderInfo;
import net.quanotec.app.yodoosaas.entity.TicketBean;
import net.quanotec.app.yodoosaas.entity.TmcOrderDto;
import net.quanotec.app.yodoosaas.entity.TravelBookDetail;
import net.quanotec.app.yodoosaas.entity.TripBookingList;

/** Booking requests, Ctrip/TMC tokens, orders, tickets and cities, sent through HttpRequest like ApiClient's. */
public class BookingApi {

    private Context context;

    private BookingApi(Context context) {
        this.context = context;
    }

    public static BookingApi getInstance(Context context) {
        // Settings are applied again on every call, before the instance is made, so no cached
        // instance can outlive them.
        ApiClient.applySettings(context);
        return new BookingApi(context);
    }

    private <T> void get(String url, Type type, ResultCallback<T> callback) {
        // GET carries no body, hence null.
        ApiClient.send(context, HttpMethod.GET, url, null, type, callback);
    }

    private <T> void post(String url, Object body, Type type, ResultCallback<T> callback) {
        ApiClient.send(context, HttpMethod.POST, url, body, type, callback);
    }

    // ---- booking requests ----

    public void getBookDetail(String uuid, ResultCallback<TravelBookDetail> callback) {
        get("bookings/" + ApiClient.encode(uuid), TravelBookDetail.class, callback);
    }

    public void saveBook(TravelBookDetail detail, ResultCallback<String> callback) {
        // The whole detail object is posted as the body, and the reply is read as a plain String.
        post("bookings", detail, String.class, callback);
    }

    public void deleteBook(String uuid, ResultCallback<String> callback) {
        // There is no DELETE helper, so send is called with the method spelled out.
        ApiClient.send(context, HttpMethod.DELETE, "bookings/" + ApiClient.encode(uuid), null, String.class, callback);
    }

    /** Booking requests still waiting to be booked; tbType 1 train, 2 flight, 3 hotel, else all. */
    public void loadBookings(int page, int pageSize, long lastUpdatedOn, int tbType,
                             ResultCallback<List<TripBookingList>> callback) {
        get(ApiClient.query("bookings/pending", "page", page, "pageSize", pageSize, "lastUpdatedOn", lastUpdatedOn,
                "tbType", tbType), ApiClient.listOf(TripBookingList.class), callback);
    }

    /**
     * Unlike loadBookings, this pages by status and lastUpdateTime on "bookings" instead of page
     * number and lastUpdatedOn on "bookings/pending".
     */
    public void queryTripBookings(int status, int pageSize, long lastUpdateTime, int tbType,
                                  ResultCallback<List<TripBookingList>> callback) {
        get(ApiClient.query("bookings", "status", status, "pageSize", pageSize, "lastUpdateTime", lastUpdateTime,
                "tbType", tbType), ApiClient.listOf(TripBookingList.class), callback);
    }

    // ---- Ctrip / TMC sign-on tokens ----

    public void getCtripToken(ResultCallback<CtripToken> callback) {
        get("ctrip/token", CtripToken.class, callback);
    }

    /**
     * Same path as the no-argument overload, narrowed by bookingId.
     */
    public void getCtripToken(String bookingId, ResultCallback<CtripToken> callback) {
        get(ApiClient.query("ctrip/token", "bookingId", bookingId), CtripToken.class, callback);
    }

    /**
     * Asks for the token by travel book id, with hotelFlag and mode passed through unchanged.
     */
    public void getCtripToken(int travelBookId, int hotelFlag, int mode, ResultCallback<CtripToken> callback) {
        get(ApiClient.query("ctrip/token", "travelBookId", travelBookId, "hotelFlag", hotelFlag, "mode", mode),
                CtripToken.class, callback);
    }

    /**
     * getBookingToken and requestBookingToken share the "ctrip/booking-token" path. Only this one
     * adds bookingId.
     */
    public void getBookingToken(String bookingId, ResultCallback<CtripToken> callback) {
        get(ApiClient.query("ctrip/booking-token", "bookingId", bookingId), CtripToken.class, callback);
    }

    public void requestBookingToken(ResultCallback<CtripToken> callback) {
        get("ctrip/booking-token", CtripToken.class, callback);
    }

    public void getOrderToken(ResultCallback<CtripToken> callback) {
        get("ctrip/order-token", CtripToken.class, callback);
    }

    /**
     * Takes the same parameters as getCtripToken(int, int, int) but uses the order-token path.
     */
    public void requestOrderToken(int travelBookId, int hotelFlag, int mode, ResultCallback<CtripToken> callback) {
        get(ApiClient.query("ctrip/order-token", "travelBookId", travelBookId, "hotelFlag", hotelFlag, "mode", mode),
                CtripToken.class, callback);
    }

    // ---- Ctrip orders ----

    public void getOrderStates(ArrayList<String> orderIds, ResultCallback<List<CtripOrderState>> callback) {
        // The id list is wrapped in a body under the key "orderIds", not posted bare.
        post("ctrip/orders/states", ApiClient.body("orderIds", orderIds), ApiClient.listOf(CtripOrderState.class),
                callback);
    }

    public void saveOrders(List<SaveCtripOrderInfo> orders, ResultCallback<List<ExpensesList>> callback) {
        // Unlike getOrderStates, the list itself is the body.
        post("ctrip/orders", orders, ApiClient.listOf(ExpensesList.class), callback);
    }

    // ---- TMC orders ----

    public void queryTmcOrders(int travelFlag, int orderStatus, int payType, int timeRange, int page, int pageSize,
                               ResultCallback<List<TmcOrderDto>> callback) {
        get(ApiClient.query("tmc-orders/mine", "travelFlag", travelFlag, "orderStatus", orderStatus,
                "payType", payType, "timeRange", timeRange, "page", page, "pageSize", pageSize),
                ApiClient.listOf(TmcOrderDto.class), callback);
    }

    /** TMC orders booked for one travel application (its order number), of one type (travelFlag 1 train, 2 flight, 3 hotel, 0 all). */
    public void getOrderList(String approvalOrderNo, int travelFlag, int page, int pageSize, ResultCallback<List<TmcOrderDto>> callback) {
        get(ApiClient.query("tmc-orders", "approvalOrderNo", approvalOrderNo, "travelFlag", travelFlag, "page", page, "pageSize", pageSize),
                ApiClient.listOf(TmcOrderDto.class), callback);
    }

    /** The order as JSON text; the screen parses it into its flight, hotel or train form. */
    public void getOrderDetail(int id, String orderNo, int orderType, ResultCallback<String> callback) {
        get(ApiClient.query("tmc-orders/" + id, "orderNo", orderNo, "orderType", orderType), String.class, callback);
    }

    /** Expense records made from the chosen TMC orders (ids comma-separated). */
    public void queryExpensesList(String orderIds, ResultCallback<List<ExpensesList>> callback) {
        // The comma-separated string goes as is inside the body under "orderIds". It isn't split
        // here.
        post("tmc-orders/expenses", ApiClient.body("orderIds", orderIds), ApiClient.listOf(ExpensesList.class),
                callback);
    }

    // ---- tickets ----

    public void getTicketDetail(int ticketId, ResultCallback<TicketBean> callback) {
        get("tickets/flight/" + ticketId, TicketBean.class, callback);
    }

    /**
     * Flight, hotel and train tickets differ only in the path segment. All three are read as
     * TicketBean.
     */
    public void getHotelTicket(int ticketId, ResultCallback<TicketBean> callback) {
        get("tickets/hotel/" + ticketId, TicketBean.class, callback);
    }

    public void getTrainTicket(int ticketId, ResultCallback<TicketBean> callback) {
        get("tickets/train/" + ticketId, TicketBean.class, callback);
    }

    // ---- cities ----

    public void getCityList(ResultCallback<List<CityList>> callback) {
        get("cities/domestic", ApiClient.listOf(CityList.class), callback);
    }

    /**
     * All four filters go as query parameters. The type number is passed through unchanged.
     */
    public void getInternationalCities(String groupName, int type, String name, String pinyin,
                                       ResultCallback<List<InternationalCity>> callback) {
        get(ApiClient.query("cities/international", "groupName", groupName, "type", type, "name", name,
                "pinyin", pinyin), ApiClient.listOf(InternationalCity.class), callback);
    }
}
