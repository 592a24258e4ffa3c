/*
 * Sends the ticket attribute GET through HttpRequestManager with an HttpSubscriber, then parses
 * the answer on success. A zero "error" code leads to a list of UserField that Gson builds from
 * "custom_fields"; any other code yields an empty list with the server's message. Network errors
 * and parse failures both end in responseAPI.onError, and a null responseAPI silently drops every
 * result.
 */
package com.cyvelix.internet.presenter.contact;

import android.content.Context;

import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.presenter.response.OrderAttributeResponseAPI;
import com.cyvelix.internet.request.OrderAttributePresenter;
import com.cyvelix.internet.subscriber.HttpSubscriber;
import com.cyvelix.model.UserField;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Loads a ticket's custom field values ("custom_fields") for the ticket attribute screen. */
public class OrderAttributeContact extends BaseContact implements OrderAttributePresenter {
    private OrderAttributeResponseAPI responseAPI;

    public OrderAttributeContact(Context context, OrderAttributeResponseAPI responseAPI) {
        super(context);
        this.responseAPI = responseAPI;
    }

    @Override
    public void getTicketAttribute(boolean showDialog, String tag, String ticketId) {
        // showDialog and tag are passed unchanged to the HttpSubscriber, while the ticket id goes
        // into the request.
        HttpRequestManager.getInstance(context).sendGetTicketAttributeRequest(context, ticketId, new HttpSubscriber(context, showDialog, tag, new HttpResultCallBack() {
            @Override
            public void onSuccess(String response) {
                onLoadTicketAttribute(response);
            }

            @Override
            public void onError(String errorMessage) {
                if (responseAPI != null) {
                    responseAPI.onError();
                }
            }
        }));
    }

    private void onLoadTicketAttribute(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            List<UserField> userFields = new ArrayList<>();
            // A missing "error" key counts as success (0), and the code and message are stored in
            // the inherited fields before being reported.
            resultCode = jsonObject.optInt("error", 0);
            resultMessage = KFSDKEntityBuilder.safeGet(jsonObject, "message");
            if (resultCode == 0) {
                // A null from safeArray leaves the list empty; Gson maps each entry's keys onto
                // UserField's title and value fields.
                JSONArray jsonArray = KFSDKEntityBuilder.safeArray(jsonObject, "custom_fields");
                if (jsonArray != null) {
                    List<UserField> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<UserField>>() {
                    }.getType());
                    userFields.addAll(list);
                }
            }
            if (responseAPI != null) {
                responseAPI.onLoadResult(resultCode, resultMessage, userFields);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (responseAPI != null) {
                responseAPI.onError();
            }
        }
    }
}
