/*
 * Wraps the server's bill, approval, colleague, dictionary, address, supplier and TMC score
 * endpoints as one method per request. Each method builds a relative path, plus a query or body
 * where needed, and hands it to ApiClient.send with the HTTP verb and the type the reply should be
 * read as. The private get, post, put and delete helpers fix the verb and share the Context given
 * to getInstance, and the bill helper builds the per-bill path used by getBillDetail, update,
 * delete and withdraw. Replies arrive through the caller's ResultCallback: acknowledgements are
 * read as String and collections through ApiClient.listOf. Only getBillDetail(int, String, ...)
 * picks its reply type at run time, from the callback's class via BILL_DETAIL_TYPES.
 */
package net.quanotec.app.yodoosaas.api;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.activity.AdvanceRepaymentBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.AdvanceRepaymentDetailActivity;
import net.quanotec.app.yodoosaas.activity.CashAdvanceBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.ChooseCashAdvanceBillActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesApplicationBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesApplicationDetailActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesClaimDetailActivity;
import net.quanotec.app.yodoosaas.activity.ExpensesActivity;
import net.quanotec.app.yodoosaas.activity.TravelApplicationBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.TravelApplicationDetailActivity;
import net.quanotec.app.yodoosaas.activity.TravelExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.TravelExpensesClaimDetailActivity;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest.HttpMethod;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResultCallback;
import net.quanotec.app.yodoosaas.controller.ApprovalController.ApprovalStatus;
import net.quanotec.app.yodoosaas.entity.AdvanceRepaymentBill;
import net.quanotec.app.yodoosaas.entity.ApprovalMethod;
import net.quanotec.app.yodoosaas.entity.ApprovalNode;
import net.quanotec.app.yodoosaas.entity.CRECTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.CashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CountryAreaCode;
import net.quanotec.app.yodoosaas.entity.DailyExpenseClaimBill;
import net.quanotec.app.yodoosaas.entity.DailyExpensesApplicationBill;
import net.quanotec.app.yodoosaas.entity.DepartmentProject;
import net.quanotec.app.yodoosaas.entity.ExpenseProject;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;
import net.quanotec.app.yodoosaas.entity.PostDepartment;
import net.quanotec.app.yodoosaas.entity.RelationCashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.RelationDailyExpensesApplicationBill;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.SaveAdvanceRepaymentBillDetail;
import net.quanotec.app.yodoosaas.entity.SaveCashAdvanceBillDetail;
import net.quanotec.app.yodoosaas.entity.SaveDailyExpensesApplicationBillDetail;
import net.quanotec.app.yodoosaas.entity.SaveDailyExpensesClaimBillDetail;
import net.quanotec.app.yodoosaas.entity.SaveTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.entity.SaveTravelExpensesClaimBillDetail;
import net.quanotec.app.yodoosaas.entity.ServerAddress;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.entity.SubmitedAdvanceRepaymentBillDetail;
import net.quanotec.app.yodoosaas.entity.SubmitedDailyExpensesApplicationBillDetail;
import net.quanotec.app.yodoosaas.entity.SubmitedDailyExpensesClaimBillDetail;
import net.quanotec.app.yodoosaas.entity.SubmitedTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.entity.SubmitedTravelExpensesClaimBillDetail;
import net.quanotec.app.yodoosaas.entity.Supplier;
import net.quanotec.app.yodoosaas.entity.TmcScoreItem;
import net.quanotec.app.yodoosaas.entity.TravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.TravelExpenseClaimBill;
import net.quanotec.app.yodoosaas.entity.TravelReserve;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.UserColleague;
import net.quanotec.app.yodoosaas.entity.UserFlowList;

/** Bill, approval, address, supplier and dictionary calls, sent through HttpRequest like ApiClient's. */
public class BillApi {

    /** The bill screens and the form each reads one bill as: edit forms Save*, detail screens Submited*. */
    private static final Map<Class<?>, Type> BILL_DETAIL_TYPES = new HashMap<Class<?>, Type>();

