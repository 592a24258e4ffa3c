/*
 * Starts AgreementActivity with one of two fixed page addresses under the "content" extra. Each
 * getInstance call builds a new launcher around the given context, and nothing is cached between
 * calls.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.content.Intent;

import net.quanotec.app.yodoosaas.activity.AgreementActivity;

/**
 * Opens the service agreement and privacy policy pages.
 */
public class PageLauncher {

    private static final String SERVICE_TERMS_URL = "http://portal.example/edm/agreement/service.html";
    private static final String PRIVACY_POLICY_URL = "http://portal.example/edm/agreement/privacy.html";

    /**
     * Pages are started from this context without FLAG_ACTIVITY_NEW_TASK, so it should be an
     * activity.
     */
    private Context context;

    private PageLauncher(Context context) {
        this.context = context;
    }

    public static PageLauncher getInstance(Context context) {
        return new PageLauncher(context);
    }

    public void openServiceTerms() {
        open(SERVICE_TERMS_URL);
    }

    public void openPrivacyPolicy() {
        open(PRIVACY_POLICY_URL);
    }

    private void open(String link) {
        Intent intent = new Intent(context, AgreementActivity.class);
        intent.putExtra("content", link);
        context.startActivity(intent);
    }
}
