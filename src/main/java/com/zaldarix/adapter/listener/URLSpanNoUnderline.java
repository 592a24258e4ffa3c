/*
 * A URLSpan that draws its link text without an underline and routes clicks by URL prefix. "tel:"
 * and "mailto:" each open a ChatDialog asking for confirmation; its right button dismisses the
 * dialog and starts an ACTION_CALL or ACTION_SENDTO intent with the URL. Any other URL starts
 * LinkUrlActivity with the URL under the extra "url". The Context given at construction is used
 * both to build dialogs and to start activities. An empty or null URL does nothing, and exceptions
 * during the click are swallowed.
 */
package com.zaldarix.adapter.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import com.valvavia.cyvelix.LinkUrlActivity;
import com.cyvelix.view.ChatDialog;

/**
 * 去掉链接文字的下划线，并处理链接点击
 */
public class URLSpanNoUnderline extends URLSpan {

    private static final String TEL = "tel:";
    private static final String MAIL_TO = "mailto:";
    private Context context;

    public URLSpanNoUnderline(Context context, String url) {
        super(url);
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The super call sets link color and underline; clearing the underline afterwards keeps
        // the link color.
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        final String url = getURL();
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // The prefix check is case-sensitive, so "TEL:123" falls through to LinkUrlActivity.
            if (url.startsWith(TEL)) {
                new ChatDialog(context)
                        .setTitle("温馨提示")
                        .setMessage("是否拨打电话?")
                        .setLeftButton("取消", null)
                        .setRightButton("确认", new ChatDialog.onClickListener() {
                            @Override
                            public void onClick(ChatDialog dialog) {
                                dialog.dismiss();
                                // ACTION_CALL places the call directly rather than opening the
                                // dialer, and needs the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                                context.startActivity(intent);
                            }
                        }).show();
            } else if (url.startsWith(MAIL_TO)) {
                new ChatDialog(context)
                        .setTitle("温馨提示")
                        .setMessage("是否发送邮件?")
                        .setLeftButton("取消", null)
                        .setRightButton("确认", new ChatDialog.onClickListener() {
                            @Override
                            public void onClick(ChatDialog dialog) {
                                dialog.dismiss();
                                Intent intent_Email = new Intent(
                                        Intent.ACTION_SENDTO);
                                // Setting the mailto URI as data limits SENDTO to email handlers.
                                intent_Email.setData(Uri.parse(url));

                                context.startActivity(intent_Email);
                            }
                        }).show();
            } else {
                // Every URL that is not tel: or mailto:, such as an http address or any other
                // scheme, goes to LinkUrlActivity.
                Intent intent = new Intent(context, LinkUrlActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }
}