    static {
        // Keys are matched against the callback's runtime class and its superclasses, so an entry
        // is found only when the screen object itself, or a subclass of it, is passed as the
        // callback; the six create screens map to Save* forms and the five detail screens to
        // Submited* forms.
        BILL_DETAIL_TYPES.put(CashAdvanceBillCreateActivity.class, SaveCashAdvanceBillDetail.class);
        BILL_DETAIL_TYPES.put(AdvanceRepaymentBillCreateActivity.class, SaveAdvanceRepaymentBillDetail.class);
        BILL_DETAIL_TYPES.put(DailyExpensesClaimBillCreateActivity.class, SaveDailyExpensesClaimBillDetail.class);
        BILL_DETAIL_TYPES.put(DailyExpensesApplicationBillCreateActivity.class, SaveDailyExpensesApplicationBillDetail.class);
        BILL_DETAIL_TYPES.put(TravelExpensesClaimBillCreateActivity.class, SaveTravelExpensesClaimBillDetail.class);
        BILL_DETAIL_TYPES.put(TravelApplicationBillCreateActivity.class, SaveTravelApplicationBillDetail.class);
        BILL_DETAIL_TYPES.put(AdvanceRepaymentDetailActivity.class, SubmitedAdvanceRepaymentBillDetail.class);
        BILL_DETAIL_TYPES.put(DailyExpensesClaimDetailActivity.class, SubmitedDailyExpensesClaimBillDetail.class);
        BILL_DETAIL_TYPES.put(DailyExpensesApplicationDetailActivity.class, SubmitedDailyExpensesApplicationBillDetail.class);
        BILL_DETAIL_TYPES.put(TravelExpensesClaimDetailActivity.class, SubmitedTravelExpensesClaimBillDetail.class);
        BILL_DETAIL_TYPES.put(TravelApplicationDetailActivity.class, SubmitedTravelApplicationBillDetail.class);
    }

    /**
     * Held for the instance's lifetime and passed to every ApiClient.send call; whatever Context
     * getInstance received is kept as given.
     */
    private Context context;

    private BillApi(Context context) {
        this.context = context;
    }

    /**
     * Runs ApiClient.applySettings on the given context every time and then returns a fresh
     * BillApi; instances share no state, so a caller may create one per request.
     */
    public static BillApi getInstance(Context context) {
        ApiClient.applySettings(context);
        return new BillApi(context);
    }

    /**
     * Alias of getInstance with exactly the same effect.
     */
    public static BillApi from(Context context) {
        return getInstance(context);
    }

    /**
     * Walks from the callback's own class up through each superclass until one is a key of
     * BILL_DETAIL_TYPES; e.g. a subclass of TravelApplicationDetailActivity misses on its own
     * class, then hits on the parent and yields SubmitedTravelApplicationBillDetail. A null
     * callback, or a class with no mapped ancestor such as an anonymous callback class whose
     * superclass is Object, falls through to String.class.
     */
    private static Type billDetailType(Object callback) {
        for (Class<?> c = callback == null ? null : callback.getClass(); c != null; c = c.getSuperclass()) {
            Type type = BILL_DETAIL_TYPES.get(c);
            if (type != null) {
                return type;
            }
        }
        return String.class;
    }

    /**
     * Builds the shared per-bill path; billType 3 with uuid u gives "bills/3/" followed by
     * ApiClient.encode(u). The type is written as a number, unlike the named collection paths the
     * create calls post to.
     */
    private static String bill(int billType, String uuid) {
        return "bills/" + billType + "/" + ApiClient.encode(uuid);
    }

    /**
     * GET with no body; the reply is read as the given type.
     */
    private <T> void get(String url, Type type, ResultCallback<T> callback) {
        ApiClient.send(context, HttpMethod.GET, url, null, type, callback);
    }

    private <T> void post(String url, Object body, Type type, ResultCallback<T> callback) {
        ApiClient.send(context, HttpMethod.POST, url, body, type, callback);
    }

    private <T> void put(String url, Object body, Type type, ResultCallback<T> callback) {
        ApiClient.send(context, HttpMethod.PUT, url, body, type, callback);
    }

