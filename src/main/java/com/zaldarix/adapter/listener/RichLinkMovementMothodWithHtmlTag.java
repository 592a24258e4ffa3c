/*
 * Handles taps on ClickableSpans in a TextView. Pressing a span paints a blue background over it,
 * and release or cancel removes every background span in the text. On release, the time since the
 * press decides the outcome: over 500 ms hands the event to Touch for scrolling, otherwise the
 * first span under the finger is clicked unless its text is a phone number, email address or web
 * URL. start is set on press and read on release, so both events must reach the same instance.
 * Touches off any span, other actions and any thrown exception fall back to LinkMovementMethod.
 */
package com.zaldarix.adapter.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 监听html中的点击并处理
 */

public class RichLinkMovementMothodWithHtmlTag extends LinkMovementMethod {
    private Context context;
    /**
     * Wall-clock milliseconds of the last press on a span; end holds the matching release time.
     */
    private long start = 0l;
    private long end = 0l;

    public RichLinkMovementMothodWithHtmlTag(Context context) {
        super();
        this.context = context;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            int action = event.getAction();
            Object spans;
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
                // Turns the touch point into layout coordinates by removing padding and adding
                // scroll, e.g. x=50 with 10 left padding and scrollX 0 gives 40.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // A zero-length range at off returns the spans that cover that character.
                spans = buffer.getSpans(off, off, ClickableSpan.class);
                if (((ClickableSpan[]) spans).length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        end = System.currentTimeMillis();
                        // 按下超过500毫秒视为长按，不触发点击
                        if (Long.valueOf(end - start) > 500) {
                            // Clears every BackgroundColorSpan in the buffer, not only the press
                            // highlight.
                            BackgroundColorSpan[] bgSpan = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);
                            for (BackgroundColorSpan bs : bgSpan) {
                                buffer.removeSpan(bs);
                            }
                            return Touch.onTouchEvent(widget, buffer, event);
                        } else {
                            BackgroundColorSpan[] bgSpan = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);
                            for (BackgroundColorSpan bs : bgSpan) {
                                buffer.removeSpan(bs);
                            }
                            // When spans overlap, only the first one returned is used, both for
                            // its text and for the click.
                            CharSequence linkText = buffer.subSequence(buffer.getSpanStart(((ClickableSpan[]) spans)[0]), buffer.getSpanEnd(((ClickableSpan[]) spans)[0])).toString();
                            // Link text that looks like a phone number, email address or web URL
                            // is not clicked here.
                            if (!Patterns.PHONE.matcher(linkText).matches()
                                    && !Patterns.EMAIL_ADDRESS.matcher(linkText).matches()
                                    && !Patterns.WEB_URL.matcher(linkText).matches()) {
                                ((ClickableSpan[]) spans)[0].onClick(widget);
                            }
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        start = System.currentTimeMillis();
                        // Highlights exactly the span's range so it shows as pressed until release
                        // or cancel clears it.
                        buffer.setSpan(new BackgroundColorSpan(Color.parseColor("#038cc2")),
                                buffer.getSpanStart(((ClickableSpan[]) spans)[0]), buffer.getSpanEnd(((ClickableSpan[]) spans)[0]),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        BackgroundColorSpan[] bgSpan = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);
                        for (BackgroundColorSpan bs : bgSpan) {
                            buffer.removeSpan(bs);
                        }
                    }

                    // Any action on a span is consumed here, so LinkMovementMethod never sees it.
                    return true;
                } else {
                    BackgroundColorSpan[] bgSpan = buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);
                    for (BackgroundColorSpan bs : bgSpan) {
                        buffer.removeSpan(bs);
                    }
                }
            }

            return super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            // Any exception, such as from a TextView with no layout yet, falls back to default
            // link handling.
            return super.onTouchEvent(widget, buffer, event);
        }
    }

}
