/*
 * Adds a clear button to a text field: a right-side drawable that shows only while the field has
 * focus and holds text, and that empties the field when tapped. Focus changes and text changes
 * both go through setClearIconVisible, which swaps only the right compound drawable, so a tap
 * counts as a clear only while the icon is shown.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 功能简述:带删除功能的EditText
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    private Drawable clearIcon;
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Index 2 is the right drawable; one set in layout attributes becomes the clear icon,
        // otherwise the bundled delete vector is used, and either way it starts hidden.
        Drawable icon = getCompoundDrawables()[2];
        if (icon == null) {
            icon = ContextCompat.getDrawable(getContext(), R.drawable.widget_vector_input_delete);
        }
        setClearIcon(icon);
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit zone is the strip holding the drawable and its padding, left of the
                // right padding. Example: width 500, padding right 20 and total padding right 78
                // give x between 422 and 480.
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight())) &&
                        (event.getX() < (getWidth() - getPaddingRight()));
                if (isInnerWidth) {
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    @Instrumented
    public void onFocusChange(View v, boolean hasFocus) {
        VdsAgent.onFocusChange(this, v, hasFocus);
        // Kept so that onTextChanged shows the icon only in a focused field.
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    public void setClearIcon(Drawable clearIcon) {
        this.clearIcon = clearIcon;
        int maxWidth = getResources().getDimensionPixelOffset(R.dimen.widget_clear_edit_text_btn_size);
        int width = this.clearIcon.getIntrinsicWidth();
        int height = this.clearIcon.getIntrinsicHeight();
        // Wider icons are scaled down keeping their aspect ratio: max 60 with a 96 by 72 icon
        // gives 60 by 45. Bounds must be set because setCompoundDrawables draws with the
        // drawable's own bounds.
        if (width > maxWidth) {
            width = maxWidth;
            height = (int) (width * 1f / this.clearIcon.getIntrinsicWidth() * height);
        }
        this.clearIcon.setBounds(0, 0, width, height);
        setCompoundDrawablePadding(10);
    }

    protected void setClearIconVisible(boolean show) {
        Drawable rightDrawable = show ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                rightDrawable,
                getCompoundDrawables()[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
