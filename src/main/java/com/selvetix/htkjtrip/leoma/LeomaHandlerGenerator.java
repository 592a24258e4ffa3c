/*
 * Builds LeomaInteractionBean requests from a handler name, an interaction mode and optional data,
 * through one lazily created shared instance.
 */
package com.selvetix.htkjtrip.leoma;

import android.text.TextUtils;

import com.selvetix.htkjtrip.leoma.model.LeomaInteractionBean;

public class LeomaHandlerGenerator {

    public static LeomaHandlerGenerator getInstance() {
        if (LeomaHandlerGenerator.instance == null) {
            // The lock is taken only while the instance is null, and the null check is repeated
            // inside it so only one construction happens under the lock.
            synchronized (LeomaHandlerGenerator.class) {
                if (LeomaHandlerGenerator.instance == null) {
                    LeomaHandlerGenerator.instance = new LeomaHandlerGenerator();
                }
            }
        }
        return LeomaHandlerGenerator.instance;
    }

    private static LeomaHandlerGenerator instance;

    private LeomaHandlerGenerator() {
    }

    public final LeomaInteractionBean generateLeomaHandler(String handler) {
        // Both short forms use interaction mode 1.
        return generateLeomaHandler(handler, 1, null);
    }

    public final LeomaInteractionBean generateLeomaHandler(String handler, Object data) {
        return generateLeomaHandler(handler, 1, data);
    }

    public LeomaInteractionBean generateLeomaHandler(String handler, int interAction, Object data) {
        LeomaInteractionBean interactionBean = null;
        // An empty or null handler name yields null instead of a request, so callers must check
        // the result.
        if (!TextUtils.isEmpty(handler)) {
            interactionBean = new LeomaInteractionBean();
            interactionBean.setHandler(handler);
            interactionBean.setInterAction(interAction);
            interactionBean.setData(data);
        }
        return interactionBean;
    }
}
