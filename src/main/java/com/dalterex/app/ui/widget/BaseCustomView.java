/*
 * Base for compound views: the constructor inflates the subclass's layout into this frame and then
 * runs the setup hook.
 */
package com.dalterex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/** Compound view: inflates getLayoutId() into itself, then calls setupThumbList(). */
public abstract class BaseCustomView extends FrameLayout {
    public Context context;

    public BaseCustomView(Context context) {
        this(context, null);
    }

    public BaseCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // getLayoutId and setupThumbList run from this constructor, before a subclass's own field
        // initializers and constructor body. Overrides must not depend on subclass fields.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        setupThumbList();
    }

    public abstract int getLayoutId();

    /** Hook run once the layout is inflated. */
    public void setupThumbList() {
    }
}
