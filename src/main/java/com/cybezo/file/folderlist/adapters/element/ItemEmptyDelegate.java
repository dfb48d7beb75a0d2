/*
 * Fills a blank-page row with an optional icon and message taken from a serializable Element. The
 * delegate only inflates and binds. The holder can read the Element's private fields because both
 * are nested in this class.
 */
package com.cybezo.file.folderlist.adapters.element;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.file.R;

import java.io.Serializable;
import java.util.List;

public class ItemEmptyDelegate extends ListAdapterDelegate<ItemEmptyDelegate.Element> {


    public static class Element implements Serializable {
        public Element(Integer iconRes, String text) {
            this.iconRes = iconRes;
            this.text = text;
        }

        /**
         * Leaves both fields null, which gives a row that keeps the layout's own image and text.
         */
        public Element() {
        }

        private @DrawableRes
        Integer iconRes;
        private String text;
    }

    private Context context;
    private LayoutInflater inflater;

    public ItemEmptyDelegate(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new MyViewHolder(inflater.inflate(R.layout.list_item_blankpage, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull Element item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ((MyViewHolder) holder).bind(item);
    }

    @Override
    protected Class getDataClass() {
        return Element.class;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.blank_image);
            textView = itemView.findViewById(R.id.blank_text);
        }

        public void bind(ItemEmptyDelegate.Element element) {
            // A null icon or empty text skips that view, so the layout's default, or whatever an
            // earlier binding set on a recycled holder, stays shown.
            if (element.iconRes != null) {
                iconView.setImageResource(element.iconRes);
            }
            if (!TextUtils.isEmpty(element.text)) {
                textView.setText(element.text);
            }
        }

    }

}
