/*
 * Draws a 3x3 grid of rings and turns a touch drag into an ordered list of point ids, which onDraw
 * joins with a line that follows the finger while it is down. On release the list is compared item
 * by item with the answer. A miss counts against tryTimes only when an answer is set, and the
 * listener hears onGestureEvent and, once tryTimes is at zero or below, onUnmatchedExceedBoundary.
 * The drawing stays on screen, in ERROR_COLOR after a miss, until the next press or reset. Without
 * setAnswer nothing matches; without setUnMatchExceedBoundary five misses are allowed.
 */
package net.quanotec.app.yodoosaas.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 gesture lock: the user drags across the points (ids 1 to 9, row by row); on release the drawn
 * sequence is compared with the answer and the listener is told, after the allowed misses it hears so.
 */
public class GestureLockViewGroup extends RelativeLayout {

    private static final int COUNT = 3;
    private static final int NORMAL_COLOR = 0xFFB0B0B0;
    private static final int SELECTED_COLOR = 0xFF3F9FE0;
    private static final int ERROR_COLOR = 0xFFE84B4B;

    /** Told about each point reached, the end of each drawing and running out of tries. */
    public interface OnGestureLockListener {
        void onBlockSelected(int cellId);

        void onGestureEvent(boolean isMatched);

        void onUnmatchedExceedBoundary();
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Point ids in the order reached, never repeating.
     */
    private final List<Integer> selected = new ArrayList<Integer>();
    private int[] answer;
    /**
     * Misses still allowed; each counted miss lowers it, and reset doesn't restore it.
     */
    private int tryTimes = 5;
    private boolean error;
    /**
     * True between press and release; while true the line also runs to touchX, touchY.
     */
    private boolean drawing;
    private float touchX;
    private float touchY;
    private OnGestureLockListener listener;

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw by default, and this turns it on so the grid gets painted.
        setWillNotDraw(false);
        // Stroke widths are in dp scaled by density: 2 dp for the rings, 4 dp for the line.
        float density = context.getResources().getDisplayMetrics().density;
        circlePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnGestureLockViewListener(OnGestureLockListener listener) {
        this.listener = listener;
    }

    /** The sequence of point ids a drawing must repeat to match. */
    public void setAnswer(int[] answer) {
        this.answer = answer;
    }

    /** How many more unmatched drawings are allowed before onUnmatchedExceedBoundary. */
    public void setUnMatchExceedBoundary(int boundary) {
        tryTimes = boundary;
    }

