/*
 * A transparent menu that pops up over a long-pressed chat message and reports the chosen action
 * back to the screen that opened it. onCreate picks a layout from the "type" extra, which holds an
 * EMMessage.Type ordinal, and decides from "direct" whether the withdraw item shows. initData
 * keeps the message "position" so each action handler can echo it back with its own result code. A
 * touch that no menu item consumes closes the menu without setting a result.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.yodoo.crec.android.R;

import java.io.Serializable;

/**
 * 上下文菜单页面
 * 长按消息上下文菜单
 */
public class ContextMenuActivity extends BaseActivity {
    private int position;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The caller has to send the type as an EMMessage.Type ordinal, because it is compared as
        // an int; a missing extra gives -1, and -1 matches no branch.
        int textType = EMMessage.Type.TXT.ordinal();
        int type = getIntent().getIntExtra("type", -1);
        if (getIntent().getBooleanExtra("isIndiana", false)) {
            setContentView(R.layout.activity_context_menu_for_indiana);
        } else {
            if (type == textType) {
                setContentView(R.layout.activity_context_menu_for_text);
            } else if (type == EMMessage.Type.LOCATION.ordinal()) {
                setContentView(R.layout.activity_context_menu_for_location);
            } else if (type == EMMessage.Type.IMAGE.ordinal()) {
                setContentView(R.layout.activity_context_menu_for_image);
            } else if (type == EMMessage.Type.VOICE.ordinal()) {
                setContentView(R.layout.activity_context_menu_for_voice);
            } else if (type == EMMessage.Type.VIDEO.ordinal()) {
                setContentView(R.layout.activity_context_menu_for_video);
            }
        }

        // The reference comparison below works because an enum constant keeps its identity when it
        // is serialized.
        Serializable direct = getIntent().getSerializableExtra("direct");
        // Withdraw is offered only for messages whose direction is present and not RECEIVE; a
        // missing direction is handled like a received message.
        if (direct != null) {
            if (direct == EMMessage.Direct.RECEIVE) {
                findViewById(R.id.tv_withdraw).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tv_withdraw).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.tv_withdraw).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without the extra this is -1, and that -1 is what every action handler returns.
        position = getIntent().getIntExtra("position", -1);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Colour 0 is fully transparent, so the chat screen stays visible behind the menu items.
        getContentView().setBackgroundColor(0);
        setBackVisibility(false);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    /**
     * Finishing here sets no result, so the caller gets the default cancelled result and no
     * position.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    /**
     * 复制消息
     */
    public void copy(View view) {
        // The result codes are copy 1, delete 2, forward 3, open 4, download 5, toCloud 6 and
        // withdraw 8; no handler here uses 7.
        setResult(1, new Intent().putExtra("position", position));
        finish();
    }

    /**
     * 删除消息
     */
    public void delete(View view) {
        setResult(2, new Intent().putExtra("position", position));
        finish();
    }

    /**
     * 转发消息
     */
    public void forward(View view) {
        setResult(3, new Intent().putExtra("position", position));
        finish();
    }


    public void open(View view) {
        setResult(4, new Intent().putExtra("position", position));
        finish();
    }


    public void download(View view) {
        setResult(5, new Intent().putExtra("position", position));
        finish();
    }


    public void toCloud(View view) {

        setResult(6, new Intent().putExtra("position", position));
        finish();
    }

    /**
     * 撤回消息
     */
    public void withdraw(View view) {

        setResult(8, new Intent().putExtra("position", position));
        finish();
    }

}
