package com.cyvelix.config.api;

import android.app.Activity;

/** Replaces the SDK's own picker of ticket attachments. */
public interface TicketChoiceAttachmentCallBack {
    void onChoiceAttachment(Activity activity, ChoiceAttachmentItemClickCallBack callBack);
}