    /**
     * DELETE never takes a body and always reads the reply as String, whatever the callback's
     * declared type.
     */
    private <T> void delete(String url, ResultCallback<T> callback) {
        ApiClient.send(context, HttpMethod.DELETE, url, null, String.class, callback);
    }

    // ---- bills ----

    public void getBillDetail(int billType, String uuid, ResultCallback callback) {
        get(bill(billType, uuid), billDetailType(callback), callback);
    }

    /**
     * Unlike the overload above, takes no bill type and always reads the travel-application path,
     * parsing the reply as the editable SaveTravelApplicationBillDetail form.
     */
    public void getBillDetail(String billId, ResultCallback<SaveTravelApplicationBillDetail> callback) {
        get("bills/travel-applications/" + ApiClient.encode(billId), SaveTravelApplicationBillDetail.class, callback);
    }

    /**
     * Same bill path plus /detail, read as the submitted view of the bill rather than the editable
     * form.
     */
    public void getTravelApplicationBill(String uuid, ResultCallback<SubmitedTravelApplicationBillDetail> callback) {
        get("bills/travel-applications/" + ApiClient.encode(uuid) + "/detail",
                SubmitedTravelApplicationBillDetail.class, callback);
    }

    /**
     * Creates a new bill with POST to the kind-specific collection; which overload runs is decided
     * at compile time from the bill argument's declared type, and the server's reply is handed
     * over as text.
     */
    public void saveBill(CashAdvanceBill bill, ResultCallback<String> callback) {
        post("bills/cash-advances", bill, String.class, callback);
    }

    public void saveBill(TravelApplicationBill bill, ResultCallback<String> callback) {
        post("bills/travel-applications", bill, String.class, callback);
    }

    /**
     * Overwrites an existing bill with PUT on the per-bill path; billType is used as given and is
     * not checked against the body's class.
     */
    public void updateBill(int billType, String uuid, CashAdvanceBill bill, ResultCallback<String> callback) {
        put(bill(billType, uuid), bill, String.class, callback);
    }

    public void updateBill(int billType, String uuid, TravelApplicationBill bill, ResultCallback<String> callback) {
        put(bill(billType, uuid), bill, String.class, callback);
    }

    public void createDailyExpensesApplicationBill(DailyExpensesApplicationBill bill, ResultCallback<String> callback) {
        post("bills/daily-applications", bill, String.class, callback);
    }

    public void updateDailyExpensesApplicationBill(int billType, String uuid, DailyExpensesApplicationBill bill,
                                                   ResultCallback<String> callback) {
        put(bill(billType, uuid), bill, String.class, callback);
    }

    public void saveClaimBill(DailyExpenseClaimBill bill, ResultCallback<String> callback) {
        post("bills/daily-claims", bill, String.class, callback);
    }

    /** Saves an existing claim again, by its type and uuid. */
    public void saveClaimBill(int billType, String uuid, DailyExpenseClaimBill bill,
                              ResultCallback<String> callback) {
        put(bill(billType, uuid), bill, String.class, callback);
    }

    /**
     * Travel claims are created in their own collection, while the int-typed overloads and
     * updateClaimBill PUT to the shared per-bill path instead.
     */
    public void saveClaimBill(TravelExpenseClaimBill bill, ResultCallback<String> callback) {
        post("bills/travel-claims", bill, String.class, callback);
    }

    public void updateClaimBill(int billType, String uuid, TravelExpenseClaimBill bill, ResultCallback<String> callback) {
        put(bill(billType, uuid), bill, String.class, callback);
    }

    public void saveAdvanceRepaymentBill(AdvanceRepaymentBill bill, ResultCallback<String> callback) {
        post("bills/advance-repayments", bill, String.class, callback);
    }

    public void updateAdvanceRepaymentBill(int billType, String uuid, AdvanceRepaymentBill bill,
                                           ResultCallback<String> callback) {
        put(bill(billType, uuid), bill, String.class, callback);
    }

    /**
     * Removes the bill at the same per-bill path that updates use; the reply is read as String.
     */
    public void deleteBill(int billType, String uuid, ResultCallback<String> callback) {
        delete(bill(billType, uuid), callback);
    }

