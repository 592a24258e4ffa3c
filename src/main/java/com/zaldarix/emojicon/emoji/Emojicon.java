/*
 * Holds one emoji as a Parcelable value so it can be passed through Android bundles and intents.
 * The public constructor sets its three fields, and the private Parcel constructor, reached
 * through CREATOR, rebuilds them in the same order writeToParcel writes them. Only the icon and
 * the text have getters.
 */
package com.zaldarix.emojicon.emoji;

import android.os.Parcel;
import android.os.Parcelable;

/** One emoji of the chat's emoji panel: an optional picture resource, a key char and its text. */
public class Emojicon implements Parcelable {

    private int icon;
    private char value;
    private String emoji;

    public Emojicon(int icon, char value, String emoji) {
        this.icon = icon;
        this.value = value;
        this.emoji = emoji;
    }

    /**
     * Reads must follow writeToParcel's order (icon, value, emoji). The char was written as an int
     * and is narrowed back here.
     */
    private Emojicon(Parcel in) {
        icon = in.readInt();
        value = (char) in.readInt();
        emoji = in.readString();
    }

    public int getIcon() {
        return icon;
    }

    public String getEmoji() {
        return emoji;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(icon);
        dest.writeInt(value);
        dest.writeString(emoji);
    }

    /**
     * Android's Parcelable contract needs this static CREATOR to rebuild instances and arrays from
     * a Parcel.
     */
    public static final Creator<Emojicon> CREATOR = new Creator<Emojicon>() {
        @Override
        public Emojicon createFromParcel(Parcel in) {
            return new Emojicon(in);
        }

        @Override
        public Emojicon[] newArray(int size) {
            return new Emojicon[size];
        }
    };
}
