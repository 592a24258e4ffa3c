/*
 * Arranges the children on a horizontal ring seen from the front. Each child is placed at its
 * position in childViews times angleStep plus rotation. It is shifted sideways by the sine of that
 * angle, shrunk by its depth, and stacked so that depth decides drawing order. A horizontal drag,
 * taken from the children once it passes the touch slop, turns the ring through rotateBy. Lifting
 * the finger, or clicking a child, animates rotation to a whole number of steps. On that
 * animation's last frame childViews is rotated by the same number of steps, rotation goes back to
 * 0, and the listener gets the front child's inflation index. The lists are built only in
 * onFinishInflate, so onLayout expects every child to come from inflation.
 */
package net.quanotec.app.yodoosaas.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import net.quanotec.app.yodoosaas.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Rotate3DCircleLayout extends ViewGroup {
    /**
     * Every constructor reads the platform touch slop, which both touch handlers compare with the
     * horizontal distance from the down point.
     */
    public Rotate3DCircleLayout(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public Rotate3DCircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public Rotate3DCircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    /**
     * 触发滑动的最小距离
     */
    private int touchSlop;
    /**
     * 子控件列表
     */
    private List<View> childViews = new LinkedList<View>();
    /**
     * One ChildInfo per child with its last computed depth; it is sorted for drawing order and
     * kept apart from the ring order held in childViews.
     */
    private List<ChildInfo> itemInfos = new ArrayList<ChildInfo>();
    private ItemClickListener itemClickListener;
    private ScrollChangeListener scrollChangeListener;

    @SuppressLint("NewApi")
    private void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 触摸状态，0为静止，1为滑动
     */
    private int touchState;
    /**
     * 第一次触摸的位置（x坐标）
     */
    private int downX;
    /**
     * 第一次触摸的位置（y坐标）
     */
    private int downY;
    /**
     * 上一次触摸的位置（x坐标）
     */
    private int lastX;
    /**
     * 上一次触摸的位置（y坐标）
     */
    private int lastY;
    /**
     * 环形的半径
     */
    private int radius;
    /**
     * 旋转的角度
     */
    private int rotation;
    /**
     * 每个子item占的角度
     */
    private int angleStep;

    /**
     * Base scale from computeScale, set in onMeasure and multiplied by each child's depth factor
     * in onLayout.
     */
    private float scale;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes straight from the spec, while height is raised to the tallest child's, even
        // past the spec's limit.
        this.measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cHeight = child.getMeasuredHeight();
            if (height < cHeight)
                height = cHeight;
        }
        this.setMeasuredDimension(width, height);
        Log.d("Rotate", width + "," + height);
        // The radius is a fixed 130dp whatever the measured width, and the single scale taken from
        // the first child's width is applied to every child.
        radius = DisplayUtil.dpToPx(getContext(), 130f);
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scale = computeScale(radius, child.getMeasuredWidth());
        }
    }

    /**
     * Picks a scale at which a child half a step from the front exactly spans the chord between
     * neighbouring slots, 2r·sin(half step), after the same (c − dy/2)/c depth factor onLayout
     * applies. For six children (step 60°, half 30°) dy ≈ 0.134r, the chord is r and the factor ≈
     * 0.967, so scale ≈ r / (0.967·childWidth). The field is also set as a side effect.
     */
    private float computeScale(float radius, int childWidth) {
        int halfAngle = angleStep / 2;
        float mRadius = radius;
        float dy = mRadius - (float) (mRadius * Math.cos(toRadians(-1 * halfAngle)));
        float c = mRadius * 2f;
        double distance = 2 * mRadius * Math.sin(toRadians(halfAngle));
        scale = (float) (distance / (childWidth * ((c - dy / 2f) / c)));
        return scale;
    }

    /**
     * Places childViews[i], not getChildAt(i), at ring angle i·step + rotation: x = centre +
     * r·sin(angle) rounded, depth = r − r·cos(angle), running from 0 at the front to 2r at the
     * back. Depth is halved before scaling, so the back child gets (2r − r)/2r, half of scale,
     * while the front one keeps all of it. Every child is vertically centred.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = childViews.get(i);
            float rotateAngle = toRadians(angleStep * i + rotation);
            int centerXPos = getMeasuredWidth() / 2;
            int childCenterX = centerXPos + (int) (0.5 + radius * Math.sin(rotateAngle));
            float dy = (float) (radius * Math.cos(rotateAngle));
            float depth = radius - dy;// close to 0, closest, far from 0, farest
            depth = depth / 2f;
            float realScale = (radius * 2 - depth) * scale / (radius * 2);
            child.setScaleX(realScale);
            child.setScaleY(realScale);
            int left = childCenterX - child.getMeasuredWidth() / 2;
            int top = height / 2 - child.getMeasuredHeight() / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // Runs after every child has its new angle, so the drawing order follows this pass's
        // depths.
        reorderChildren();
    }

    /**
     * 1. compute the depth for each child view 2. reorder the view in the container
     */
    private void reorderChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ChildInfo info = itemInfos.get(i);
            final View child = info.view;
            // Depth is found by the view's current ring position, because childViews is rotated
            // after each animation while itemInfos keeps its own order.
            int index = childViews.indexOf(child);
            info.depth = computeItemDepth(index);// update the depth
        }
        // Sorts by ChildInfo's own ordering. bringChildToFront moves a child to the end of the
        // child list, where it is drawn last and so on top; a child is moved when it sits lower
        // than its sorted rank.
        Collections.sort(itemInfos);
        for (int i = 0; i < count; i++) {
            View child = itemInfos.get(i).view;
            if (indexOfChild(child) < i)
                bringChildToFront(child);
        }
    }

    /**
     * Each child's tag is its inflation index. The click listener passes that index out, and
     * animateRotation reads it back to compute selectedIndex.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTag(i);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The turn toward the clicked child starts before the listener hears of the
                    // click.
                    rotateToChild(v);
                    if (itemClickListener != null)
                        itemClickListener.onItemClick((Integer) v.getTag());
                }
            });
            ChildInfo info = new ChildInfo();
            info.view = child;
            info.depth = computeItemDepth(i);
            itemInfos.add(info);
            childViews.add(child);
        }
        Collections.sort(itemInfos);
        // Integer division: 7 children give a step of 51°, leaving a 3° gap at the end of the
        // ring. At least one child is needed, since the count is the divisor.
        angleStep = 360 / getChildCount();
    }

    /**
     * Lets taps reach the children, but takes the gesture once the finger has moved horizontally
     * more than the slop from the down point. Returning true routes the rest of the gesture to
     * onTouchEvent. lastX is set there so the first drag delta starts from that point; vertical
     * movement alone never intercepts.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 0 && Math.abs(x - downX) > touchSlop) {
                    touchState = 1;
                    lastX = x;
                    lastY = y;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Clears the gesture so the next down starts from touchState 0.
                downX = -1;
                downY = -1;
                lastX = -1;
                lastY = -1;
                touchState = 0;
                break;
        }
        // Updated on every event, so lastX always holds the previous event's x for the next move.
        lastX = x;
        lastY = y;
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Always returns true, so after a down that no child consumed the layout keeps receiving the
     * gesture. The move that first crosses the slop only switches touchState; later moves turn the
     * ring.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 0) {
                    if (Math.abs(x - downX) > touchSlop)
                        touchState = 1;
                } else {
                    // Only the horizontal movement since the previous event turns the ring.
                    int offsetX = x - lastX;
                    rotateBy(offsetX);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Snaps from whatever rotation the drag left, before the gesture state is cleared.
                snapToNearestItem();
                downX = -1;
                downY = -1;
                lastX = -1;
                lastY = -1;
                touchState = 0;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * 旋转角度
     *
     * @param offsetX
     */
    private void rotateBy(int offsetX) {
        // A drag of one radius turns the ring 90°; fractions of a degree carry over to later moves.
        rotationRemainder += offsetX * 1f / radius * 90;
        // Casting truncates toward zero. With a 390px radius a 5px drag gives 1.15°, adding 1 and
        // keeping 0.15; −1.15° likewise adds −1 and keeps −0.15.
        int wholeDegrees = (int) rotationRemainder;
        rotationRemainder -= wholeDegrees;
        rotation += wholeDegrees;
        requestLayout();
    }

    /**
     * Part of a degree of drag not yet added to rotation, always smaller than one in size.
     */
    private float rotationRemainder;

    /**
     * The animation currently driving rotation; a new one stops it first.
     */
    private ValueAnimator rotationAnimator;

    /**
     * Steps rotation through every integer from from to to in 300 ms, laying out again on each
     * frame.
     */
    private void animateRotation(int from, int to) {
        if (from == to)
            return;
        // The previous animation loses its listeners before it is cancelled, so it neither folds
        // its turn into childViews nor reports to scrollChangeListener.
        if (rotationAnimator != null) {
            rotationAnimator.removeAllListeners();
            rotationAnimator.removeAllUpdateListeners();
            rotationAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        rotationAnimator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                rotation = value;
                // On the last frame the turn is folded into the list order. With angleStep 60 and
                // rotation 120, step is 2, so the last view moves to the front twice. Every view
                // then sits two slots later at the angle it already had, and rotation can return
                // to 0. The step is first reduced modulo the child count.
                if (animation.getAnimatedFraction() == 1) {
                    int step = rotation / angleStep;
                    step = step % childViews.size();
                    int times = Math.abs(step);
                    while (times > 0) {
                        times--;
                        if (step > 0) {
                            // Index 0 lands at angle 0, the front, so the moved view becomes the
                            // selected one.
                            View view = childViews.remove(childViews.size() - 1);
                            childViews.add(0, view);
                            selectedIndex = Integer.parseInt(view.getTag().toString());
                        } else {
                            // Turning the other way, the front view goes to the end and the view
                            // behind it, whose tag is one higher, takes the front.
                            View view = childViews.remove(0);
                            selectedIndex = Integer.parseInt(view.getTag().toString()) + 1;
                            // Past the last item the index wraps back to 0.
                            if (selectedIndex == getChildCount())
                                selectedIndex = 0;
                            childViews.add(view);
                        }
                    }
                    // reset the rotation angle
                    rotation = 0;
                }
                // Lays out on every frame so the children follow rotation.
                requestLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Fires after the last frame has set selectedIndex.
                if (null != scrollChangeListener)
                    scrollChangeListener.onScrollChanged(selectedIndex);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * 捕捉到离的最近的那个child
     */
    private void snapToNearestItem() {
        // Java's remainder takes the sign of rotation. With angleStep 60, rotation 100 gives mod
        // 40, more than half a step, so to is 120. Rotation −100 gives mod −40 and to −120, and
        // rotation 70 gives mod 10 and to 60.
        int mod = rotation % angleStep;
        int from = rotation;
        int to = rotation;
        if (Math.abs(mod) > angleStep / 2) {
            if (rotation > 0)
                to = rotation + (angleStep - mod);
            else
                to = rotation - (angleStep + mod);
        } else {
            to = rotation - mod;
        }
        Log.e("Rotate", "from:" + from + ",to:" + to);
        // Equal ends start nothing, so no listener call follows a drag that already stopped on a
        // step.
        animateRotation(from, to);
    }

    /**
     * Inflation index of the child at the front, set on each animation's last frame.
     */
    @SuppressLint("NewApi")
    int selectedIndex = 0;

    /**
     * 选中某一个子控件
     *
     * @param view
     */
    public void rotateToChild(View view) {
        // Uses the view's ring position, not its tag.
        int index = childViews.indexOf(view);
        int selectedAngle = getChildAngle(index);
        selectedAngle = selectedAngle % 360;
        // Turns the child the short way to the front. With angleStep 60, angle 240 gives +120 and
        // angle 60 gives −60. A child already at 0 gives 0, and animateRotation then does nothing.
        if (selectedAngle > 0) {
            if (selectedAngle > 180) {
                selectedAngle = 360 - selectedAngle;
            } else {
                selectedAngle = selectedAngle * -1;
            }
        } else {
            if (selectedAngle < -180) {
                selectedAngle = selectedAngle + 360;
            } else {
                selectedAngle = selectedAngle * -1;
            }

        }
        int from = rotation;
        int to = rotation + selectedAngle;
        animateRotation(from, to);
    }

    /**
     * 获取子控件当前所在的角度
     *
     * @param index
     * @return
     */
    private int getChildAngle(int index) {
        // Angle in degrees of a ring position, not reduced modulo 360.
        return index * angleStep + rotation;
    }

    /**
     * 计算子控件的深度
     *
     * @param index
     * @return
     */
    private float computeItemDepth(int index) {
        float mRotateAngle = toRadians(index * angleStep + rotation);
        int mCenterXPos = getMeasuredWidth() / 2;
        int mRadius = radius;
        float sin = (float) Math.sin(mRotateAngle);
        float dy = (float) (mRadius * Math.cos(mRotateAngle));
        // Same depth as onLayout before halving: 0 at the front, r at ±90°, 2r at 180°.
        return mRadius - dy;
    }

    /**
     * Receives the inflation index of the child that ends at the front after a turn.
     */
    public interface ScrollChangeListener {
        public void onScrollChanged(int index);
    }

    /**
     * Receives the clicked child's inflation index.
     */
    public interface ItemClickListener {
        public void onItemClick(int index);
    }

    /**
     * 设置item的点击监听器
     *
     * @param itemClickListener
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置滚动监听器
     *
     * @param scrollChangeListener
     */
    public void setOnScrollChangeListener(ScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    /**
     * Converts whole degrees to float radians, so 90 gives about 1.5708.
     */
    private static float toRadians(int degrees) {
        return (float) (1f * degrees / 180 * Math.PI);
    }
}
