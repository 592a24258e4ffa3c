// Stand-in for the help-center SDK's repackaged Universal Image Loader (not served): a com.nostra13 FailReason.
package org.support.imageloader.core.assist;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

    public FailReason(FailType type, Throwable cause) {
        super(type, cause);
    }
}
