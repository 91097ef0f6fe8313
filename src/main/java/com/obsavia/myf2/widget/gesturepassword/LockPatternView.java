/*
 * A 3x3 pattern-lock view. Touches are mapped to grid cells through cellSize, centerX and centerY,
 * which place a square grid in the middle of the padded area. Each newly hit cell is marked in
 * selected and appended to pattern, with a skipped middle dot filled in by addCell. The listener
 * gets copies of the list at each step and on finger up. onDraw reads the same state to draw the
 * connecting lines, the trailing line to the finger and the dots, tinted by displayMode.
 */
package com.obsavia.myf2.widget.gesturepassword;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obsavia.myf2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern view. Dragging over the dots builds a pattern; the listener hears the start,
 * each added dot, the clearing and, when the finger lifts, the finished pattern. A pattern is
 * stored as the dot indexes (row * 3 + column) written one after another, e.g. "0124".
 */
public class LockPatternView extends View {

    /**
     * Only changes the colour of chosen dots and lines; resetPattern always returns it to Correct.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * One dot of the grid. Two cells are equal when row and column are, so drawn patterns can be
     * compared with List.equals.
     */
    public static class PatternCell {
        public final int row;
        public final int column;

        public PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getIndex() {
            return row * 3 + column;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PatternCell)) {
                return false;
            }
            PatternCell cell = (PatternCell) o;
            return row == cell.row && column == cell.column;
        }

        @Override
        public int hashCode() {
            // Index 0 to 8 is unique per cell, so the hash agrees with equals.
            return getIndex();
        }
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }

    /**
     * Cells in the order they were hit; never holds the same cell twice, because handleMove skips
     * cells already marked in selected.
     */
    private final List<PatternCell> pattern = new ArrayList<PatternCell>();
    /**
     * Mirrors pattern as selected[row][column] so a repeat hit is found without searching the
     * list.
     */
    private final boolean[][] selected = new boolean[3][3];
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    /**
     * True from the first dot hit until the finger lifts or the pattern is reset; ACTION_UP
     * reports a pattern only when it is true.
     */
    private boolean inProgress;
    /**
     * Last touch point, used by onDraw for the line from the last dot to the finger.
     */
    private float touchX;
    private float touchY;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Parses the stored form; null or "" gives an empty pattern.
     */
    public static List<PatternCell> stringToPattern(String string) {
        List<PatternCell> result = new ArrayList<PatternCell>();
        if (string == null) {
            return result;
        }
        for (int i = 0; i < string.length(); i++) {
            // Characters outside '0' to '8' are skipped; for example "0a4" gives cells (0,0) and
            // (1,1).
            int index = string.charAt(i) - '0';
            if (index >= 0 && index < 9) {
                result.add(new PatternCell(index / 3, index % 3));
            }
        }
        return result;
    }

    public static String patternToString(List<PatternCell> pattern) {
        StringBuilder sb = new StringBuilder();
        // A null list gives "", the same as an empty one.
        if (pattern != null) {
            for (PatternCell cell : pattern) {
                sb.append(cell.getIndex());
            }
        }
        return sb.toString();
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /**
     * Stays until the next resetPattern, which a new touch or clearPattern triggers.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /**
     * Nothing here turns input back on; onTouchEvent refuses every event afterwards.
     */
    public void disableInput() {
        inputEnabled = false;
    }

    /**
     * Unlike clearPattern, this does not call onPatternCleared, so a new touch-down clears
     * silently.
     */
    private void resetPattern() {
        pattern.clear();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                selected[r][c] = false;
            }
        }
        inProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    private float cellSize() {
        // Integer content sizes are divided as floats; a 300 by 300 content area gives cells of
        // 100.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        float size = cellSize();
        // Leftover width is split evenly on both sides: width 400, height 300 and no padding give
        // size 100 and left 50, so column 1 is centred at 200.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size * 3) / 2;
        return left + size * column + size / 2;
    }

    private float centerY(int row) {
        float size = cellSize();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size * 3) / 2;
        return top + size * row + size / 2;
    }

    /**
     * The cell whose dot area (a third of the cell around its centre) holds the point, or null.
     */
    private PatternCell hitCell(float x, float y) {
        // With cells of 100 the hit radius is about 33, less than half a cell, so the hit areas of
        // neighbours never overlap.
        float radius = cellSize() / 3;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return new PatternCell(r, c);
                }
            }
        }
        return null;
    }

    private void addCell(PatternCell cell) {
        if (!pattern.isEmpty()) {
            // A straight move across a dot that is not chosen yet takes that dot too.
            PatternCell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // A jump of two in a row or column with no step of one in the other is a straight line
            // over a middle dot: (0,0) to (2,2) gives (1,1) and (0,0) to (0,2) gives (0,1), while
            // (0,0) to (2,1) adds nothing.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                // Halving the difference works for negative steps too: from (2,2) to (0,0), -2 / 2
                // is -1, giving (1,1).
                int row = last.row + dRow / 2;
                int column = last.column + dColumn / 2;
                // A middle dot already in the pattern is crossed without being added again.
                if (!selected[row][column]) {
                    addSingleCell(new PatternCell(row, column));
                }
            }
        }
        addSingleCell(cell);
    }

    private void addSingleCell(PatternCell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            // A copy is passed so a listener can keep it; LockSetActivity stores the detected
            // list, which clearing the live list would otherwise empty.
            listener.onPatternCellAdded(new ArrayList<PatternCell>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch fall through to other views.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops the previous drawing and any Wrong colouring before the first
                // hit is tested.
                resetPattern();
                handleMove(touchX, touchY);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Intermediate points batched into this move event are checked too, so a fast
                // swipe does not miss dots it passed over.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A touch that never hit a dot reports nothing on lift.
                if (inProgress) {
                    inProgress = false;
                    invalidate();
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
                    }
                }
                return true;
            // A cancelled gesture is cleared with the onPatternCleared callback, not reported.
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
        }
        return false;
    }

    private void handleMove(float x, float y) {
        PatternCell cell = hitCell(x, y);
        // Touches outside every hit area and on dots already chosen change nothing.
        if (cell != null && !selected[cell.row][cell.column]) {
            // onPatternStart fires once per gesture, just before the first dot is added.
            if (!inProgress) {
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
            }
            addCell(cell);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = cellSize();
        // Before layout the width or height can be zero, so there is nothing to draw.
        if (size <= 0) {
            return;
        }
        int normalColor = getResources().getColor(R.color.lock_dot_normal);
        int chosenColor = getResources().getColor(displayMode == DisplayMode.Wrong
                ? R.color.lock_dot_wrong : R.color.lock_dot_selected);
        // Cells of 100 give a dot radius of 12.5 and a line width of 6.25.
        float dotRadius = size / 8;
        linePaint.setStrokeWidth(dotRadius / 2);
        linePaint.setColor(chosenColor);
        // Lines are drawn first so the dots drawn afterwards sit on top of them.
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell from = pattern.get(i - 1);
            PatternCell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), linePaint);
        }
        if (inProgress && !pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                if (selected[r][c]) {
                    dotPaint.setColor(chosenColor);
                    // A chosen dot gets a faint halo with the same radius as the hit area.
                    dotPaint.setAlpha(60);
                    canvas.drawCircle(centerX(c), centerY(r), size / 3, dotPaint);
                    // setColor also sets the alpha, so this puts back the colour's own alpha
                    // before the solid dot is drawn.
                    dotPaint.setColor(chosenColor);
                } else {
                    dotPaint.setColor(normalColor);
                }
                canvas.drawCircle(centerX(c), centerY(r), dotRadius, dotPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the smaller of the offered width and height.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // When the height is unspecified, as inside a scroll view, getDefaultSize gives the
        // suggested minimum height, which may be far too small, so the width alone sets the side.
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int side = Math.min(width, height);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = width;
        }
        setMeasuredDimension(side, side);
    }
}
