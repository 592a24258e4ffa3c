/*
 * Html.fromHtml calls getDrawable once per img tag and at once gets back an empty placeholder,
 * while ImageLoader fetches the picture asynchronously. When the bitmap arrives, the listener
 * sizes it to the TextView's inner width and hands it to the placeholder. It then sets the text
 * again so the layout makes room for the picture.
 */
package net.quanotec.app.yodoosaas.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/** Loads the <img> pictures of HTML text in the background and shows them in the TextView, fitted to its width. */
public class HtmlImageGetter implements Html.ImageGetter {

    private final Context context;
    private final TextView textView;

    public HtmlImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Returned before loading finishes; it has zero bounds and draws nothing until the
        // listener fills it in.
        final UrlDrawable urlDrawable = new UrlDrawable();
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                // maxWidth is zero or less before the TextView is laid out, and then the picture
                // keeps its own size; e.g. a 1200×800 picture in 600 px of room becomes 600×400.
                if (maxWidth > 0 && width > maxWidth) {
                    height = height * maxWidth / width;
                    width = maxWidth;
                }
                drawable.setBounds(0, 0, width, height);
                // The placeholder's bounds are what the text layout reserves, so they are set to
                // match the real drawable's.
                urlDrawable.setBounds(0, 0, width, height);
                urlDrawable.drawable = drawable;
                // Setting the same text again makes the TextView measure the picture's new size.
                textView.setText(textView.getText());
            }
        });
        return urlDrawable;
    }

    /** Stands in the text until the picture arrives, then draws it. */
    private static class UrlDrawable extends BitmapDrawable {
        private Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
