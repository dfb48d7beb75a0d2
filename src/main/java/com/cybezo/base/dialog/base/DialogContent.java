package com.cybezo.base.dialog.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.base.R;

/**
 * What a dialog shows between its title and its buttons.
 */
public abstract class DialogContent {
    protected final Context context;

    protected DialogContent(Context context) {
        this.context = context;
    }

    public abstract View createView();

    /**
     * A text.
     */
    public static class TextTips extends DialogContent {
        private CharSequence text;

        public TextTips(Context context) {
            super(context);
        }

        public TextTips setText(CharSequence text) {
            this.text = text;
            return this;
        }

        @Override
        public View createView() {
            TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_text_tips, null);
            view.setText(text);
            return view;
        }
    }

    /**
     * A layout of the caller's.
     */
    public abstract static class ContentView extends DialogContent {
        public ContentView(Context context) {
            super(context);
        }

        public abstract int getLayoutId();

        @Override
        public View createView() {
            return LayoutInflater.from(context).inflate(getLayoutId(), null);
        }
    }
}
