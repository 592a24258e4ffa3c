/*
 * Turns the server's JSON replies for a ticket's reply thread, for posting a reply and for
 * uploading an attachment into model objects, and hands them to the FeedBackDetailsResponseAPI
 * given at construction. Each request method sends its call through HttpRequestManager inside an
 * HttpSubscriber. That subscriber's callback sends a failure to onRequestError and a response body
 * to the matching onLoad parser. Each parser checks for an "error" key to choose between an error
 * result and a built payload, then reports to the response API if it is not null. The detail
 * parser writes the inherited resultCode and resultMessage fields, while the other two parsers use
 * their own locals.
 */
package com.cyvelix.internet.presenter.contact;

import android.content.Context;

import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.api.OnLoadFeedBackDetailsDataListener;
import com.cyvelix.internet.presenter.response.FeedBackDetailsResponseAPI;
import com.cyvelix.internet.request.FeedBackDetailsPresenter;
import com.cyvelix.internet.subscriber.HttpSubscriber;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.Requester;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackDetailsContact extends BaseContact implements OnLoadFeedBackDetailsDataListener, FeedBackDetailsPresenter {
    /**
     * May be null; every callback checks it before use, so a null receiver simply drops all
     * results.
     */
    private FeedBackDetailsResponseAPI responseAPI;

    public FeedBackDetailsContact(Context context, FeedBackDetailsResponseAPI responseAPI) {
        super(context);
        this.responseAPI = responseAPI;
    }

    /**
     * The error text is not passed on, so the receiver only learns that a request failed, not why.
     */
    @Override
    public void onRequestError(String error) {
        if (responseAPI != null) {
            responseAPI.onError();
        }
    }

    /**
     * Whether the "error" key is present, not its value, selects the failure branch:
     * {"error":5,"message":"x"} gives resultCode 5, while a body without the key is parsed as a
     * page of comments with resultCode 0.
     */
    @Override
    public void onLoadGetTicketReplyDetailData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            List<Comment> commentList = new ArrayList<>();
            Requester requester = null;
            // Stays 0 on the error branch, so the receiver gets no next page together with an
            // empty list and a null requester.
            int nextPage = 0;
            if (jsonObject.has("error")) {
                resultCode = jsonObject.getInt("error");
                resultMessage = KFSDKEntityBuilder.safeGet(jsonObject, "message");
            } else {
                nextPage = KFSDKEntityBuilder.safeInt(jsonObject, "next_page");
                JSONObject requestJson = KFSDKEntityBuilder.safeObject(jsonObject, "request");
                requester = ModelManager.getInstance().buildRequester(requestJson.toString());
                JSONArray commentArray = KFSDKEntityBuilder.safeArray(jsonObject, "comments");
                commentList.addAll(ModelManager.getInstance().getCommentList(commentArray));
                // Only the code is reset here; resultMessage keeps whatever the inherited field
                // last held.
                resultCode = 0;
            }
            if (responseAPI != null) {
                responseAPI.loadTicketReplyDetailData(resultCode, resultMessage, nextPage, commentList, requester);
            }
        } catch (JSONException e) {
            // A body that is not valid JSON, or an "error" value that is not an int, ends here and
            // the receiver gets no callback at all.
            e.printStackTrace();
        }
    }


    /**
     * Unlike the detail parser, this one requires the "error" key: if it is absent getInt throws
     * and no callback is made. Only code 0 reads "datas"; any other code reports an empty list
     * with the server's message.
     */
    @Override
    public void onLoadUploadAttachmentData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // This local shadows the inherited field, so an upload result leaves the shared
            // resultCode and resultMessage untouched.
            int resultCode = jsonObject.getInt("error");
            List<Attachment> attachments = new ArrayList<>();
            String resultMessage = KFSDKEntityBuilder.safeGet(jsonObject, "message");
            if (resultCode == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("datas");
                String jsonString = jsonArray.toString();
                List<Attachment> list = ModelManager.getInstance().buildAttachmentList(jsonString);
                attachments.addAll(list);
            }
            if (responseAPI != null) {
                responseAPI.loadUploadAttachmentData(resultCode, resultMessage, attachments);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * position passes through unchanged from replyTicket, so the receiver can match the result to
     * the reply it belongs to.
     */
    @Override
    public void onLoadReplyTicketData(String response, int position) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int resultCode;
            String resultMessage = null;
            Requester requester = null;
            if (jsonObject.has("error")) {
                resultCode = jsonObject.getInt("error");
                resultMessage = KFSDKEntityBuilder.safeGet(jsonObject, "message");
            } else {
                // getJSONObject throws when "request" is missing; the broad catch below then
                // swallows it and no callback is sent.
                JSONObject jsonObject1 = jsonObject.getJSONObject("request");
                requester = ModelManager.getInstance().buildRequester(jsonObject1.toString());
                resultCode = 0;
            }
            if (responseAPI != null) {
                responseAPI.loadReplyTicketData(resultCode, resultMessage, position, requester);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void replyTicket(boolean showDialog, String tag, final int position, Map<String, String> params) {
        // position is final so the anonymous callback can capture it and hand it to
        // onLoadReplyTicketData when the response arrives.
        HttpRequestManager.getInstance(context).sendReplyTicketRequest(context, params, new HttpSubscriber(context, showDialog, tag, new HttpResultCallBack() {
            @Override
            public void onError(String errorMessage) {
                onRequestError(errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                onLoadReplyTicketData(response, position);
            }
        }));
    }

    @Override
    public void getTicketReplyDetail(boolean showDialog, String tag, String commentId, int page, int pageSize) {
        HttpRequestManager.getInstance(context).sendGetTicketReplyDetailRequest(context, commentId, page, pageSize, new HttpSubscriber(context, showDialog, tag, new HttpResultCallBack() {
            @Override
            public void onError(String errorMessage) {
                onRequestError(errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                onLoadGetTicketReplyDetailData(response);
            }
        }));
    }

    @Override
    public void uploadAttachment(boolean showDialog, String tag, File file) {
        HttpRequestManager.getInstance(context).uploadAttachment(context, file, new HttpSubscriber(context, showDialog, tag, new HttpResultCallBack() {
            @Override
            public void onError(String errorMessage) {
                onRequestError(errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                onLoadUploadAttachmentData(response);
            }
        }));
    }
}
