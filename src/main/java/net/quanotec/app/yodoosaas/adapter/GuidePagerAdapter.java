/*
 * Supplies a view pager with one fragment per image resource. Each fragment gets its image, and
 * whether it is the last page, through its arguments, and reads them back in onCreateView. Clicks
 * on the login button are passed to the hosting GuideActivity.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.yodoo.crec.android.R;

import net.quanotec.app.yodoosaas.activity.GuideActivity;

/**
 * Welcome pages, one full-screen image each; the last page carries the login button.
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {

    private int[] images = new int[0];

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setImages(int[] images) {
        this.images = images;
        // Redraws the pager for the new count; an empty array gives no pages.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putInt("image", images[position]);
        // Example: with 3 images only position 2 is marked last and shows the login button.
        args.putBoolean("last", position == images.length - 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    /** One guide page. */
    public static class GuideFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Everything comes from the arguments, so a fragment recreated by the fragment manager
            // shows the same page.
            View view = inflater.inflate(R.layout.fragment_guide, container, false);
            Bundle args = getArguments();
            ImageView image = (ImageView) view.findViewById(R.id.iv_guide);
            image.setImageResource(args.getInt("image"));
            Button loginButton = (Button) view.findViewById(R.id.btn_login);
            loginButton.setText(R.string.btn_login);
            loginButton.setVisibility(args.getBoolean("last") ? View.VISIBLE : View.GONE);
            // The cast needs the host activity to be GuideActivity, which receives the button view
            // itself.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GuideActivity) getActivity()).onClick(v);
                }
            });
            return view;
        }
    }
}
