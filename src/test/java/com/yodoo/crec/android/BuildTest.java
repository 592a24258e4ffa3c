/*
 * Checks the build wiring: the application class the manifest names is created, a layout inflates
 * through R, and library R classes give the same ids as the app's merged R.
 */
package com.yodoo.crec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resources reach the program: the manifest's application starts and R inflates a layout. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void applicationStartsAndInflatesLayoutThroughR() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("net.quanotec.app.yodoosaas.YodooApplication", app.getClass().getName());
        View view = LayoutInflater.from(app).inflate(R.layout.confirm_dialog, null);
        assertNotNull(view.findViewById(R.id.title));
        assertEquals(app.getString(R.string.confirm), ((Button) view.findViewById(R.id.confirm_btn)).getText().toString());
        // Equal ids across R classes show that library resources were merged into one id space
        // rather than given ids of their own.
        assertEquals(R.id.message, com.airbnb.lottie.R.id.message);
        assertEquals(ctrip.android.baseqrcodelib.R.layout.activity_base_qrscan, R.layout.activity_base_qrscan);
        assertEquals(ctrip.android.baseqrcodelib.R.id.qrfinder_view, R.id.qrfinder_view);
    }
}
