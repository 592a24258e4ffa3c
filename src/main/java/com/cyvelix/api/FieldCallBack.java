package com.cyvelix.api;

import com.cyvelix.model.TicketField;

import java.util.List;

/** Result of loading the help desk's custom ticket fields. */
public interface FieldCallBack {
    void success(List<TicketField> ticketFields);

    void failure(String result);
}
