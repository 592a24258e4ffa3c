/*
 * Builds the bridge handler that turns a frame-navigation request into an InitFrame and passes it
 * to the business navigator. It answers Success, or Illegal when no data came.
 */
package com.selvetix.htkjtrip.model.handler;

import com.selvetix.htkjtrip.corpfoundation.utils.JsonUtils;
import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.leoma.ResponseStatusCode;
import com.selvetix.htkjtrip.leoma.model.InitFrame;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;

/** AppNavigator.init_frame: a page's (or a native scene's) frame navigation, handed to the business navigator. */
public class AppNavigator {

    public static MessageHandler init_frame() {
        // Each call returns a new anonymous handler, so no state is shared between requests.
        return new MessageHandler() {
            @Override
            public Object execute() {
                // The base execute runs first, and its return value is ignored.
                super.execute();
                Object data = interactionData.getData();
                if (data == null) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                // native callers hand the InitFrame itself (it may carry a fragment); a page sends its JSON
                InitFrame frame = data instanceof InitFrame ? (InitFrame) data : JsonUtils.fromJson(JsonUtils.toJson(data), InitFrame.class);
                // The answer is given right after preparing, without waiting on anything the
                // navigator does next.
                CorpBusinessNavigator.getInstance().prepareNavigation(frame);
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }
}
