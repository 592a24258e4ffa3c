package com.cyvelix.api;

import android.view.View;

import com.zaldarix.emojicon.emoji.Emojicon;

/** Clicks in the emoji panel, handed to the chat screen. */
public interface EmojiFragmentClickCallBack {
    void onEmojiconClicked(Emojicon emojicon);

    void onEmojiconBackspaceClicked(View view);
}
