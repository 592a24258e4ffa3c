/*
 * Holds static helpers for the travel booking screens. Screen code uses it to format amounts and
 * dates, to show or hide booking layouts by status, to open the train, flight or hotel booking
 * screen, and to open the browser screen after fetching a booking token. Common cities and
 * currencies are kept as JSON in one private preferences file, and reads and writes of the city
 * list are synchronized on the class. Order entities are converted between classes by serializing
 * to a Gson tree and reading it back as the other class, which matches fields by name.
 */
package net.quanotec.app.yodoosaas.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.activity.CtripBrowserActivity;
import net.quanotec.app.yodoosaas.activity.FlightBookingActivity;
import net.quanotec.app.yodoosaas.activity.HotelBookingActivity;
import net.quanotec.app.yodoosaas.activity.TrainBookingActivity;
import net.quanotec.app.yodoosaas.api.BookingApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.entity.BaseTravelOrder;
import net.quanotec.app.yodoosaas.entity.BillBook;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.entity.CtripToken;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.FlightOrder;
import net.quanotec.app.yodoosaas.entity.FlightOrderInfoEntity;
import net.quanotec.app.yodoosaas.entity.HotelOrder;
import net.quanotec.app.yodoosaas.entity.HotelOrderInfoEntity;
import net.quanotec.app.yodoosaas.entity.SaveCtripOrderInfo;
import net.quanotec.app.yodoosaas.entity.TrainOrder;
import net.quanotec.app.yodoosaas.entity.TrainOrderInfoEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Travel booking helpers: booking screens by type (1 train, 2 flight, 3 hotel), Ctrip order
 * conversion (order types 1 flight, 2 hotel, 3 train), common cities, dates and amounts.
 */
public class BookingUtils {

    /**
     * The preferences file shared by the common-city and currency lists.
     */
    private static final String PREFS_NAME = "booking";
    private static final String KEY_COMMON_CITIES = "common_cities";
    private static final String KEY_CURRENCIES = "currencies";
    /**
     * The longest common-city list kept; entries past it are dropped from the end.
     */
    private static final int MAX_COMMON_CITIES = 9;

    private static final int BOOK_TRAIN = 1;
    private static final int BOOK_FLIGHT = 2;
    private static final int BOOK_HOTEL = 3;

    private static final int ORDER_FLIGHT = 1;
    private static final int ORDER_HOTEL = 2;
    private static final int ORDER_TRAIN = 3;

    /**
     * One Gson instance shared by all methods; Gson can be used from several threads.
     */
    private static final Gson GSON = new Gson();

    // ---- amounts and dates

    public static String formatAmount(double amount) {
        // Always two decimals and no grouping, so 1234.5 becomes 1234.50. DecimalFormat rounds
        // half-even, so 0.125 becomes 0.12, and the decimal separator follows the default locale.
        return new DecimalFormat("0.00").format(amount);
    }

    public static String formatPrice(double price) {
        return formatAmount(price);
    }

    public static boolean isBeforeNow(Date date) {
        return date != null && date.getTime() < System.currentTimeMillis();
    }

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static long getTimeBefore(int months) {
        Calendar calendar = Calendar.getInstance();
        // Calendar clamps the day of the month, so going back a month from the 31st can land on
        // the 30th or earlier.
        calendar.add(Calendar.MONTH, -months);
        return calendar.getTimeInMillis();
    }

    /**
     * The date the given number of months ago, as yyyy-MM-dd.
     */
    public static String getMonthsAgo(int months) {
        // Locale.US keeps the digits ASCII whatever the phone's language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(getTimeBefore(months)));
    }

    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getPaymentMethodName(Context context, String paymentMethod) {
        // Codes are compared ignoring case. Any code not listed here, null included, is returned
        // as given.
        if ("ACCNT".equalsIgnoreCase(paymentMethod)) {
            return context.getString(R.string.lable_company_pay);
        }
        if ("CCARD".equalsIgnoreCase(paymentMethod) || "CASH".equalsIgnoreCase(paymentMethod)
                || "PERSONAL".equalsIgnoreCase(paymentMethod)) {
            return context.getString(R.string.lable_person_pay);
        }
        return paymentMethod;
    }

    // ---- booking screens

