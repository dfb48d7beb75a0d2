/*
 * Shows a footer text row below a list and controls whether ListDividerItemDecoration draws a
 * divider for it. The default divider is loaded once. Each bind passes that drawable, or null,
 * according to the element's dividerVisible flag, and the holder returns it from getDivider.
 */
package com.cybezo.file.folderlist.adapters.element;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;

import java.util.List;

public class FooterElementDelegate extends ListAdapterDelegate<FooterElement> {


    private Context context;
    private Drawable divider;

    public FooterElementDelegate(Context context) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_default_v2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.folder_home_footer, parent, false);
        return new FolderFooterHolder(rootView);
    }

    @Override
    protected void onBindViewHolder(@NonNull FooterElement item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        FolderFooterHolder itemHolder = (FolderFooterHolder) holder;
        itemHolder.bind(item);
        // Passing null rather than skipping the call matters for recycled holders, which would
        // otherwise keep the divider from an earlier element.
        itemHolder.setDivider(item.dividerVisible ? divider : null);
    }

    @Override
    protected Class<FooterElement> getDataClass() {
        return FooterElement.class;
    }

    /**
     * Implements both decoration interfaces: one supplies this row's own divider, the other
     * answers whether the preceding row's divider is shown.
     */
    public static class FolderFooterHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface, ListDividerItemDecoration.PreviousDividerInterface {

        private TextView footerText;
        private Drawable divider;

        public FolderFooterHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.footer);
        }

        public void bind(FooterElement footerElement) {
            footerText.setText(footerElement.text);
            // -1 keeps the current text colour; any other value is used as a colour int. A colour
            // set by an earlier binding of a recycled holder also stays when a later element
            // carries -1.
            if (footerElement.footerColor != -1) {
                footerText.setTextColor(footerElement.footerColor);
            }
        }

        @Override
        public boolean showPreviousDivider() {
            return false;
        }

        @Override
        public Drawable getDivider(int position) {
            return divider;
        }

        public void setDivider(Drawable divider) {
            this.divider = divider;
        }
    }
}