    /**
     * PUT with a null body to the bill's /withdraw sub-path; billType and uuid pick the bill
     * exactly as for update and delete.
     */
    public void withdrawBill(int billType, String uuid, ResultCallback<String> callback) {
        put(bill(billType, uuid) + "/withdraw", null, String.class, callback);
    }

    /** The approval flows a travel application of these travellers can be submitted to. */
    public void submitBill(List<Integer> passengerUserIds, int travelType, ResultCallback<List<UserFlowList>> callback) {
        // ApiClient.body builds one body from alternating name and value arguments, here the
        // traveller ids and travel type, and the reply is read as a list of UserFlowList.
        post("bills/travel-applications/flows", ApiClient.body("passengerUserIds", passengerUserIds,
                "travelType", travelType), ApiClient.listOf(UserFlowList.class), callback);
    }

    /**
     * Reads the claim data of one travel application, with type and orderNo added as query
     * parameters by ApiClient.query.
     */
    public void loadTravelApplicationBill(int type, String uuid, String orderNo,
                                          ResultCallback<CRECTravelApplicationBill> callback) {
        get(ApiClient.query("bills/travel-applications/" + ApiClient.encode(uuid) + "/claim-data",
                "type", type, "orderNo", orderNo), CRECTravelApplicationBill.class, callback);
    }

    /**
     * A null status is forwarded as a null value for the status parameter, otherwise its getCode()
     * is sent; paging is by page number and page size.
     */
    public void getCashAdvanceBills(ChooseCashAdvanceBillActivity.BillStatus status, int page, int pageSize,
                                    ResultCallback<List<RelationCashAdvanceBill>> callback) {
        get(ApiClient.query("bills/cash-advances", "status", status == null ? null : status.getCode(),
                "page", page, "pageSize", pageSize), ApiClient.listOf(RelationCashAdvanceBill.class), callback);
    }

    public void getDailyApplicationBills(int page, int pageSize,
                                         ResultCallback<List<RelationDailyExpensesApplicationBill>> callback) {
        get(ApiClient.query("bills/daily-applications", "page", page, "pageSize", pageSize),
                ApiClient.listOf(RelationDailyExpensesApplicationBill.class), callback);
    }

    public void getTravelApplicationBills(int page, int pageSize,
                                          ResultCallback<List<RelationTravelApplicationBill>> callback) {
        get(ApiClient.query("bills/travel-applications", "page", page, "pageSize", pageSize),
                ApiClient.listOf(RelationTravelApplicationBill.class), callback);
    }

    /**
     * Paged by a lastUpdateTime value and a page size rather than a page number; the caller
     * chooses which time value to pass.
     */
    public void getTravelReserves(long lastUpdateTime, int pageSize, ResultCallback<List<TravelReserve>> callback) {
        get(ApiClient.query("travel-reserves", "lastUpdateTime", lastUpdateTime, "pageSize", pageSize),
                ApiClient.listOf(TravelReserve.class), callback);
    }

    /**
     * The numeric id is appended to the path directly, without ApiClient.encode.
     */
    public void getTravelBook(int travelBookId, ResultCallback<NewTravelBookDTO> callback) {
        get("travel-books/" + travelBookId, NewTravelBookDTO.class, callback);
    }

    /**
     * Combines an optional keyword, the status code (null when status is null), page size and the
     * lastUpdateTime value in one query.
     */
    public void getExpenses(String keyword, ExpensesActivity.CostStatus status, int pageSize, long lastUpdateTime,
                            ResultCallback<List<ExpensesList>> callback) {
        get(ApiClient.query("expenses", "keyword", keyword, "status", status == null ? null : status.getCode(),
                "pageSize", pageSize, "lastUpdateTime", lastUpdateTime), ApiClient.listOf(ExpensesList.class), callback);
    }

    // ---- approval ----