    /**
     * New bookings (-1) show the add bar, saved ones (0) the delete bar; submitted ones (1, 2, 3)
     * are read-only with the success banner and folded details, and approved ones (2) can go on
     * to book.
     */
    public static void setupViewsByStatus(int status, LinearLayout successLayout, LinearLayout addBottomLayout,
                                          LinearLayout deleteBottomLayout, LinearLayout gotoLayout,
                                          LinearLayout personInfoLayout, TextView foldView,
                                          LinearLayout chooseInfoLayout) {
        // For -1, only the add bar and choose panel show. For 0, or any status other than -1, 1, 2
        // and 3, the delete bar and choose panel show. For 1 and 3, the banner and fold view show,
        // and 2 also shows the go-to-book bar.
        boolean readOnly = status == 1 || status == 2 || status == 3;
        addBottomLayout.setVisibility(status == -1 ? View.VISIBLE : View.GONE);
        deleteBottomLayout.setVisibility(!readOnly && status != -1 ? View.VISIBLE : View.GONE);
        successLayout.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        gotoLayout.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        personInfoLayout.setVisibility(View.VISIBLE);
        foldView.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        // The fold label is reset on every call, whatever it showed before.
        foldView.setText(R.string.lable_spread);
        chooseInfoLayout.setVisibility(readOnly ? View.GONE : View.VISIBLE);
    }

    public static void setupLayoutsByStatus(int status, LinearLayout successLayout, LinearLayout addBottomLayout,
                                            LinearLayout deleteBottomLayout, LinearLayout gotoLayout,
                                            LinearLayout personInfoLayout, TextView foldView,
                                            LinearLayout chooseInfoLayout) {
        setupViewsByStatus(status, successLayout, addBottomLayout, deleteBottomLayout, gotoLayout,
                personInfoLayout, foldView, chooseInfoLayout);
    }

    public static void openBooking(Context context, int tbType, String id, int status) {
        Class<?> target;
        if (tbType == BOOK_TRAIN) {
            target = TrainBookingActivity.class;
        } else if (tbType == BOOK_FLIGHT) {
            target = FlightBookingActivity.class;
        } else if (tbType == BOOK_HOTEL) {
            target = HotelBookingActivity.class;
        } else {
            // An unknown type opens nothing and reports nothing.
            return;
        }
        Intent intent = new Intent(context, target);
        intent.putExtra("uuid", id);
        intent.putExtra("status", status);
        // A context that is not an Activity needs a new task to start a screen.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openReserveDetail(Context context, int tbType, String id, int status) {
        openBooking(context, tbType, id, status);
    }

    public static void openTravelBook(Context context, int tbType, String id, int status) {
        openBooking(context, tbType, id, status);
    }

    /**
     * An approved booking whose token has no approval number first asks for a booking token
     * (which carries it); the Ctrip site then opens on initPage.
     */
    public static void openCtrip(final Activity activity, final CtripToken token, final String initPage,
                                 BookingApi api) {
        // The token request is made on every call. Each callback opens the browser once, so the
        // browser opens whether the request succeeds or fails.
        api.requestBookingToken(new HttpRequest.ResultCallback<CtripToken>() {
            @Override
            public void onSuccess2(CtripToken approvedToken) {
                // A null token in a successful answer falls back to the token passed in.
                openBrowser(activity, approvedToken != null ? approvedToken : token, initPage);
            }

            @Override
            public void onError2(int errorCode, String errorMsg) {
                // On error the passed-in token is used unchanged, and the error code and message
                // are dropped.
                openBrowser(activity, token, initPage);
            }
        });
    }

    public static void openCtripWithApproval(Activity activity, CtripToken token, String initPage, BookingApi api) {
        openCtrip(activity, token, initPage, api);
    }

    private static void openBrowser(Activity activity, CtripToken token, String initPage) {
        Intent intent = new Intent(activity, CtripBrowserActivity.class);
        // Putting the token as an extra requires CtripToken to be Parcelable or Serializable.
        intent.putExtra("CtripToken", token);
        intent.putExtra("InitPage", initPage);
        activity.startActivity(intent);
    }

    // ---- currencies and common cities (stored on the device)

