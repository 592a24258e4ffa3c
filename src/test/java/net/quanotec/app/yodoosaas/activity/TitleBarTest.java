/*
 * Builds AboutActivity on its own as a sample screen. It checks that setTitle shows in the shared
 * title bar's TextView and that the title bar's back button finishes the screen.
 */
package net.quanotec.app.yodoosaas.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.yodoo.crec.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every screen's title bar is the action bar's custom view: the screen's title shows there and its back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    @Test
    public void titleShowsAndBackClosesTheScreen() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.setTitle("About");
        assertEquals("About", ((TextView) about.findViewById(R.id.title_bar_tv_title)).getText().toString());
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
    }
}