    /** Agrees (type 1) or refuses (type 2) the join requests of these colleagues. */
    public void approve(int type, List<Integer> userIds, ResultCallback<String> callback) {
        // type is sent exactly as given, so values other than 1 and 2 reach the server unchanged.
        post("colleague-requests/approvals", ApiClient.body("type", type, "userIds", userIds), String.class, callback);
    }

    /**
     * Acts on one approval task of a bill; action is sent as ApprovalStatus.getValue() or null,
     * while transferId and nextApproverId are primitive ints and so are always sent, meaning a
     * caller needing neither still passes some number.
     */
    public void approve(String billUuid, String taskId, ApprovalStatus action, String remark, int transferId,
                        int nextApproverId, ResultCallback<String> callback) {
        post("bills/" + ApiClient.encode(billUuid) + "/approvals", ApiClient.body("taskId", taskId,
                "action", action == null ? null : action.getValue(), "remark", remark, "transferId", transferId,
                "nextApproverId", nextApproverId), String.class, callback);
    }

    /**
     * Lists colleague requests from the same resource whose approvals approve(int, ...) posts to.
     */
    public void fetchColleagues(ResultCallback<List<UserColleague>> callback) {
        get("colleague-requests", ApiClient.listOf(UserColleague.class), callback);
    }

    /**
     * The bill uuid is encoded into the path and the reply is read as a list of ApprovalNode.
     */
    public void loadApprovalNodes(String billUuid, ResultCallback<List<ApprovalNode>> callback) {
        get("bills/" + ApiClient.encode(billUuid) + "/approval-nodes", ApiClient.listOf(ApprovalNode.class), callback);
    }

    /** CC the bill to users (their ids, comma-separated). */
    public void inform(String billUuid, String userIds, ResultCallback<String> callback) {
        // The ids travel as one string, not a list, so the caller must build the comma-separated
        // text.
        post("bills/" + ApiClient.encode(billUuid) + "/informs", ApiClient.body("userIds", userIds),
                String.class, callback);
    }

    /**
     * Read-only list of users tied to the bill; getPassToUsers below reads a sibling sub-path into
     * the same User type.
     */
    public void getBillUsers(String billUuid, ResultCallback<List<User>> callback) {
        get("bills/" + ApiClient.encode(billUuid) + "/users", ApiClient.listOf(User.class), callback);
    }

    public void getPassToUsers(String billUuid, ResultCallback<List<User>> callback) {
        get("bills/" + ApiClient.encode(billUuid) + "/pass-to-users", ApiClient.listOf(User.class), callback);
    }

    /** Members of an organisation, as the callback's declared element type (User unless it says otherwise). */
    /** The colleagues in an organisation; with none given (a new group's members), in the signed-in user's. */
    public void getColleagues(String orgCode, ResultCallback<? extends List<?>> callback) {
        // A null orgCode falls back to the signed-in user's org code, so that case needs a
        // logged-in user from YodooApplication.
        String org = orgCode != null ? orgCode : YodooApplication.getInstance().getLoginUser().getOrgCode();
        // Calls ApiClient.send directly instead of get so the reply type can come from
        // ApiClient.declaredType, with a List of User as the default, and passes the callback as a
        // raw ResultCallback so the wildcard-typed parameter fits.
        ApiClient.send(context, HttpMethod.GET, "orgs/" + ApiClient.encode(org) + "/users", null,
                ApiClient.declaredType(callback, ApiClient.listOf(User.class)), (ResultCallback) callback);
    }

    // ---- dictionaries ----

    public void getCountryAreaCodes(ResultCallback<List<CountryAreaCode>> callback) {
        get("country-area-codes", ApiClient.listOf(CountryAreaCode.class), callback);
    }

    /**
     * Sends the same request and reads the same type as getCountryAreaCodes.
     */
    public void getCountryAreas(ResultCallback<List<CountryAreaCode>> callback) {
        get("country-area-codes", ApiClient.listOf(CountryAreaCode.class), callback);
    }

    /**
     * parentCode is an Object so either a numeric or a text code can be given; it is handed to
     * ApiClient.query as is.
     */
    public void getCities(Object parentCode, ResultCallback<List<City>> callback) {
        get(ApiClient.query("cities", "parentCode", parentCode), ApiClient.listOf(City.class), callback);
    }

