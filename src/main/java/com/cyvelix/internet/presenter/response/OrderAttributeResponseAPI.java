/*
 * OrderAttributeContact passes a non-null list to onLoadResult, empty when the code is not zero.
 */
package com.cyvelix.internet.presenter.response;

import com.cyvelix.model.UserField;

import java.util.List;

/** Result of the request for a ticket's attributes. */
public interface OrderAttributeResponseAPI {
    void onLoadResult(int resultCode, String message, List<UserField> userFieldList);

    void onError();
}
