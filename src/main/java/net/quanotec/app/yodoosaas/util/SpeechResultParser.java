/*
 * Takes the first candidate word of each segment, in order, and joins them. On malformed input the
 * words gathered before the error are returned, so the result may be partial or empty.
 */
package net.quanotec.app.yodoosaas.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Joins the recognised words of one iFlytek dictation result ({"ws":[{"cw":[{"w":..}]}]}).
 */
public class SpeechResultParser {

    public static String parseResult(String json) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONObject result = new JSONObject(json);
            JSONArray words = result.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // Only the first entry of each cw array is used; the others are ignored.
                builder.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
