/*
 * Receives the order search reply through Gson: status carries success and message, and
 * itineraryList holds the returned itineraries.
 */
package net.quanotec.app.yodoosaas.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** Reply of the Ctrip order search (Ctrip sends PascalCase keys). */
public class SearchOrderResponse implements Serializable {
    /**
     * Gson reads either key, lower or Pascal case, and writes the value name; with neither key
     * present status stays null.
     */
    @SerializedName(value = "status", alternate = {"Status"})
    private Status status;
    /**
     * Null, not an empty list, when the reply has neither key.
     */
    @SerializedName(value = "itineraryList", alternate = {"ItineraryList"})
    private List<ItineraryEntity> itineraryList;

    public Status getStatus() {
        return status;
    }

    public List<ItineraryEntity> getItineraryList() {
        return itineraryList;
    }

    /** Result status of the reply. */
    public static class Status implements Serializable {
        /**
         * With the key absent success keeps its default false, so a missing flag reads as a
         * failure.
         */
        @SerializedName(value = "success", alternate = {"Success"})
        private boolean success;
        @SerializedName(value = "message", alternate = {"Message"})
        private String message;

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }
}
