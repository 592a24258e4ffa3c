/*
 * Loads help-center categories and keyword search results from the server and passes parsed
 * HelpCenterItem lists to the HelpCenterResponseAPI. getTicketCategoriesList and searchDocument
 * each wrap an anonymous HttpResultCallBack in an HttpSubscriber. Failures go to onError, and
 * response bodies go to onLoadResult or onLoadSearchResult. The two parsers have the same shape
 * and differ only in the array key ("categories" or "posts") and in the receiver method they call.
 * Both write the inherited resultCode and resultMessage fields.
 */
package com.cyvelix.internet.presenter.contact;

import android.content.Context;

import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.api.OnLoadHelpCenterDataListener;
import com.cyvelix.internet.presenter.response.HelpCenterResponseAPI;
import com.cyvelix.internet.request.HelpCenterPresenter;
import com.cyvelix.internet.subscriber.HttpSubscriber;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpCenterContact extends BaseContact implements OnLoadHelpCenterDataListener, HelpCenterPresenter {
    private HelpCenterResponseAPI helpCenterResponseAPI;

    public HelpCenterContact(Context context, HelpCenterResponseAPI helpCenterResponseAPI) {
        super(context);
        this.helpCenterResponseAPI = helpCenterResponseAPI;
    }

    /**
     * The message is dropped; the receiver is only told that a request failed.
     */
    @Override
    public void onError(String errorMessage) {
        if (helpCenterResponseAPI != null) {
            helpCenterResponseAPI.onError();
        }
    }

    /**
     * An "error" key selects the failure branch, with an empty list and nextPage 0. Here "message"
     * is read with getString, so an error body without it throws and is swallowed below. Otherwise
     * "categories" is converted to items and resultCode becomes 0, and resultMessage keeps its
     * previous value.
     */
    @Override
    public void onLoadResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            List<HelpCenterItem> helpCenterItemList = new ArrayList<>();
            int nextPage = 0;
            if (jsonObject.has("error")) {
                resultCode = jsonObject.getInt("error");
                resultMessage = jsonObject.getString("message");
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("categories");
                String jsonArrayString = jsonArray.toString();
                helpCenterItemList.addAll(ModelManager.getInstance().getHelpCenterItemList(jsonArrayString));
                resultCode = 0;
                nextPage = KFSDKEntityBuilder.safeInt(jsonObject, "next_page");
            }
            if (helpCenterResponseAPI != null) {
                helpCenterResponseAPI.onSuccess(resultCode, resultMessage, nextPage, helpCenterItemList);
            }
        } catch (Exception e) {
            // Any parse failure, including a missing "categories" array, ends here without
            // notifying the receiver.
            e.printStackTrace();
        }
    }


    /**
     * Same flow as onLoadResult, but it reads the "posts" array and reports through
     * onSearchSuccess instead of onSuccess.
     */
    @Override
    public void onLoadSearchResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            List<HelpCenterItem> helpCenterItemList = new ArrayList<>();
            int nextPage = 0;
            if (jsonObject.has("error")) {
                resultCode = jsonObject.getInt("error");
                resultMessage = jsonObject.getString("message");
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("posts");
                String jsonArrayString = jsonArray.toString();
                helpCenterItemList.addAll(ModelManager.getInstance().getHelpCenterItemList(jsonArrayString));
                resultCode = 0;
                nextPage = KFSDKEntityBuilder.safeInt(jsonObject, "next_page");
            }
            if (helpCenterResponseAPI != null) {
                helpCenterResponseAPI.onSearchSuccess(resultCode, resultMessage, nextPage, helpCenterItemList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getTicketCategoriesList(boolean showDialog, String tag, int page, int pageSize) {
        HttpRequestManager.getInstance(context).sendGetTicketCategoriesListRequest(context, page, pageSize, new HttpSubscriber(context, showDialog, tag, new HttpResultCallBack() {
            @Override
            public void onError(String errorMessage) {
                // The qualifier is required: inside the anonymous HttpResultCallBack a bare
                // onError would call the callback's own method and recurse.
                HelpCenterContact.this.onError(errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                onLoadResult(response);
            }
        }));
    }

    @Override
    public void searchDocument(boolean showDialog, String tag, String keyword) {
        HttpRequestManager.getInstance(context).sendSearchDocumentRequest(context, keyword, new HttpSubscriber(context, showDialog, tag, new HttpResultCallBack() {
            @Override
            public void onError(String errorMessage) {
                HelpCenterContact.this.onError(errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                onLoadSearchResult(response);
            }
        }));
    }
}
