/*
 * Inflates a fixed row layout and keeps references to its parts. setType then shows the control
 * for the row's kind and hides the others. A switch row toggles on any enabled click before the
 * click listener runs, and the inner OptionView stepper clamps and reports its own value.
 */
package com.dalterex.app.ui.widget.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dalterex.app.R;

/**
 * A settings / menu row: name, value text, optional flag and "next" icons. By type: 0 pick list,
 * 1 switch (toggles itself before the click listener runs), 4 seek bar, 5 sub page, 7 option
 * stepper. In a layout, android:text gives the name and android:summary the value text.
 */
public class ConfigTableView extends LinearLayout {
    /**
     * Only 1, 4 and 7 change the row's visible controls; 1 also changes click behaviour. The other
     * values affect neither.
     */
    public int type;
    public final TextView nameView;
    public final TextView textView;
    public final ImageView flagView;
    public final ImageView nextView;
    public final Switch switchView;
    public final View seekLayout;
    public final SeekBar seekBar;
    public final OptionView optionView;

    public ConfigTableView(Context context) {
        this(context, null);
    }

    public ConfigTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.config_table_view_layout, this, true);
        nameView = findViewById(R.id.cfg_name);
        textView = findViewById(R.id.cfg_text);
        flagView = findViewById(R.id.cfg_flag);
        nextView = findViewById(R.id.cfg_next);
        switchView = findViewById(R.id.cfg_switch);
        seekLayout = findViewById(R.id.cfg_seek_layout);
        seekBar = findViewById(R.id.cfg_seekbar);
        optionView = new OptionView(context);
        optionView.setVisibility(GONE);
        LinearLayout row = findViewById(R.id.cfg_row);
        // Inserting at nextView's index places the stepper just before the next icon, which stays
        // at the row's end.
        row.addView(optionView, row.indexOfChild(nextView));
        if (attrs != null) {
            // The returned values come back in the order of this array, so index 0 is text and 1
            // is summary. An absent attribute gives null, which leaves the view empty.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.summary});
            nameView.setText(a.getText(0));
            textView.setText(a.getText(1));
            a.recycle();
        }
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setType(int type) {
        this.type = type;
        switchView.setVisibility(type == 1 ? VISIBLE : GONE);
        seekLayout.setVisibility(type == 4 ? VISIBLE : GONE);
        optionView.setVisibility(type == 7 ? VISIBLE : GONE);
        // Switch and stepper rows hide the value text, since their control shows the state.
        textView.setVisibility(type == 1 || type == 7 ? GONE : VISIBLE);
    }

    public void setFlagIcon(Drawable drawable) {
        flagView.setImageDrawable(drawable);
        flagView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setNextIcon(Drawable drawable) {
        nextView.setImageDrawable(drawable);
        nextView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    @Override
    public boolean performClick() {
        // The toggle comes before super.performClick, so a click listener reading isChecked
        // already sees the new state. A disabled row does not toggle.
        if (type == 1 && isEnabled()) {
            switchView.toggle();
        }
        return super.performClick();
    }

    /**
     * The switch is not disabled here, but performClick skips the toggle while the row is
     * disabled. Alpha 0.5 dims the row.
     */
    public void setTableViewDisable(boolean disable) {
        setEnabled(!disable);
        seekBar.setEnabled(!disable);
        optionView.setEnabled(!disable);
        setAlpha(disable ? 0.5f : 1f);
    }

    public void setSeekBarLeftIcon(int resId) {
        setIcon((ImageView) findViewById(R.id.cfg_seek_left_icon), resId);
    }

    public void setSeekBarRightIcon(int resId) {
        setIcon((ImageView) findViewById(R.id.cfg_seek_right_icon), resId);
    }

    public void setSeekBarLeftString(String text) {
        setLabel((TextView) findViewById(R.id.cfg_seek_left_text), text);
    }

    public void setSeekBarRightString(String text) {
        setLabel((TextView) findViewById(R.id.cfg_seek_right_text), text);
    }

    /**
     * A resource id of 0 or less hides the icon instead of clearing it.
     */
    private static void setIcon(ImageView view, int resId) {
        if (resId > 0) {
            view.setImageResource(resId);
        }
        view.setVisibility(resId > 0 ? VISIBLE : GONE);
    }

    /**
     * Null or empty text hides the label, so no empty gap is left.
     */
    private static void setLabel(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    /** Stepper of option rows: "-", value with unit, "+"; each step reports the new value. */
    public static class OptionView extends LinearLayout {
        public interface OnOptListener {
            void onOpt(int value);
        }

        /**
         * setOptions does not check min ≤ value ≤ max, so a value outside the range is shown as
         * given until the first step clamps it.
         */
        public int min;
        public int max;
        public int step = 1;
        public int value;
        public String unit = "";
        public OnOptListener listener;
        public final TextView valueView;

        public OptionView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int pad = getResources().getDimensionPixelSize(R.dimen.dp_8);
            TextView minus = button(context, "-", pad);
            valueView = new TextView(context);
            TextView plus = button(context, "+", pad);
            addView(minus);
            addView(valueView);
            addView(plus);
            // The lambdas read step at click time, so setOptions can change it later.
            minus.setOnClickListener(v -> change(-step));
            plus.setOnClickListener(v -> change(step));
        }

        private static TextView button(Context context, String text, int pad) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setPadding(pad * 2, pad, pad * 2, pad);
            return view;
        }

        public void setOptions(int min, int max, int step, int value, String unit) {
            this.min = min;
            this.max = max;
            this.step = step;
            this.value = value;
            this.unit = unit == null ? "" : unit;
            // The value shows with the unit appended directly, for example 5 with "s" gives "5s".
            // The listener is not called here.
            valueView.setText(value + this.unit);
        }

        public void setOnOptListener(OnOptListener listener) {
            this.listener = listener;
        }

        private void change(int delta) {
            // Example: min 0, max 10, step 3, value 9. A "+" gives min(10, 12) = 10, which is
            // reported. A second "+" gives 10 again and is ignored.
            int next = Math.max(min, Math.min(max, value + delta));
            // A disabled stepper or a step that the clamp leaves at the same value changes nothing
            // and sends no callback.
            if (!isEnabled() || next == value) {
                return;
            }
            value = next;
            valueView.setText(value + unit);
            if (listener != null) {
                listener.onOpt(value);
            }
        }
    }
}
