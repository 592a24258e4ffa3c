/*
 * Holds fixed lookup tables; ErrorMessages maps integer error codes to user-facing English texts
 * and is filled once, in a static block, when the class loads.
 */
package net.quanotec.app.base.common;

import android.util.SparseArray;

/** Shared constants of the base layer. */
public class Constants {

    /** Texts shown for the error codes the server (and HttpRequest itself) reports. */
    public static class ErrorMessages {

        /**
         * SparseArray keeps the int keys unboxed; the table is written only in the static block,
         * so later reads see fixed contents.
         */
        private static final SparseArray<String> MESSAGES = new SparseArray<String>();

        static {
            MESSAGES.put(201, "Several accounts use this phone number, please choose one");
            MESSAGES.put(408, "The network timed out, please try again");
            MESSAGES.put(500, "The server is busy, please try again later");
            MESSAGES.put(1003, "This device is not verified yet, please verify your phone number");
            MESSAGES.put(1004, "The expense service is not opened");
            MESSAGES.put(1014, "This phone number is already registered");
            MESSAGES.put(1102, "Travel booking is not opened for your company");
            MESSAGES.put(1103, "Travel booking is not opened for your account");
            MESSAGES.put(1280, "The server gave no valid response");
            // 11034 and 110034 carry the same text as separate keys.
            MESSAGES.put(11034, "You still have bills waiting for approval in this company");
            MESSAGES.put(60105, "This phone number is already registered, please log in");
            MESSAGES.put(60106, "Please complete your profile");
            MESSAGES.put(60107, "You have not joined a company yet");
            MESSAGES.put(60108, "Your application to join the company is waiting for approval");
            MESSAGES.put(60109, "Your application to join the company was refused");
            MESSAGES.put(90001, "Your login has expired, please log in again");
            MESSAGES.put(110034, "You still have bills waiting for approval in this company");
            MESSAGES.put(110035, "You still have work to hand over in this company");
        }

        /** Returns the text for the code, or null when there is none. */
        public static String getMessage(int errorCode) {
            // Codes not in the table return null, so callers need their own fallback text:
            // getMessage(404) gives null because only 408 and 500 are present among the HTTP-like
            // codes.
            return MESSAGES.get(errorCode);
        }
    }
}
