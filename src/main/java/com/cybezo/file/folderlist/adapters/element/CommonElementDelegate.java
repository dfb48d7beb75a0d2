/*
 * Renders CommonElement rows from a configurable layout, showing a title, an optional icon, a
 * divider line, a right-side tag and a checkbox as the element asks. Any view lookup in the holder
 * may come back null, since different layouts can be passed in, and each setter skips a view the
 * layout lacks. The three constructors chain down to the one taking a layout and a divider. The
 * defaults are the goto layout and the space-folder divider.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.file.R;

import java.util.List;

public class CommonElementDelegate extends ListAdapterDelegate<CommonElement> {


    private Context context;

    /**
     * Every holder this delegate creates is inflated from this layout, and only views with the
     * expected ids in it are filled in.
     */
    private final int layoutId;

    /**
     * Drawable handed to each holder for ListDividerItemDecoration; it is separate from the
     * in-layout divider view that the element's dividerVisible toggles.
     */
    private Drawable divider;

    public CommonElementDelegate(Context context) {
        this(context, R.layout.folder_home_common_item_for_goto);
    }

    public CommonElementDelegate(Context context, int layoutId) {
        this(context, layoutId, ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2));
    }

    public CommonElementDelegate(Context context, int layoutId, Drawable divider) {
        this.context = context;
        this.layoutId = layoutId;
        this.divider = divider;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ItemHolderV2(rootView);
    }

    @Override
    protected void onBindViewHolder(@NonNull CommonElement item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        ItemHolderV2 itemHolder = (ItemHolderV2) holder;
        itemHolder.bind(item.title, item.icon, item.dividerVisible, item.rightArrowVisible);

        itemHolder.setCheckBoxVisible(item.checkable);
        itemHolder.setChecked(item.isChecked);
        itemHolder.setDivider(divider);
        // A positive height overrides the layout's height: 120 sets params.height to 120 pixels
        // and asks for a new layout pass. Zero or less leaves the view's current height, including
        // one set by an earlier binding of the recycled view.
        int height = item.height;
        if (height > 0) {
            if (holder.itemView != null) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                if (params != null) {
                    params.height = height;
                    holder.itemView.requestLayout();
                }
            }
        }
    }

    @Override
    protected Class getDataClass() {
        return CommonElement.class;
    }

    private static class ItemHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {

        private TextView nameView;
        private ImageView iconView;
        private View dividerView;
        private View tagView;
        private Drawable divider;
        private CheckBox checkBox;

        public ItemHolderV2(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            iconView = itemView.findViewById(R.id.company_icon);
            dividerView = itemView.findViewById(R.id.divider);
            tagView = itemView.findViewById(R.id.tag);
            checkBox = itemView.findViewById(R.id.radioSelected);
        }

        public void setCheckBoxVisible(boolean visible) {
            if (checkBox != null) {
                checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public void setChecked(boolean checked) {
            if (checkBox != null) {
                checkBox.setChecked(checked);
            }
        }

        public void bind(String title, int icon, boolean divider, boolean rightArrow) {
            if (nameView != null) {
                nameView.setText(title);
            }
            if (dividerView != null) {
                dividerView.setVisibility(divider ? View.VISIBLE : View.GONE);
            }
            if (iconView != null) {
                // -1 means no icon, so the view is hidden; any other value is used as a drawable
                // resource id.
                if (icon != -1) {
                    iconView.setImageResource(icon);
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }
            if (tagView != null) {
                tagView.setVisibility(rightArrow ? View.VISIBLE : View.GONE);
            }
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
