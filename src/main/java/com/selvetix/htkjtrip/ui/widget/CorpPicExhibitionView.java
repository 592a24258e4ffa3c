/*
 * Shows a full-screen photo gallery as an overlay on an activity's content view, using one shared
 * instance. Three ImageViews held in an Exhibitor act as previous, current and next slots, each
 * placed one screen width apart. showExhibitor creates or reuses the instance and commonInit loads
 * the three slots. When the middle bitmap arrives, its fitted size is computed and show zooms it
 * from the config's offset rectangle into place. Touches are classified as a click, which calls
 * exit, or a horizontal slide, which moves all three views and rotates their roles. Animations run
 * through valueAnimator, which chains Tasks in sequence and can set inAnime to block touches and
 * deletion meanwhile.
 */
package com.selvetix.htkjtrip.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.corpfoundation.utils.ConvertUtils;
import com.selvetix.htkjtrip.leoma.Leoma;
import com.selvetix.htkjtrip.model.dto.ExhibitionObject;
import com.selvetix.htkjtrip.model.dto.Rect;
import com.selvetix.htkjtrip.model.navigator.CorpBusinessNavigator;
import com.selvetix.htkjtrip.ui.activity.BaseCorpActivity;
import com.selvetix.htkjtrip.ui.fragment.WebViewComponent;
import com.selvetix.htkjtrip.util.AppUtils;
import com.yodoo.crec.android.R;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CorpPicExhibitionView {

    /**
     * showExhibitor creates this instance once; later calls only swap the activity, so the views
     * and the Exhibitor are reused across activities.
     */
    private static CorpPicExhibitionView instance = null;
    private final static int IMG_MARGIN = ConvertUtils.dipToPx(27.5f);
    private final static int SLIDE_MIN = ConvertUtils.dipToPx(5.0f);
    /**
     * Width available for an image: the screen width minus the margin on both sides. displayImg
     * uses it as the download bound and to fit bitmaps.
     */
    private final static float viewWidth = Config.ScreenWidth - IMG_MARGIN * 2;
    /**
     * Height available for an image: the screen height minus one margin and a further 28dp.
     */
    private final static float viewHeight = Config.ScreenHeight - IMG_MARGIN - ConvertUtils.dipToPx(28.0f);
    /**
     * These are the eventType values. touchBegin starts every gesture as EventTypeClick, and
     * touchMove switches it to EventTypeSlide. touchEnd does nothing for EventTypePop.
     */
    private final static int EventTypeNone = 100;
    private final static int EventTypeClick = 0;
    private final static int EventTypeSlide = 1;
    private final static int EventTypePop = 2;
    private RelativeLayout rootView;
    private Button deleteBtn;
    private TextView indexLabel;
    private TextView descLabel;
    private ExhibitionObject config;
    private ViewGroup decorView;
    private ArrayList<String> pics;
    private int currentIndex;
    private int picSize;
    private float imgWidth, imgHeight;
    private BaseCorpActivity mactivity;
    private Exhibitor exhibitor;
    /**
     * True between ACTION_DOWN and ACTION_UP, so a second down during a gesture is not consumed.
     */
    private boolean inEvent;
    private float downX;
    private float lastX;
    private int eventType;
    /**
     * Set when a move passes SLIDE_MIN and cleared by endSlide. The delete button is ignored while
     * it is true, and endSlide's settle animation ends early if it turns true again.
     */
    private boolean sliding;
    private boolean exhibitorUpdating;
    /**
     * Holds the translation in left/top and the scale factor in width/height. Together they map
     * the fitted image onto the config's offset rectangle; show animates from this transform and
     * exit animates back to it.
     */
    private Rect scaleRect;
    /**
     * True while a locking animation chain runs; touches and deletes are ignored then.
     */
    private boolean inAnime;

    /**
     * The Exhibitor is built once with this first activity and kept for any later activity.
     */
    private CorpPicExhibitionView(BaseCorpActivity mactivity) {
        this.mactivity = mactivity;
        exhibitor = new Exhibitor(mactivity);
    }

    /**
     * Resets the state for a new config. The middle slot loads first with updateSize true, so its
     * arrival triggers show. The neighbours use offsets -1 and +1 and stay empty when that index
     * is out of range. The loading indicator started here is hidden by show's start or by a failed
     * load.
     */
    private void commonInit() {
        mactivity.showLoading(false, 30000, null);
        pics = config.getPicUrls();
        picSize = pics.size();
        currentIndex = config.getCurrentIndex();
        deleteBtn.setVisibility(View.GONE);
        descLabel.setVisibility(config.getExhibitType() == 1 ? View.VISIBLE : View.GONE);
        deleteBtn.setText(MyContextWrapper.getContextWrapper().getResources().getString(R.string.delete));
        inEvent = false;
        exhibitorUpdating = false;
        inAnime = false;
        generateImgView(exhibitor.second, 0);
        generateImgView(exhibitor.first, -1);
        generateImgView(exhibitor.third, 1);
        updateIndex();
    }

    /**
     * Loads pics[index] into imageView on a background task. An out-of-range index returns at
     * once, which is how the slots before index 0 and after the last picture stay empty. A random
     * tag from 0 to 99 is stored on the view before the request. Each later step compares that tag
     * with the view's current one, so if the view is reused for another index before the download
     * finishes, the stale bitmap is dropped. An empty url, a stale tag or a null bitmap hides the
     * loading indicator and removes the gallery handler.
     */
    private void displayImg(final ImageView imageView, int index, final boolean updateSize) {
        if (index >= picSize || index < 0)
            return;
        String url = pics.get(index);
        if (TextUtils.isEmpty(url)) {
            mactivity.hideLoading();
            Leoma.getInstance().removeHandlerFromMap("NativeScene.photo_gallery");
            return;
        }
        // A view that already shows a picture is reset to the placeholder so the old image is not
        // shown while the new one loads.
        if (imageView.getDrawable() != null) {
            imageView.setImageResource(R.drawable.pic_default);
        }

        final int tag = (int) (Math.random() * 100);
        imageView.setTag(tag);
        CorpTaskDispatcher.httpPost(new Runnable() {
            @Override
            public void run() {
                // return if expired
                if (tag != (int) imageView.getTag()) {
                    mactivity.hideLoading();
                    Leoma.getInstance().removeHandlerFromMap("NativeScene.photo_gallery");
                    return;
                }
                final Bitmap webImg = AppUtils.getWebImg(url, viewWidth, viewHeight);
                if (webImg == null || tag != (int) imageView.getTag()) {
                    mactivity.hideLoading();
                    Leoma.getInstance().removeHandlerFromMap("NativeScene.photo_gallery");
                    return;
                }
                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // return if expired
                        if (tag != (int) imageView.getTag()) {
                            return;
                        }
                        imageView.setImageBitmap(webImg);
                        // Fits the bitmap inside the view area while keeping its aspect, dividing
                        // by the larger of the two ratios. Example: a 2000x1000 bitmap in a
                        // 1000x1500 area gives ratio max(2, 0.67) = 2, so it becomes 1000x500.
                        // Only the middle slot's first load passes updateSize.
                        if (updateSize) {
                            float ratio = Math.max((float) webImg.getWidth() / viewWidth,
                                    (float) webImg.getHeight() / viewHeight);
                            imgWidth = webImg.getWidth() / ratio;
                            imgHeight = webImg.getHeight() / ratio;
                            show();
                        }
                    }
                });
            }
        });

    }

    /**
     * Runs when the finger lifts after a slide. If the middle view moved more than a fifth of
     * viewWidth, updateExhibitor first rotates the slots, so the incoming neighbour becomes second
     * and keeps its translation. Example: with viewWidth 1000, a translation of -250 is at most
     * -200, so toNext is true. The animation then brings second back to 0.
     */
    private void endSlide() {
        sliding = false;
        final boolean toNext = exhibitor.second.getTranslationX() <= -viewWidth * 1.0 / 5;
        final boolean toPrev = exhibitor.second.getTranslationX() >= viewWidth * 1.0 / 5;
        if (toNext || toPrev) {
            updateExhibitor(toPrev);
        }
        final float startX = exhibitor.second.getTranslationX();
        exhibitor.first.setTranslationX(startX - Config.ScreenWidth);
        exhibitor.third.setTranslationX(startX + Config.ScreenWidth);

        Task slideTask = new Task() {
            @Override
            public void update(ValueAnimator animation, float t) {
                // If a new slide begins before this settle finishes, the animator is ended and the
                // new slide takes over positioning.
                if (sliding && t < 1) {
                    animation.end();
                } else if (!sliding) {
                    float translationX = startX * (1 - t);
                    exhibitor.second.setTranslationX(translationX);
                    // After a rotation, only the view on the side second came from follows it;
                    // without a rotation both neighbours follow at one screen width.
                    if (toPrev) {
                        exhibitor.third.setTranslationX(translationX + Config.ScreenWidth);
                    } else if (toNext) {
                        exhibitor.first.setTranslationX(translationX - Config.ScreenWidth);
                    } else {
                        exhibitor.first.setTranslationX(translationX - Config.ScreenWidth);
                        exhibitor.third.setTranslationX(translationX + Config.ScreenWidth);
                    }

                    // At t = 1, startX*(1-t) is exactly 0, so this block runs on the final frame.
                    if (translationX == 0) {
                        if (toNext) {
                            exhibitor.third.setTranslationX(Config.ScreenWidth);
                        } else if (toPrev) {
                            exhibitor.first.setTranslationX(Config.ScreenWidth);
                        }
                    }
                }
            }
        };
        // The duration scales with the distance still to travel. Example: ScreenWidth 1080 and
        // startX 270 give 300*810/1080 = 225 ms.
        valueAnimator((long) (300 * (Config.ScreenWidth - Math.abs(startX)) / Config.ScreenWidth), false, slideTask);
    }

    /**
     * Reverses show over 500 ms with touches locked. It fades the root from 1 to 0 while moving
     * and scaling the middle view back to scaleRect, then hide detaches the overlay. The gallery
     * handler is removed right away, not when the animation ends. scaleRect is set by
     * initShowOffset.
     */
    private void exit() {
        valueAnimator(true, new Task() {

            @Override
            public void finish() {
                hide();
            }


            public void update(ValueAnimator animation, float t) {
                rootView.setAlpha(1 - t);
                exhibitor.second.setTranslationX(scaleRect.getLeft() * t);
                exhibitor.second.setTranslationY(scaleRect.getTop() * t);
                // scaleRect stores the same ratio as width and height, so width supplies both
                // scales; the scale runs from 1 at t = 0 to ratio at t = 1.
                exhibitor.second.setScaleX((scaleRect.getWidth() - 1) * t + 1);
                exhibitor.second.setScaleY((scaleRect.getWidth() - 1) * t + 1);
            }
        });
        Leoma.getInstance().removeHandlerFromMap("NativeScene.photo_gallery");
    }

    /**
     * Makes the view fill the root with IMG_MARGIN on each side, above the delete button. It is
     * placed offset screen widths away and starts loading picture currentIndex+offset. Only offset
     * 0 sizes the image and triggers show.
     */
    private void generateImgView(ImageView view, int offset) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(IMG_MARGIN, IMG_MARGIN, IMG_MARGIN, IMG_MARGIN);
        params.addRule(RelativeLayout.ABOVE, R.id.delete_btn);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.color.transparent);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setTranslationX(offset * Config.ScreenWidth);
        displayImg(view, currentIndex + offset, offset == 0);
    }

    /**
     * The view is detached on the UI thread, and only if it is still attached to decorView when
     * the runnable runs.
     */
    private void hide() {
        if (isShown()) {
            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (rootView.getParent() == decorView) {
                        decorView.removeView(rootView);
                    }
                }
            });
        }
    }

    /**
     * Closes the gallery with the exit animation; does nothing if no instance exists yet.
     */
    public static void hideExhibitor() {
        if (instance != null) {
            instance.exit();
        }
    }

    /**
     * Computes the start transform that makes the fitted image, scaled about the view center,
     * cover config's offset rectangle. The image is centered, leaving marginW and marginH free on
     * each side; ratio is the larger of the offset size over the image size. Example: an 800x600
     * image with a 200x100 offset gives ratio max(0.25, 0.17) = 0.25. With viewWidth 1000, marginW
     * is 100, so tx = left - 25 - 375 - IMG_MARGIN. This needs imgWidth and imgHeight from
     * displayImg.
     */
    private void initShowOffset() {
        float marginW = (viewWidth - imgWidth) / 2;
        float marginH = (viewHeight - imgHeight) / 2;
        float ratio = Math.max(config.getOffset().getWidth() / imgWidth, config.getOffset().getHeight() / imgHeight);
        float tx = config.getOffset().getLeft() - marginW * ratio - viewWidth * (1 - ratio) / 2 - IMG_MARGIN;
        float ty = config.getOffset().getTop() - marginH * ratio - viewHeight * (1 - ratio) / 2 - IMG_MARGIN;
        scaleRect = new Rect(tx, ty, ratio, ratio);

        exhibitor.second.setScaleX(ratio);
        exhibitor.second.setScaleY(ratio);
        exhibitor.second.setTranslationX(tx);
        exhibitor.second.setTranslationY(ty);
    }

    /**
     * Inflates the overlay once and adds the three slots. second is added last, so at first the
     * middle image draws above the others.
     */
    private void initView() {
        rootView = (RelativeLayout) RelativeLayout.inflate(mactivity, R.layout.pic_exhibition_layout, null);
        indexLabel = (TextView) rootView.findViewById(R.id.index_label);
        deleteBtn = (Button) rootView.findViewById(R.id.delete_btn);
        descLabel = (TextView) rootView.findViewById(R.id.desc_label);
        rootView.addView(exhibitor.first);
        rootView.addView(exhibitor.third);
        rootView.addView(exhibitor.second);
        setListeners();
    }

    /**
     * A null activity reports whether the overlay is shown for whichever activity owns the
     * instance. Otherwise it reports this only when that same activity owns it.
     */
    public static boolean isShowing(BaseCorpActivity activity) {
        if (instance == null)
            return false;
        boolean isSame = (activity == null && instance.mactivity != null)
                || (activity != null && activity == instance.mactivity);
        return isSame ? instance.isShown() : false;
    };

    /**
     * A root attached to any parent other than decorView counts as not shown.
     */
    private boolean isShown() {
        return rootView != null && rootView.getParent() != null && rootView.getParent() == decorView;
    }

    /**
     * Used by delete after the middle view has slid up out of sight; the chosen neighbour slides
     * to 0. On finish the roles swap: the old middle view is parked one screen width to that side
     * with its vertical offset cleared, and it becomes that neighbour. The neighbour becomes
     * second, and then onDone runs.
     */
    private Task replaceExhibitor(final boolean replaceLeft, final Runnable onDone) {
        return new Task() {

            @Override
            public void update(ValueAnimator animation, float t) {
                if (replaceLeft) {
                    // Each frame scales the current position rather than the start position, so
                    // the view approaches 0 faster than linearly and reaches 0 at t = 1.
                    exhibitor.first.setTranslationX(exhibitor.first.getTranslationX() * (1 - t));
                } else {
                    exhibitor.third.setTranslationX(exhibitor.third.getTranslationX() * (1 - t));
                }
            }

            @Override
            public void finish() {

                ImageView view = replaceLeft ? exhibitor.first : exhibitor.third;
                if (replaceLeft) {
                    exhibitor.first = exhibitor.second;
                } else {
                    exhibitor.third = exhibitor.second;
                }
                exhibitor.second.setTranslationX(replaceLeft ? -Config.ScreenWidth : Config.ScreenWidth);
                exhibitor.second.setTranslationY(0);
                exhibitor.second = view;
                if (onDone != null) {
                    onDone.run();
                }
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        // Ignored during animations and slides. If config names a delete API, it is run in the
        // current web view as api(index, "key"). With one picture or fewer the gallery exits.
        // Otherwise the middle view slides up over 300 ms, and then a neighbour slides in to take
        // its place.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (inAnime || sliding)
                    return;
                if (!TextUtils.isEmpty(config.getDeleteApi())) {
                    WebViewComponent wv = null;
                    if (CorpEngine.currentActivity() instanceof BaseCorpActivity) {
                        wv = CorpBusinessNavigator.getInstance().currentWV();
                    }
                    if (wv != null) {
                        wv.executeJS(config.getDeleteApi() + "(" + currentIndex + ", \"" + config.getKey() + "\")", null);
                    }
                }
                if (picSize <= 1) {
                    exit();
                    return;
                }
                Task slideTask = new Task() {
                    @Override
                    public void update(ValueAnimator animation, float t) {
                        exhibitor.second.setTranslationY(-Config.ScreenHeight * t);
                    }
                };
                // Deleting the last picture must take the left neighbour because no right one
                // exists. Example: picSize 3 and currentIndex 2 give replaceLeft.
                boolean replaceLeft = currentIndex + 1 == picSize;
                Task replaceTask = replaceExhibitor(replaceLeft, new Runnable() {
                    @Override
                    public void run() {
                        // After removal, deleting the last picture steps the index back and the
                        // left slot loads the new previous picture. Otherwise the same index now
                        // names the next picture, which is already in the middle. Example:
                        // deleting c from a,b,c at index 2 leaves index 1 showing b, and the left
                        // slot loads a.
                        pics.remove(currentIndex);
                        picSize = pics.size();
                        if (currentIndex == picSize) {
                            currentIndex--;
                            displayImg(exhibitor.first, currentIndex - 1, false);
                        } else {
                            displayImg(exhibitor.third, currentIndex + 1, false);
                        }
                        updateIndex();
                    }
                });
                valueAnimator(300, true, slideTask, replaceTask);
            }
        });

        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a locking animation runs, every touch is consumed and ignored.
                if (inAnime) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return touchBegin(event);
                    case MotionEvent.ACTION_UP:
                        return touchEnd(event);
                    case MotionEvent.ACTION_MOVE:
                        return touchMove(event);
                    default:
                        return false;
                }
            }

        });
    }

    /**
     * Runs only when the overlay is detached or nearly transparent. It attaches the overlay and
     * sets the start transform. Then, over 500 ms with touches locked, it fades in while moving
     * and scaling the middle view from scaleRect to its fitted place.
     */
    private void show() {
        if (!isShown() || rootView.getAlpha() <= 0.1) {
            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    updateView();
                    initShowOffset();
                    Task showTask = new Task() {
                        @Override
                        public void start() {
                            mactivity.hideLoading();
                        }

                        @Override
                        public void update(ValueAnimator animation, float t) {
                            rootView.setAlpha(t);
                            exhibitor.second.setTranslationX(scaleRect.getLeft() - scaleRect.getLeft() * t);
                            exhibitor.second.setTranslationY(scaleRect.getTop() - scaleRect.getTop() * t);
                            exhibitor.second.setScaleX(scaleRect.getWidth() * (1 - t) + t);
                            exhibitor.second.setScaleY(scaleRect.getWidth() * (1 - t) + t);
                        }
                    };
                    valueAnimator(true, showTask);
                }
            });
        }
    }

    /**
     * A null config is replaced by a default one, and an overlay already showing is detached
     * before commonInit restarts loading. The method returns before anything is visible; show runs
     * once the middle bitmap arrives.
     */
    public static CorpPicExhibitionView showExhibitor(BaseCorpActivity mactivity, ExhibitionObject config) {
        if (config == null) {
            config = new ExhibitionObject();
        }
        if (instance == null) {
            instance = new CorpPicExhibitionView(mactivity);
            instance.initView();
        } else {
            instance.mactivity = mactivity;
        }
        if (instance.isShown()) {
            instance.hide();
        }
        instance.config = config;
        instance.commonInit();
        return instance;
    }

    /**
     * Moves the middle view by diff and keeps the neighbours exactly one screen width to each
     * side. When a neighbour's translation comes within twice IMG_MARGIN of 0, the slots rotate at
     * once. The view under the finger then becomes the middle one mid-drag.
     */
    private void slide(float diff) {
        int margin = IMG_MARGIN;
        final ImageView view = exhibitor.second;
        exhibitor.second.setTranslationX(view.getTranslationX() + diff);
        exhibitor.first.setTranslationX(view.getTranslationX() - Config.ScreenWidth);
        exhibitor.third.setTranslationX(view.getTranslationX() + Config.ScreenWidth);

        if (exhibitorUpdating) {
            return;
        }
        final boolean toPrev = exhibitor.first.getTranslationX() >= -margin * 2;
        final boolean toNext = exhibitor.third.getTranslationX() <= margin * 2;
        if (toPrev || toNext) {
            exhibitorUpdating = true;
            updateExhibitor(toPrev);
        }
    }

    private boolean touchBegin(MotionEvent event) {
        if (!inEvent) {
            downX = event.getX();
            eventType = EventTypeClick; // 默认是点击或长按事件，尚未移动的情况下，点击，双击，长按都属于这一类
            inEvent = true;
            return true;
        }
        return false;
    }

    /**
     * A gesture that never became a slide counts as a tap and closes the gallery; a slide is
     * settled by endSlide.
     */
    private boolean touchEnd(MotionEvent event) {
        if (inEvent) {
            switch (eventType) {
                case EventTypeClick:
                    exit();
                    break;
                case EventTypeSlide:
                    endSlide();
                    break;

                case EventTypePop:
                    break;

                default:
                    break;
            }

            inEvent = false;
            return true;
        }
        return false;
    }

    /**
     * Before a slide, a move turns into one once the finger is more than SLIDE_MIN from the down
     * point. During a slide, motion toward a missing neighbour is refused: dragging right (diff >
     * 0) needs currentIndex > 0, and dragging left needs a next picture. lastX is first set by
     * that switching move, so slide deltas are measured from there, not from downX.
     */
    private boolean touchMove(MotionEvent event) {
        if (inEvent) {
            if (eventType == EventTypeSlide) {
                float diff = event.getX() - lastX;
                lastX = event.getX();
                if ((diff >= 0 || currentIndex < picSize - 1) && (diff <= 0 || currentIndex > 0)) {
                    slide(diff);
                    return true;
                }
                return false;
            } else {
                lastX = event.getX();
                if (Math.abs(lastX - downX) > SLIDE_MIN) {
                    eventType = EventTypeSlide;
                    sliding = true;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Rotates the three views one step and moves currentIndex. For toPrev, the old first becomes
     * second and the old second becomes third. The old third is reused as the new first and
     * reloaded with the picture before the new current one. toNext mirrors this.
     */
    private void updateExhibitor(boolean toPrev) {// toPrev: left->right
        currentIndex += toPrev ? -1 : 1;
        if (toPrev) {
            ImageView temp = exhibitor.first;
            exhibitor.first = exhibitor.third;
            exhibitor.third = exhibitor.second;
            exhibitor.second = temp;
            displayImg(exhibitor.first, currentIndex - 1, false);
        } else {
            ImageView temp = exhibitor.third;
            exhibitor.third = exhibitor.first;
            exhibitor.first = exhibitor.second;
            exhibitor.second = temp;
            displayImg(exhibitor.third, currentIndex + 1, false);
        }
        updateIndex();
        exhibitorUpdating = false;
    }

    /**
     * Shows a one-based position, such as 3/7 for index 2 of 7. The description changes only for
     * exhibit type 1 with a non-null entry at currentIndex; otherwise the old text stays.
     */
    private void updateIndex() {
        indexLabel.setText((currentIndex + 1) + "/" + picSize);
        if (config.getExhibitType() == 1 && config.getDescriptions() != null
                && currentIndex < config.getDescriptions().size()) {
            String desc = config.getDescriptions().get(currentIndex);
            if (desc != null) {
                descLabel.setText(desc);
            }
        }
    }

    /**
     * Starts the overlay fully transparent for the fade-in. It then attaches the overlay to the
     * activity's content view unless it is already there, detaching it from any other parent
     * first. decorView records that content view for isShown and hide.
     */
    private void updateView() {
        rootView.setAlpha(0);
        ViewGroup content = (ViewGroup) mactivity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (rootView == null
                || (rootView.getParent() != null && (rootView.getParent() == null || rootView.getParent() == content))) {
            return;
        }
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        decorView = content;
        decorView.addView(rootView);
    }

    /**
     * Runs the tasks one after another, each on its own animator over the same from, to and
     * duration; the next one starts from the previous end callback. With lockAnime, inAnime turns
     * true when the first starts and false after the last ends. Example: valueAnimator(300, true,
     * slideTask, replaceTask) runs 600 ms in total with touches locked. A null task still takes
     * its full duration.
     */
    private void valueAnimator(final float from, final float to, final long duration, final boolean lockAnime, int index,
                               final Task... tasks) {
        if (tasks == null || tasks.length - index <= 0)
            return;
        final Task task = tasks[index];
        final int remaining = tasks.length - index - 1;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                if (task != null) {
                    task.update(animation, t);
                }
            }
        });
        animator.addListener(new MAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (task != null) {
                    task.finish();
                }
                if (remaining == 0) {
                    if (lockAnime) {
                        inAnime = false;
                    }
                } else {
                    valueAnimator(from, to, duration, lockAnime, index + 1, tasks);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (index == 0 && lockAnime) {
                    inAnime = true;
                }
                if (task != null) {
                    task.start();
                }
            }
        });
        animator.start();
    }

    /**
     * Always animates from 0 to 1, so t is the fraction of progress.
     */
    private void valueAnimator(long duration, boolean lockAnime, final Task... tasks) {
        valueAnimator(0, 1, duration, lockAnime, 0, tasks);
    }

    private void valueAnimator(boolean lockAnime, final Task... tasks) {
        // The default duration is 500 ms, as used by show and exit.
        valueAnimator(500, lockAnime, tasks);
    }

}
