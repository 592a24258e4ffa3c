/*
 * Fetches help-center posts by search keyword, by category id or as a plain paged list, and
 * reports them to the HelpCenterTypeChildResponseAPI. The class is itself the HttpResultCallBack
 * passed to every HttpSubscriber, so all three requests arrive at the same onSuccess and onError.
 * Every success body is therefore parsed the same way, from a "posts" array, and the receiver
 * cannot tell which request produced a given result.
 */
package com.cyvelix.internet.presenter.contact;

import android.content.Context;

import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.presenter.response.HelpCenterTypeChildResponseAPI;
import com.cyvelix.internet.request.HelpCenterTypeChildPresenter;
import com.cyvelix.internet.subscriber.HttpSubscriber;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpCenterTypeChildContact extends BaseContact implements HttpResultCallBack, HelpCenterTypeChildPresenter {
    private HelpCenterTypeChildResponseAPI responseAPI;

    public HelpCenterTypeChildContact(Context context, HelpCenterTypeChildResponseAPI responseAPI) {
        super(context);
        this.responseAPI = responseAPI;
    }

    /**
     * Ignores the server's error text and only signals failure, and only if a receiver is set.
     */
    private void onRequestError() {
        if (responseAPI != null) {
            responseAPI.onError();
        }
    }

    /**
     * An "error" key yields its code and "message" with an empty list. Otherwise "posts" becomes
     * the list, the code is 0 and "next_page" supplies the paging value. Any exception, such as a
     * missing key, is printed and no callback fires.
     */
    private void onRequestSuccess(String response) {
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
            if (responseAPI != null) {
                responseAPI.onSuccess(resultCode, resultMessage, nextPage, helpCenterItemList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void searchDocument(boolean showDialog, String tag, String keyword) {
        // Passing this as the callback means one handler serves every request, so overlapping
        // calls are not told apart.
        HttpRequestManager.getInstance(context).sendSearchDocumentRequest(context, keyword, new HttpSubscriber(context, showDialog, tag, this));
    }

    @Override
    public void getTicketPostByID(boolean showDialog, String tag, String categoryId, int page, int pageSize) {
        HttpRequestManager.getInstance(context).sendGetTicketPostByIDRequest(context, categoryId, page, pageSize, new HttpSubscriber(context, showDialog, tag, this));
    }

    @Override
    public void getTicketPostList(boolean showDialog, String tag, int page, int pageSize) {
        HttpRequestManager.getInstance(context).sendGetTicketPostListRequest(context, page, pageSize, new HttpSubscriber(context, showDialog, tag, this));
    }

    @Override
    public void onError(String errorMessage) {
        onRequestError();
    }

    @Override
    public void onSuccess(String response) {
        onRequestSuccess(response);
    }
}
