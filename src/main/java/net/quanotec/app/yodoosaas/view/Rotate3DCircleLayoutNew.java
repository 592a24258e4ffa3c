/*
 * Arranges the children on a horizontal ring that a drag turns and that snaps so a whole step
 * faces front. Each child sits at its childViews position times angleStep plus rotation, is
 * shifted sideways by the sine of that angle, and is turned about its own vertical axis by that
 * angle. Each child is also shrunk by the square root of its depth, and depth decides drawing
 * order. Lifting the finger or clicking a child animates rotation to a whole step. On that
 * animation's last frame childViews is rotated to match, rotation goes back to 0, and the listener
 * gets the front child's inflation index. A turn still running is ended before a new snap or click
 * turn is computed.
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

public class Rotate3DCircleLayoutNew extends ViewGroup {
    public Rotate3DCircleLayoutNew(Context context) {
        super(context);
        // Every constructor enables static child transformations and reads the platform touch
        // slop.
        setStaticTransformationsEnabled(true);
        initTouchSlop(context);
    }

    public Rotate3DCircleLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
        initTouchSlop(context);
    }

    public Rotate3DCircleLayoutNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setStaticTransformationsEnabled(true);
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
     * 旋转最大角度
     */
    private final float maxAngle = 90.0f;
    /**
     * 环形的半径
     */
    private int radius;
    /**
     * 中间位置centerX
     */
    private int centerX;
    /**
     * 旋转的角度
     */
    private int rotation;
    /**
     * 拖动中尚未计入rotation的不足一度的部分
     */
    private float rotationRemainder;
    /**
     * 当前的旋转动画
     */
    private ValueAnimator rotationAnimator;
    /**
     * 每个子item占的角度
     */
    private int angleStep;
    /**
     * friction and cameraDepth only feed depthFactor, which onMeasure recomputes from the radius.
     */
    float friction = 0.3f;
    float cameraDepth = 1280.0f;
    float gravity = 9.8f;
    float depthFactor = 0.0f;
    float zFactor = 0.054831136f;
    private float scale;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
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
        // 下面的数据计算依赖radius
        radius = DisplayUtil.dpToPx(getContext(), 153f);
        // cameraDepth is four radii, so depthFactor = 0.3 / 4r, and 2·depth·depthFactor stays
        // between 0 and 0.3 over depths 0 to 2r whatever the radius.
        cameraDepth = radius * 4;
        depthFactor = friction / cameraDepth;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scale = computeScale(radius, child.getMeasuredWidth());
        }
        // Half the width left after horizontal padding, read from getWidth().
        centerX = getCenterXOfCoverflow();
    }

    /**
     * 计算缩放值
     *
     * @param radius
     * @param childWidth
     * @return
     */
    private float computeScale(float radius, int childWidth) {
        // Sizes a child half a step from the front to span the chord 2r·sin(half step) between
        // neighbouring slots. The child's width is reduced by a (c − dy/2)/c depth factor, and the
        // field is set as a side effect.
        int halfAngle = angleStep / 2;
        float dy = radius - (float) (radius * Math.cos(toRadians(-1 * halfAngle)));
        float c = radius * 2f;
        double distance = 2 * radius * Math.sin(toRadians(halfAngle));
        scale = (float) (distance / (childWidth * ((c - dy / 2f) / c)));
        return scale;
    }

    /**
     * 布局所有的子item<br>
     * 关键点：计算item的缩放和旋转，子item是如何排布的，并重新排序子item在viewgroup的显示层级
     */
    @SuppressLint("NewApi")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions childViews[i] at ring angle i·step + rotation: x = centre + r·sin(angle)
        // rounded, depth = r − r·cos(angle), from 0 at the front to 2r at the back. Every child is
        // vertically centred, and the children are then restacked by depth.
        int height = getMeasuredHeight();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = childViews.get(i);
            float rotateAngle = toRadians(angleStep * i + rotation);
            int centerXPos = getMeasuredWidth() / 2;
            int childCenterX = centerXPos + (int) (0.5 + radius * Math.sin(rotateAngle));
            float dy = (float) (radius * Math.cos(rotateAngle));
            float depth = radius - dy;// close to 0, closest, far from 0, farest
            // Each child is turned about its vertical axis by its ring angle in degrees.
            float itemRotation = getItemRotation(child, rotateAngle);
            child.setRotationY(itemRotation);
            // Keeps depth within the ring's back point, 2r.
            if (depth > radius * 2)
                depth = radius * 2;
            // Scale falls with the square root of depth: 1 at the front, 1 − √0.15 ≈ 0.61 at the
            // sides (depth r) and 1 − √0.3 ≈ 0.45 at the back.
            float finalScale = (float) Math.abs(1.0 - Math.sqrt(Math.abs(2.0f * depth * depthFactor)));
            // The back half is reduced a little more. The front child ends at 0.92 × 0.95 (x × y)
            // and the back one at about 0.35 × 0.37; depth exactly r counts as front.
            if (depth > radius) {
                child.setScaleX((float) (finalScale - 0.1));
                child.setScaleY((float) (finalScale - 0.08));
            } else {
                child.setScaleX((float) (finalScale - 0.08));
                child.setScaleY((float) (finalScale - 0.05));
            }
            child.setRotationY(itemRotation);
            int left = childCenterX - child.getMeasuredWidth() / 2;
            int top = height / 2 - child.getMeasuredHeight() / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // Runs after every child has its new angle, so drawing order follows this pass's depths.
        reorderChildren();
    }

    /**
     * 计算子item的绕着y轴旋转的角度
     *
     * @param child
     * @param angle
     * @return
     */
    private float getItemRotation(View child, float angle) {
        getViewCenterX(child);
        // Subtracts at most one full turn, then converts to degrees. A ring angle of 400° (about
        // 6.98 rad) gives 40, while negative angles stay negative.
        if (angle > 2 * Math.PI)
            angle = (float) (angle - 2 * Math.PI);
        angle = (float) (angle * 180 / Math.PI);
        return angle;
    }

    /**
     * 获取子view的中心X坐标
     *
     * @param child
     * @return
     */
    private int getViewCenterX(View child) {
        // Centre taken from the child's bounds at its last layout.
        return child.getLeft() + child.getWidth() / 2;
    }

    /**
     * 获取容器的中心x坐标
     *
     * @return
     */
    private int getCenterXOfCoverflow() {
        // An offset inside the padded width, not an absolute x.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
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
        // Sorts by ChildInfo's own ordering. A child that sits lower in the child list than its
        // sorted rank is moved to the end, where it is drawn last and so on top.
        Collections.sort(itemInfos);
        for (int i = 0; i < count; i++) {
            View child = itemInfos.get(i).view;
            if (indexOfChild(child) < i)
                bringChildToFront(child);
        }
    }

    /**
     * Each child's tag is its inflation index. The click listener passes it out, and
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
        // Integer division: 7 children give 51°, leaving a 3° gap. At least one child is needed,
        // since the count is the divisor.
        angleStep = 360 / getChildCount();
    }

    /**
     * Lets taps reach the children, but takes the gesture once the finger has moved horizontally
     * more than the slop from the down point. Returning true sends the rest to onTouchEvent, with
     * lastX set so the first drag delta starts there.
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
        // Updated on every event, so lastX always holds the previous event's x.
        lastX = x;
        lastY = y;
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Always returns true, so the layout keeps the gesture after a down no child consumed. The
     * move that first crosses the slop only switches touchState, and later moves turn the ring by
     * their horizontal delta.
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
        // One radius of drag gives 90° of turn; fractions of a degree carry over to later moves.
        rotationRemainder += offsetX * 1f / radius * 90;
        // Casting truncates toward zero. With a 459px radius a 5px drag gives about 0.98°, adding
        // 0 and carrying it, while −1.3° adds −1 and keeps −0.3.
        int wholeDegrees = (int) rotationRemainder;
        rotationRemainder -= wholeDegrees;
        rotation += wholeDegrees;
        requestLayout();
    }

    /**
     * Steps rotation through every integer from from to to in 300 ms, laying out again on each
     * frame. It does not stop an earlier animation itself; both callers end a running one first.
     */
    private void animateRotation(int from, int to) {
        if (from == to)
            return;
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        rotationAnimator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                rotation = value;
                // On the last frame the turn is folded into the list order. With angleStep 60 and
                // rotation −120, step is −2, so the front view moves to the end twice. Every view
                // then keeps its angle once rotation returns to 0. The step is first reduced
                // modulo the child count.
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
                            // The view behind the front one has a tag one higher and now takes the
                            // front.
                            View view = childViews.remove(0);
                            selectedIndex = Integer.parseInt(view.getTag().toString()) + 1;
                            // Past the last item the index wraps back to 0; the view is out of
                            // childViews here, so the item count is getChildCount().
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
        // A running turn is finished first, so two animations never write the rotation at once.
        if (rotationAnimator != null && rotationAnimator.isRunning())
            rotationAnimator.end();
        // Java's remainder takes the sign of rotation. With angleStep 60, rotation 100 gives mod
        // 40, more than half a step, so to is 120. Rotation −100 gives to −120, and rotation 70
        // gives to 60.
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
        // Ending a running turn first folds it into childViews, so the index and rotation read
        // below describe the settled ring.
        if (rotationAnimator != null && rotationAnimator.isRunning())
            rotationAnimator.end();
        int index = childViews.indexOf(view);
        int selectedAngle = getChildAngle(index);
        selectedAngle = selectedAngle % 360;
        // Turns the child the short way to the front. With angleStep 60, angle 240 gives +120 and
        // angle 60 gives −60. A child already at 0 gives 0, and nothing is animated.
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
        // Depth as used in onLayout: 0 at the front, r at ±90°, 2r at 180°.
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
     * Converts whole degrees to float radians, so 180 gives about 3.1416.
     */
    private static float toRadians(int degrees) {
        return (float) (1f * degrees / 180 * Math.PI);
    }
}
