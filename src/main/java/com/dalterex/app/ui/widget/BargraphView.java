/*
 * Draws a bar chart of signal values on a grid scaled from 0 to maxValue. The two setData methods
 * parse their input into {label, value} pairs and hand them to setBars, which swaps the shared
 * bars list under its lock and requests a redraw. onDraw reads the same list under the same lock,
 * so data can be replaced from any thread. Bars and grid lines are placed in proportion to
 * maxValue.
 */
package com.dalterex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar graph of GPS satellite signal strengths (SNR in dB), one bar per satellite, with grid lines
 * every scale step up to the scale maximum.
 */
public class BargraphView extends View {
    /**
     * Read on each draw, so new values only show after a redraw, which setScale requests.
     */
    public int step = 10;
    public int maxValue = 50;
    /**
     * One {label, value} pair per bar.
     */
    public final List<int[]> bars = new ArrayList<>();
    /**
     * One paint is shared by grid, bars and labels, so onDraw sets its color before each kind of
     * drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BargraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text height is 10 scaled pixels, so labels follow the user's font size setting.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 10);
    }

    public void setScale(int step, int maxValue) {
        this.step = step;
        this.maxValue = maxValue;
        postInvalidate();
    }

    /**
     * One signal value per entry; the bars are numbered from 1.
     */
    public void setDataStrArray(String[] values) {
        List<int[]> list = new ArrayList<>();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                list.add(new int[]{i + 1, toInt(values[i])});
            }
        }
        setBars(list);
    }

    /**
     * Takes NMEA GSV sentences (satellite number and SNR of each satellite) or a plain list of
     * values separated by commas or spaces.
     */
    public void setDatas(String text) {
        List<int[]> list = new ArrayList<>();
        if (text != null) {
            if (text.contains("GSV")) {
                // Splitting on CR, LF and '$' also separates sentences that arrive joined on one
                // line.
                for (String line : text.split("[\\r\\n$]+")) {
                    // Drops the checksum after '*'. The -1 limit keeps trailing empty fields, so a
                    // last group with an empty SNR still counts as complete.
                    String[] f = line.split("\\*")[0].split(",", -1);
                    if (!f[0].endsWith("GSV")) {
                        continue;
                    }
                    // After the talker, count, index and total fields come groups of
                    // satellite number, elevation, azimuth, SNR.
                    for (int i = 4; i + 3 < f.length; i += 4) {
                        // A group with no satellite number is not drawn.
                        if (!f[i].isEmpty()) {
                            list.add(new int[]{toInt(f[i]), toInt(f[i + 3])});
                        }
                    }
                }
            } else {
                // Trimming first keeps leading and trailing whitespace from producing extra empty
                // entries; labels still follow each entry's position in the split array.
                String[] values = text.trim().split("[,;\\s]+");
                for (int i = 0; i < values.length; i++) {
                    if (!values[i].isEmpty()) {
                        list.add(new int[]{i + 1, toInt(values[i])});
                    }
                }
            }
        }
        setBars(list);
    }

    private void setBars(List<int[]> list) {
        // Locked with onDraw so a draw never sees a half-filled list. postInvalidate lets this run
        // off the UI thread.
        synchronized (bars) {
            bars.clear();
            bars.addAll(list);
        }
        postInvalidate();
    }

    private static int toInt(String s) {
        try {
            // Parses as float, then truncates toward zero: "37.9" gives 37. Empty, unparsable or
            // null input yields 0.
            return (int) Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: at scaledDensity 2 the text size is 20 and textH is 30. That leaves a 30 px
        // band under the bars for labels and 30 px above the top grid line.
        float textH = paint.getTextSize() * 1.5f;
        float left = paint.measureText(String.valueOf(maxValue)) + textH / 2;
        float bottom = getHeight() - textH;
        float height = bottom - textH;
        float width = getWidth() - left;
        // A view too small to draw in, or maxValue 0, draws nothing; the maxValue check also keeps
        // the divisions below from dividing by zero.
        if (height <= 0 || width <= 0 || maxValue <= 0) {
            return;
        }
        paint.setColor(Color.LTGRAY);
        // With step 10 and maxValue 50 this draws lines and labels at 0, 10, 20, 30, 40 and 50. A
        // step of 0 or less skips the grid but still draws the bars.
        for (int v = 0; step > 0 && v <= maxValue; v += step) {
            float y = bottom - height * v / maxValue;
            canvas.drawLine(left, y, getWidth(), y, paint);
            canvas.drawText(String.valueOf(v), 0, y + paint.getTextSize() / 3, paint);
        }
        synchronized (bars) {
            if (bars.isEmpty()) {
                return;
            }
            float slot = width / bars.size();
            for (int i = 0; i < bars.size(); i++) {
                int[] bar = bars.get(i);
                // Values are clamped to 0..maxValue, so a negative or oversized value cannot draw
                // outside the plot.
                int value = Math.max(0, Math.min(bar[1], maxValue));
                float x = left + slot * i;
                // The threshold uses integer math: 50 * 3 / 5 = 30, so 30 and above is green, 1 to
                // 29 orange, and 0 gray.
                paint.setColor(value >= maxValue * 3 / 5 ? Color.rgb(0x33, 0xCB, 0x63)
                        : value > 0 ? Color.rgb(0xF2, 0x91, 0x57) : Color.GRAY);
                // The bar fills the middle 70% of its slot, leaving 15% of the slot on each side.
                canvas.drawRect(x + slot * 0.15f, bottom - height * value / maxValue, x + slot * 0.85f, bottom, paint);
                paint.setColor(Color.DKGRAY);
                String label = String.valueOf(bar[0]);
                canvas.drawText(label, x + (slot - paint.measureText(label)) / 2, bottom + paint.getTextSize(), paint);
            }
        }
    }
}
