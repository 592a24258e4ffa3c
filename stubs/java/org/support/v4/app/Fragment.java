// Stand-in for the help-center SDK's repackaged support library (not served): the real android.support.v4 Fragment.
package org.support.v4.app;

public class Fragment extends android.support.v4.app.Fragment {
}
