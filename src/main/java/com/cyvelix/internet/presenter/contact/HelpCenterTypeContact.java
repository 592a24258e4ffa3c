/*
 * Loads help-center forums, either as a paged list or one forum by id, and runs keyword searches,
 * delivering HelpCenterItem lists to the HelpCenterTypeResponseAPI. Each request method wraps an
 * anonymous HttpResultCallBack in an HttpSubscriber. Searches go to onLoadSearchResult, which
 * reads "posts", and both forum requests share onLoadTicketForum, which reads "forums". Failures
 * from any request reach onRequestError. The parsers set the inherited resultCode and
 * resultMessage fields before notifying the receiver.
 */
package com.cyvelix.internet.presenter.contact;

import android.content.Context;

import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.api.OnLoadHelpCenterTypeDataListener;
import com.cyvelix.internet.presenter.response.HelpCenterTypeResponseAPI;
import com.cyvelix.internet.request.HelpCenterTypePresenter;
import com.cyvelix.internet.subscriber.HttpSubscriber;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpCenterTypeContact extends BaseContact implements OnLoadHelpCenterTypeDataListener, HelpCenterTypePresenter {
    private HelpCenterTypeResponseAPI helpCenterTypeResponseAPI;

    public HelpCenterTypeContact(Context context, HelpCenterTypeResponseAPI helpCenterTypeResponseAPI) {
        super(context);
        this.helpCenterTypeResponseAPI = helpCenterTypeResponseAPI;
    }

    /**
     * The message is discarded; only the fact of failure reaches the receiver.
     */
    @Override
    public void onRequestError(String errorMessage) {
        if (helpCenterTypeResponseAPI != null) {
            helpCenterTypeResponseAPI.onError();
        }
    }

    /**
     * With an "error" key the receiver gets that code, the "message" string, nextPage 0 and an
     * empty list. Otherwise the "posts" array is converted and resultCode is 0. On success
     * resultMessage is not rewritten, so it holds the inherited field's last value.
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
            if (helpCenterTypeResponseAPI != null) {
                helpCenterTypeResponseAPI.onSearchSuccess(resultCode, resultMessage, nextPage, helpCenterItemList);
            }
        } catch (Exception e) {
            // A missing key or an unparseable body is only printed; onSearchSuccess is not called.
            e.printStackTrace();
        }
    }

    /**
     * Serves both getTicketForumByID and getTicketForumList, so both replies are read from a
     * "forums" array and reported the same way through onLoadTicketForum.
     */
    @Override
    public void onLoadTicketForum(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            List<HelpCenterItem> helpCenterItemList = new ArrayList<>();
            int nextPage = 0;
            if (jsonObject.has("error")) {
                resultCode = jsonObject.getInt("error");
                resultMessage = jsonObject.getString("message");
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("forums");
                String jsonArrayString = jsonArray.toString();
                helpCenterItemList.addAll(ModelManager.getInstance().getHelpCenterItemList(jsonArrayString));
                resultCode = 0;
                // Read after the list is built; if building the list throws, the catch skips the
                // callback entirely.
                nextPage = KFSDKEntityBuilder.safeInt(jsonObject, "next_page");
            }
            if (helpCenterTypeResponseAPI != null) {
                helpCenterTypeResponseAPI.onLoadTicketForum(resultCode, resultMessage, nextPage, helpCenterItemList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void searchDocument(boolean showDialog, String tag, String keyword) {
        HttpRequestManager.getInstance(context).sendSearchDocumentRequest(context, keyword, new HttpSubscriber(context, showDialog, tag, new HttpResultCallBack() {
            @Override
            public void onError(String errorMessage) {
                // The unqualified call works here because onRequestError does not clash with the
                // callback's own onError.
                onRequestError(errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                onLoadSearchResult(response);
            }
        }));
    }

    @Override
    public void getTicketForumByID(boolean showDialog, String tag, String forumId, int page, int pageSize) {
        HttpRequestManager.getInstance(context).sendGetTicketForumByIDRequest(context, forumId, page, pageSize, new HttpSubscriber(context, showDialog, tag, new HttpResultCallBack() {
            @Override
            public void onError(String errorMessage) {
                onRequestError(errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                onLoadTicketForum(response);
            }
        }));
    }

    @Override
    public void getTicketForumList(boolean showDialog, String tag, int page, int pageSize) {
        // Uses the same handler as the by-id request, so the receiver gets no marker of which
        // request answered.
        HttpRequestManager.getInstance(context).sendGetTicketForumListRequest(context, page, pageSize, new HttpSubscriber(context, showDialog, tag, new HttpResultCallBack() {
            @Override
            public void onError(String errorMessage) {
                onRequestError(errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                onLoadTicketForum(response);
            }
        }));
    }
}
