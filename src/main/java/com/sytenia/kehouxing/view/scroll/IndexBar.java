/*
 * A vertical letter strip that splits its height evenly among the letters, draws each one centred
 * in its slot and highlights currentIndex. Touch down and move map the finger's y to a slot and
 * report it only when the slot changes; up or cancel clears the highlight. setLetters swaps the
 * list and clears the highlight. The default list has 27 entries.
 */
package com.sytenia.kehouxing.view.scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 右侧字母索引条，按下或滑动到某个字母时回调 OnLetterChangeListener
 * Java 写成，letters 既可作属性赋值也可 setLetters(list)
 */
public class IndexBar extends View {

    public interface OnLetterChangeListener {
        void onLetterChange(int position, String letter);
    }

    private List<String> letters = new ArrayList<>(Arrays.asList(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"));
    private OnLetterChangeListener onLetterChangeListener;
    private int currentIndex = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public List<String> getLetters() {
        return letters;
    }

    public void setLetters(List<String> letters) {
        this.letters = letters;
        currentIndex = -1;
        invalidate();
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        onLetterChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters == null || letters.isEmpty()) return;
        // For example, a 540 px view with 27 letters gives 20 px slots.
        float itemHeight = (float) getHeight() / letters.size();
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == currentIndex ? Color.parseColor("#FF8A00") : Color.parseColor("#666666"));
            // Ascent is negative, so subtracting the mean of ascent and descent centres the glyphs
            // on the slot's middle.
            float baseline = itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no letters, the gesture is not consumed.
        if (letters == null || letters.isEmpty()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // For example, y=105 in a 540 px view with 27 letters gives 105/540*27 = 5.25, so
                // slot 5, "F".
                int index = (int) (event.getY() / getHeight() * letters.size());
                // Clamped because a moving finger can leave the view; y=-30 maps to -1 and becomes
                // 0.
                index = Math.max(0, Math.min(index, letters.size() - 1));
                // Moving within one slot reports it only once.
                if (index != currentIndex) {
                    currentIndex = index;
                    invalidate();
                    if (onLetterChangeListener != null) {
                        onLetterChangeListener.onLetterChange(index, letters.get(index));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentIndex = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
