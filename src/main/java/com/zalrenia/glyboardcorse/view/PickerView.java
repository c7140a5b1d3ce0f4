package com.zalrenia.glyboardcorse.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: shows five rows of its data with the selected item big in the middle. Dragging
 * up or down moves the selection one row per row height; on release the selected text is
 * reported to the listener.
 */
public class PickerView extends View {

    private static final int ROWS = 5;

    public interface onSelectListener {
        void onSelect(String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> data = new ArrayList<String>();
    private int selected;
    private float moveLen;
    private float lastY;
    private onSelectListener listener;
    private final int textColor;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text in the theme's primary text colour
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        textColor = a.getColor(0, Color.BLACK);
        a.recycle();
    }

    /** Shows the list with its middle item selected. */
    public void setData(List<String> data) {
        this.data = data;
        selected = data.size() / 2;
        moveLen = 0;
        invalidate();
    }

    /** The listener also gets the current selection at once, so the caller's value matches what shows. */
    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
        if (!data.isEmpty()) {
            listener.onSelect(data.get(selected));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = getHeight() / (float) ROWS;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
        for (int i = -ROWS / 2 - 1; i <= ROWS / 2 + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = getHeight() / 2f + i * rowHeight + moveLen;
            // Rows get smaller and fainter away from the middle
            float scale = Math.max(0f, 1f - Math.abs(y - getHeight() / 2f) / (getHeight() / 2f));
            paint.setTextSize(rowHeight * (0.4f + 0.3f * scale));
            paint.setAlpha((int) (255 * (0.2f + 0.8f * scale)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rowHeight = getHeight() / (float) ROWS;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a surrounding ScrollView from taking the drag
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveLen += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down shows earlier items, dragging up later ones; stops at both ends
                while (moveLen > rowHeight / 2 && selected > 0) {
                    selected--;
                    moveLen -= rowHeight;
                }
                while (moveLen < -rowHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    moveLen += rowHeight;
                }
                moveLen = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, moveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveLen = 0;
                invalidate();
                if (listener != null && !data.isEmpty()) {
                    listener.onSelect(data.get(selected));
                }
                break;
        }
        return true;
    }
}