    public void getPaymentTypes(ResultCallback<List<StaticData.PaymentTypeBean>> callback) {
        get("dictionaries/payment-types", ApiClient.listOf(StaticData.PaymentTypeBean.class), callback);
    }

    public void getApprovalMethods(ResultCallback<List<ApprovalMethod>> callback) {
        get("dictionaries/approval-methods", ApiClient.listOf(ApprovalMethod.class), callback);
    }

    public void getExpenseProjects(ResultCallback<List<ExpenseProject>> callback) {
        get("dictionaries/expense-projects", ApiClient.listOf(ExpenseProject.class), callback);
    }

    /**
     * Scoped to the signed-in user through the users/me path rather than an id argument.
     */
    public void getPostDepartments(ResultCallback<List<PostDepartment>> callback) {
        get("users/me/post-departments", ApiClient.listOf(PostDepartment.class), callback);
    }

    /**
     * departmentId goes straight into the path; the reply is the department's project list.
     */
    public void getDepartmentProjects(int departmentId, ResultCallback<List<DepartmentProject>> callback) {
        get("departments/" + departmentId + "/projects", ApiClient.listOf(DepartmentProject.class), callback);
    }

    // ---- common addresses ----

    public void getCommonAddresses(ResultCallback<List<ServerAddress>> callback) {
        get("addresses", ApiClient.listOf(ServerAddress.class), callback);
    }

    public void addCommonAddress(String detailAddress, String cityCode, String city, String company,
                                 ResultCallback<String> callback) {
        // The four address fields are posted as one body; no id is sent, unlike
        // updateCommonAddress.
        post("addresses", ApiClient.body("detailAddress", detailAddress, "cityCode", cityCode, "city", city,
                "company", company), String.class, callback);
    }

    public void updateCommonAddress(int id, String detailAddress, String cityCode, String city, String company,
                                    ResultCallback<String> callback) {
        // The id is sent twice, once in the path and again inside the body.
        put("addresses/" + id, ApiClient.body("id", id, "detailAddress", detailAddress, "cityCode", cityCode,
                "city", city, "company", company), String.class, callback);
    }

    public void deleteCommonAddress(int id, ResultCallback<String> callback) {
        // Deletes the address by numeric id; the reply is read as String.
        delete("addresses/" + id, callback);
    }

    // ---- suppliers, TMC rating ----

    public void loadSuppliers(ResultCallback<List<Supplier>> callback) {
        get("suppliers", ApiClient.listOf(Supplier.class), callback);
    }

    public void addSupplier(int id, String name, ResultCallback<String> callback) {
        // Posts the given id and name together as the body, read back as a String acknowledgement.
        post("suppliers", ApiClient.body("id", id, "name", name), String.class, callback);
    }

    public void deleteSupplier(int id, ResultCallback<String> callback) {
        delete("suppliers/" + id, callback);
    }

    public void topSupplier(int id, ResultCallback<String> callback) {
        // PUT with no body on the supplier's /top sub-path.
        put("suppliers/" + id + "/top", null, String.class, callback);
    }

    /**
     * Reads the signed-in user's TMC supplier from the mine path, as a single TmcScoreItem.
     */
    public void getTmcSupplier(ResultCallback<TmcScoreItem> callback) {
        get("tmc-suppliers/mine", TmcScoreItem.class, callback);
    }

    /**
     * The order number is encoded into the path; the result uses the same TmcScoreItem type as
     * getTmcSupplier.
     */
    public void getTmcScore(String orderNumber, ResultCallback<TmcScoreItem> callback) {
        get("tmc-scores/" + ApiClient.encode(orderNumber), TmcScoreItem.class, callback);
    }

    public void submitTmcScore(String scoreJson, ResultCallback<String> callback) {
        // Unlike the other writes, which pass entities or ApiClient.body maps, the body here is
        // text the caller has already built as JSON, handed to ApiClient.send as is by this
        // method.
        post("tmc-scores", scoreJson, String.class, callback);
    }
}
