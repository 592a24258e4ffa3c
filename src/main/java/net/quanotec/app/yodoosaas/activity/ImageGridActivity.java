/*
 * Hosts a single ImageGridFragment that fills the window's content view. The tag lookup skips the
 * add when the fragment already exists, for example after recreation restores it, so no second
 * copy is stacked. onActivityResult only hands off to the superclass, which lets fragments get
 * their results.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import net.quanotec.app.yodoosaas.fragment.ImageGridFragment;

public class ImageGridActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same tag is used to add the fragment, so a restored instance is found here.
        if (getSupportFragmentManager().findFragmentByTag("ImageGridActivity") == null) {
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            final ImageGridFragment fragment = new ImageGridFragment();
            fragmentTransaction.add(android.R.id.content, fragment, "ImageGridActivity");
            fragmentTransaction.commit();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