    /**
     * The currencies kept on the device, or null when none are stored.
     */
    public static List<Currency> getCurrencies(Context context) {
        // Read through the application context, so the same file is used whatever context is
        // passed.
        String json = prefs(context).getString(KEY_CURRENCIES, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<Currency> currencies = GSON.fromJson(json, new TypeToken<List<Currency>>() {
        }.getType());
        // A missing value, an empty string or an empty list all give null, so callers test for
        // null rather than for emptiness.
        return currencies == null || currencies.isEmpty() ? null : currencies;
    }

    /**
     * Never returns null: missing data gives a new empty list. It is synchronized with add and
     * clear, so a read cannot interleave with an update.
     */
    public static synchronized List<CitySortModel> getCommonCities(Context context) {
        String json = prefs(context).getString(KEY_COMMON_CITIES, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<CitySortModel> cities = GSON.fromJson(json, new TypeToken<List<CitySortModel>>() {
        }.getType());
        return cities == null ? new ArrayList<CitySortModel>() : cities;
    }

    /**
     * Puts the city first in the common cities (dropping an earlier entry with the same code and
     * the oldest beyond nine) and returns it marked as common.
     */
    public static synchronized CitySortModel addCommonCity(Context context, CitySortModel city) {
        List<CitySortModel> cities = getCommonCities(context);
        // Walks backwards, so removing an index does not skip the next entry. Every entry with the
        // same code is removed, duplicates included.
        for (int i = cities.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(cities.get(i).getCode(), city.getCode())) {
                cities.remove(i);
            }
        }
        // The passed object itself is marked and stored, and that same object is returned.
        city.setCommonCity(true);
        cities.add(0, city);
        // Nine stored cities plus a new one make ten, and the last, oldest one is dropped.
        // Re-adding a stored city only moves it to the front.
        while (cities.size() > MAX_COMMON_CITIES) {
            cities.remove(cities.size() - 1);
        }
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // getCommonCities already sees the change.
        prefs(context).edit().putString(KEY_COMMON_CITIES, GSON.toJson(cities)).apply();
        return city;
    }

    public static synchronized void clearCommonCities(Context context) {
        prefs(context).edit().remove(KEY_COMMON_CITIES).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- Ctrip orders

    /**
     * 1 for a business (public) order, 0 for a private one, read from the order's fee type.
     */
    public static int getOrderCategory(Context context, FlightOrderInfoEntity flightOrder,
                                       HotelOrderInfoEntity hotelOrder, TrainOrderInfoEntity trainOrder) {
        // Uses the first non-null of the flight, hotel and train orders, in that order. When all
        // three are null, the result is -1.
        Object order = flightOrder != null ? flightOrder : hotelOrder != null ? hotelOrder : trainOrder;
        if (order == null) {
            return -1;
        }
        // The fee type is searched for at any depth of the order's JSON form, matching the key
        // without regard to case.
        String feeType = findString(GSON.toJsonTree(order), "FeeType");
        // OWN or PRIVATE makes the order private. Any other value, or no fee type at all, counts
        // as business.
        if ("OWN".equalsIgnoreCase(feeType) || "PRIVATE".equalsIgnoreCase(feeType)) {
            return 0;
        }
        return 1;
    }

    /**
     * Searches depth-first in field order: a primitive under a matching key wins, and otherwise
     * nested objects are searched, so {"Detail":{"feetype":"OWN"}} gives OWN. Arrays are not
     * entered, and Gson leaves null fields out of its trees by default.
     */
    private static String findString(JsonElement element, String key) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (entry.getKey().equalsIgnoreCase(key) && value.isJsonPrimitive()) {
                return value.getAsString();
            }
            String nested = findString(value, key);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    public static FlightOrder toFlightOrder(FlightOrderInfoEntity entity) {
        // Copies by serializing to a JSON tree and reading it as the target class, so only fields
        // with matching JSON names carry over. The entity must not be null.
        FlightOrder order = GSON.fromJson(GSON.toJsonTree(entity), FlightOrder.class);
        // Set after the copy, so this order type replaces any copied type field.
        order.type = ORDER_FLIGHT;
        return order;
    }

    public static HotelOrder toHotelOrder(HotelOrderInfoEntity entity) {
        HotelOrder order = GSON.fromJson(GSON.toJsonTree(entity), HotelOrder.class);
        order.type = ORDER_HOTEL;
        return order;
    }

    public static TrainOrder toTrainOrder(TrainOrderInfoEntity entity) {
        TrainOrder order = GSON.fromJson(GSON.toJsonTree(entity), TrainOrder.class);
        order.type = ORDER_TRAIN;
        return order;
    }

    /**
     * The order's fields as the booking record saved with it (fields matched by name).
     */
    public static BillBook toBillBookDTO(Context context, BaseTravelOrder order, SaveCtripOrderInfo info) {
        // getAsJsonObject needs a non-null order. The BillBook receives only the fields whose
        // names match the order's.
        JsonObject json = GSON.toJsonTree(order).getAsJsonObject();
        return GSON.fromJson(json, BillBook.class);
    }
}
