// Stand-in for the touch gallery's path adapter (library not served): one zoomable page per local
// path or URL, loaded through the served universal-image-loader.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ru.truba.touchgallery.TouchView.TouchImageView;

public class b_2 extends PagerAdapter {
    private final Context context;
    private final List<String> paths;
    private View.OnClickListener clickListener;

    public b_2(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public void a(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView view = new TouchImageView(context);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnClickListener(clickListener);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String path = paths.get(position);
        ImageLoader.getInstance().displayImage(path.contains("://") ? path : "file://" + path, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