    /** Clears the drawn sequence. */
    public void reset() {
        selected.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    /** Square: the smaller of the offered width and height, 300dp when neither is bounded. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unbounded side counts as Integer.MAX_VALUE, so min picks the bounded one; for
        // example, at most 1080 wide with unspecified height gives a 1080 square.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);
        if (size == Integer.MAX_VALUE) {
            size = (int) (300 * getResources().getDisplayMetrics().density);
        }
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    private float cellSize() {
        // Cells are square and fit the smaller padded side; for example, 900 px inside gives 300
        // px cells.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / (float) COUNT;
    }

    private float centerX(int cellId) {
        // Ids run row by row from 1: for id 5, (4 % 3) gives column 1 and 4 / 3 in centerY gives
        // row 1, the center cell; + 0.5 takes the middle of the cell.
        return getPaddingLeft() + ((cellId - 1) % COUNT + 0.5f) * cellSize();
    }

    private float centerY(int cellId) {
        return getPaddingTop() + ((cellId - 1) / COUNT + 0.5f) * cellSize();
    }

    /** The point under x, y, or 0. */
    private int cellAt(float x, float y) {
        // The hit radius, 0.35 of a cell, is larger than the drawn ring's 0.3, so a touch just
        // outside a ring still selects it.
        float radius = cellSize() * 0.35f;
        for (int id = 1; id <= COUNT * COUNT; id++) {
            float dx = x - centerX(id);
            float dy = y - centerY(id);
            // Compared as squares to avoid a square root; the first id hit wins.
            if (dx * dx + dy * dy <= radius * radius) {
                return id;
            }
        }
        return 0;
    }

    private void select(int cellId) {
        if (selected.contains(cellId)) {
            return;
        }
        if (!selected.isEmpty()) {
            // A straight stroke over a point in between (1 to 3 passes 2) takes that point too.
            int last = selected.get(selected.size() - 1);
            // Summing the row and column indexes of both ends gives twice the midpoint, and two
            // even sums mean a point lies exactly halfway. From 1 to 9: row 0 + 2 = 2, col 0 + 2 =
            // 2, middle 1 * 3 + 1 + 1 = 5. From 1 to 2 the column sum is 1, odd, so nothing is
            // added.
            int row = (last - 1) / COUNT + (cellId - 1) / COUNT;
            int col = (last - 1) % COUNT + (cellId - 1) % COUNT;
            if (row % 2 == 0 && col % 2 == 0) {
                int middle = row / 2 * COUNT + col / 2 + 1;
                if (middle != last && middle != cellId && !selected.contains(middle)) {
                    // The point between is added and reported before the target, so the order
                    // follows the stroke.
                    addCell(middle);
                }
            }
        }
        addCell(cellId);
    }

    private void addCell(int cellId) {
        selected.add(cellId);
        // Fires for every point, including one filled in between.
        if (listener != null) {
            listener.onBlockSelected(cellId);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press discards the previous drawing and its error state.
                reset();
                drawing = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag midway.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: the first point may be under the finger already
            case MotionEvent.ACTION_MOVE: {
                int cellId = cellAt(x, y);
                if (cellId != 0) {
                    select(cellId);
                }
                // The finger position is kept for the trailing line in onDraw.
                touchX = x;
                touchY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                // A release without any point neither counts as a miss nor calls the listener.
                if (selected.isEmpty()) {
                    invalidate();
                    return true;
                }
                finishGesture();
                return true;
            default:
                // Other actions are consumed as well, so the whole gesture stays with this view.
                return true;
        }
    }

    private void finishGesture() {
        boolean matched = isMatched();
        // Without an answer every drawing is unmatched, but those misses aren't counted.
        boolean counted = !matched && answer != null && answer.length > 0;
        if (counted) {
            tryTimes--;
        }
        // A match clears error, but the sequence stays drawn in SELECTED_COLOR.
        error = !matched;
        invalidate();
        if (listener != null) {
            listener.onGestureEvent(matched);
            // Checked after the listener, which may have set a new boundary.
            if (counted && tryTimes <= 0) {
                // With the default 5, the fifth counted miss brings tryTimes to 0 and triggers
                // this. Every later miss fires it again, since tryTimes stays at or below zero.
                listener.onUnmatchedExceedBoundary();
            }
        }
    }

    private boolean isMatched() {
        // A match needs the same length and the same ids in the same order, so 1-2-3 doesn't match
        // 3-2-1.
        if (answer == null || answer.length != selected.size()) {
            return false;
        }
        for (int i = 0; i < answer.length; i++) {
            if (answer[i] != selected.get(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = cellSize();
        // Before layout the size is 0, and nothing is drawn.
        if (size <= 0) {
            return;
        }
        float radius = size * 0.3f;
        int activeColor = error ? ERROR_COLOR : SELECTED_COLOR;
        if (!selected.isEmpty()) {
            path.reset();
            for (int i = 0; i < selected.size(); i++) {
                int id = selected.get(i);
                if (i == 0) {
                    path.moveTo(centerX(id), centerY(id));
                } else {
                    path.lineTo(centerX(id), centerY(id));
                }
            }
            // While the finger is down, the line runs on from the last point to the finger.
            if (drawing) {
                path.lineTo(touchX, touchY);
            }
            linePaint.setColor(activeColor);
            canvas.drawPath(path, linePaint);
        }
        for (int id = 1; id <= COUNT * COUNT; id++) {
            float cx = centerX(id);
            float cy = centerY(id);
            boolean on = selected.contains(id);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setColor(on ? activeColor : NORMAL_COLOR);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            circlePaint.setStyle(Paint.Style.FILL);
            // A filled dot marks each point: 0.35 of the ring radius when selected, 0.12
            // otherwise.
            canvas.drawCircle(cx, cy, on ? radius * 0.35f : radius * 0.12f, circlePaint);
        }
    }
}
