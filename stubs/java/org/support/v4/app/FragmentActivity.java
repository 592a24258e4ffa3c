// Stand-in for the help-center SDK's repackaged support library (not served): the real android.support.v4 FragmentActivity.
package org.support.v4.app;

public class FragmentActivity extends android.support.v4.app.FragmentActivity {
}
