/*
 * Carries optional text styling for SpanUtils: two colors, a size, a typeface, a click listener
 * and an underline flag, where null means the style is not applied. Values are set on the nested
 * Builder, and build copies them one field at a time into a new SpanStyle through the Builder's
 * static getters.
 */
package app.util.span;

import android.graphics.Typeface;
import android.view.View;

import androidx.annotation.ColorInt;

public class SpanStyle {
    @ColorInt
    public Integer textColor;
    @ColorInt
    public Integer backgroundColor;
    /**
     * Becomes an AbsoluteSizeSpan, so the value is in pixels.
     */
    public Integer textSize;
    public Typeface typeface;
    public View.OnClickListener clickListener;
    /**
     * Null leaves the paint's underline setting unchanged; true or false forces it.
     */
    public Boolean underline;

    public SpanStyle(Builder builder) {
        this.textColor = Builder.getTextColor(builder);
        this.backgroundColor = Builder.getBackgroundColor(builder);
        this.textSize = Builder.getTextSize(builder);
        Builder.getExtraSize(builder);
        this.typeface = Builder.getTypeface(builder);
        this.clickListener = Builder.getClickListener(builder);
        this.underline = Builder.getUnderline(builder);
    }

    /**
     * Only the click listener, text color, underline and typeface have chained setters;
     * backgroundColor, textSize and extraSize must be set as public fields or they stay null.
     */
    public static class Builder {
        public View.OnClickListener clickListener;
        @ColorInt
        public Integer textColor = null;
        @ColorInt
        public Integer backgroundColor = null;
        public Integer textSize = null;
        public Integer extraSize;
        public Typeface typeface;
        public Boolean underline;

        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setTextColor(@ColorInt Integer textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setUnderline(Boolean underline) {
            this.underline = underline;
            return this;
        }

        public static Integer getTextColor(Builder builder) {
            return builder.textColor;
        }

        public static Integer getBackgroundColor(Builder builder) {
            return builder.backgroundColor;
        }

        public static Integer getTextSize(Builder builder) {
            return builder.textSize;
        }

        public static Integer getExtraSize(Builder builder) {
            return builder.extraSize;
        }

        public static Typeface getTypeface(Builder builder) {
            return builder.typeface;
        }

        public static Boolean getUnderline(Builder builder) {
            return builder.underline;
        }

        public static View.OnClickListener getClickListener(Builder builder) {
            return builder.clickListener;
        }

        // 设置样式属性
        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        /**
         * Each call makes a new SpanStyle from the current values, so later changes to the builder
         * do not affect styles already built.
         */
        public SpanStyle build() {
            return new SpanStyle(this);
        }
    }
}
