/*
 * Shows a file's version history in a pull-to-refresh list. onCreate takes the file item and a
 * version key from the arguments; an offline copy's key replaces the argument key, and the item's
 * own key fills in if the result is empty. That key decides which row is highlighted. Versions
 * load through the presenter on the first load and on each pull. They return through
 * onVersionsLoaded, which moves to the UI thread, replaces fileItem with the first version's
 * converted item and refills the adapter. Tapping a row asks the presenter to open that version
 * and says whether it is the highlighted one.
 */
package com.cybezo.file.folderlist.originversion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.FileIconUtils;
import com.cybezo.base.baseutils.TimeUtils;
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.file.R;
import com.cybezo.model.DataTypes;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.NewOfflineItem;
import com.cybezo.widget.view.CustomRefreshLayout;
import com.cybezo.widget.view.PageContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class HistoryVersionFragment extends BaseFragment implements IHistoryVersionEvent {
    /**
     * A single drawable shared by every row; each holder returns it to ListDividerItemDecoration.
     */
    private Drawable divider;
    private HistoryVersionAdapter adapter;
    /**
     * Starts as the argument item. After each load it holds the first version's converted item,
     * which later reloads, thumbnail checks and clicks use.
     */
    FileItem fileItem;
    private NewOfflineItem offlineItem = null;
    /**
     * The key of the version treated as selected; it is not changed after onCreate.
     */
    private String versionKey;
    private PageContainer pageContainer;
    private CustomRefreshLayout refreshLayout;

    @Override
    protected String getPageName() {
        return HistoryVersionFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a FileItem under "ItemInfo", because fileItem.id is used just
        // below.
        fileItem = (FileItem) getArguments().getSerializable("ItemInfo");
        versionKey = getArguments().getString("file_version_key");
        // A locally stored offline copy decides which version is highlighted
        offlineItem = NewOfflineItemService.instance().queryByFileId(fileItem.id);
        if (offlineItem != null) {
            versionKey = offlineItem.file_version_key;
        }
        // Whichever source set it, a null or empty key falls back to the item's own key.
        if (TextUtils.isEmpty(versionKey)) {
            versionKey = fileItem.getFile_version_key();
        }
        // Created here so it already exists when createView's refresh listener and onLoadData use
        // it.
        presenter = new HistoryVersionEventPresenter(this, this);

    }

    HistoryVersionEventPresenter presenter;

    @Override
    public View createView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_version, null);
        RecyclerView historyVersionList = view.findViewById(R.id.recycler_view);
        pageContainer = view.findViewById(R.id.page_content);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        divider = ContextCompat.getDrawable(getContext(), R.drawable.item_divider_list_vertical_v2);
        // Each pull reloads the whole list, and showVersions ends the refresh animation.
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadVersions(fileItem);
            }
        });
        adapter = new HistoryVersionAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        ListDividerItemDecoration dividerItemDecoration = new ListDividerItemDecoration(getContext());
        historyVersionList.setLayoutManager(layoutManager);
        historyVersionList.setAdapter(adapter);
        historyVersionList.addItemDecoration(dividerItemDecoration);
        // The loading state stays on until showVersions clears it.
        pageContainer.setIsLoading(true);
        return view;
    }

    @Override
    public void onLoadData(boolean isFirst, Bundle bundle) {
        super.onLoadData(isFirst, bundle);
        // Versions are requested only on the first load.
        if (isFirst) {
           presenter.loadVersions(fileItem);
        }
    }

    @Override
    public void onVersionsLoaded(final List<DataTypes.FileVersion> fileVersions) {
        // Both the row data and the views change inside this runnable, so the adapter and fileItem
        // are only updated on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fileVersions != null && fileVersions.size() > 0) {
                    // Index 0 is the row that bind labels as current, and its item becomes the
                    // base for later loads.
                    DataTypes.FileVersion version = fileVersions.get(0);
                    fileItem = version.convertItem();
                }
                showVersions(fileVersions);
            }
        });
    }

    @Override
    public void onVersionSelected(String filVersionKey, long itemId) {

    }

    public void showVersions(List<DataTypes.FileVersion> fileVersions) {
        // A null list keeps the previous rows, but the refresh and loading indicators are still
        // stopped.
        if (fileVersions != null) {
            adapter.setVersions(fileVersions);
            adapter.notifyDataSetChanged();
        }
        refreshLayout.finishRefresh();
        pageContainer.setIsLoading(false);
    }

    class HistoryVersionAdapter extends RecyclerView.Adapter {
        private List<DataTypes.FileVersion> versions;
        private Context context;
        /**
         * Filled on the first isSelected call and not cleared by setVersions, so later lists reuse
         * the first match.
         */
        DataTypes.FileVersion selectedVersion = null;

        HistoryVersionAdapter(Context context) {
            this.context = context;
            versions = new ArrayList<>();
        }

        /**
         * Replaces the list reference; the caller must call notifyDataSetChanged afterwards, as
         * showVersions does.
         */
        public void setVersions(List<DataTypes.FileVersion> versions) {
            this.versions = versions;
        }

        @Override
        public FileVersionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FileVersionHolder) holder, position);
        }

        public FileVersionHolder inflateItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.history_version_item, parent, false);
            return new FileVersionHolder(itemView);
        }

        public void bindItem(FileVersionHolder holder, int position) {
            // Captured as final so each row's click listener opens the version that was bound to
            // it.
            final DataTypes.FileVersion fileVersion = versions.get(position);
            holder.bind(position, versions.get(position), getItemCount());
            holder.setClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // fileItem is read when the click happens, so the latest converted item is
                    // passed.
                    presenter.openVersion(fileVersion, fileItem, isSelected(fileVersion));
                }
            });
        }

        // Looks up and caches the version whose key matches the local version key
        private boolean isSelected(DataTypes.FileVersion fileVersion) {
            if (selectedVersion == null) {
                for (DataTypes.FileVersion fv : versions) {
                    if (fv.file_version_key.equals(versionKey)) {
                        selectedVersion = fv;
                        break;
                    }
                }
            }
            // The match is made by version number, not key. If no entry has versionKey, the search
            // runs again on every call and returns false.
            return selectedVersion != null && fileVersion.version == selectedVersion.version;
        }

        @Override
        public int getItemCount() {
            return versions.size();
        }
    }

    class FileVersionHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
        private TextView versionText;
        private ImageView thumbView;
        private TextView timeText;
        private TextView nameText;
        private TextView sizeText;
        private TextView editorText;
        private TextView currentText;
        private TextView remarkText;
        private TextView hintText;
        private View rootView;
        private View contentView;

        FileVersionHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            versionText = itemView.findViewById(R.id.tv_version);
            timeText = itemView.findViewById(R.id.tv_time);
            editorText = itemView.findViewById(R.id.tv_editor);
            currentText = itemView.findViewById(R.id.tv_current);
            thumbView = itemView.findViewById(R.id.iv_thumb);
            nameText = itemView.findViewById(R.id.tv_item_name);
            sizeText = itemView.findViewById(R.id.tv_item_size);
            remarkText = itemView.findViewById(R.id.tv_remark);
            hintText = itemView.findViewById(R.id.tv_hint_info);
            contentView = itemView.findViewById(R.id.content);
        }

        public void bind(int index, DataTypes.FileVersion version, int total) {
            FileItem item = version.convertItem();

            // The fallback icon is chosen from the file type of the item's name and is also used
            // while a thumbnail loads.
            int defaultResource = ImageLoaderHelper.getFileIconRes(FileIconUtils.getFileType(item.name));
            if (item == null || !FileIconUtils.canShowThumbnail(getActivity(), item)) {
                ImageLoaderHelper.getInstance(getActivity()).clear(thumbView);
                thumbView.setImageResource(defaultResource);
            } else {
                // The top row uses the file's normal thumbnail, passing -1, when its version id is
                // not positive or its key equals the current fileItem's key. Every other row loads
                // a thumbnail for its own version id.
                if (index == 0 && (version.id <= 0 || item.getFile_version_key().equals(fileItem.getFile_version_key()))) {
                    ImageLoaderHelper.getInstance(getContext()).loadThumbnail(thumbView, item.getFile_version_key(), item.id, -1, defaultResource, null);
                } else {
                    ImageLoaderHelper.getInstance(getActivity()).loadVersionThumbnail(thumbView, item.getFile_version_key(), item.id, version.id, defaultResource);
                }
            }

            // Only the first row gets the current label, whether or not it is also the highlighted
            // one.
            if (index == 0) {
                currentText.setVisibility(View.VISIBLE);
            } else {
                currentText.setVisibility(View.GONE);
            }
            // The highlight follows the versionKey match, so it can fall on an older row, for
            // example when the offline copy holds an older version.
            if (adapter.isSelected(version)) {
                contentView.setBackgroundResource(R.drawable.bg_ripple_blue_stroke);
            } else {
                contentView.setBackgroundResource(R.drawable.bg_ripple_default_item);
            }

            timeText.setText(TimeUtils.formatTime(getResources(), version.modified_at));
            if (version.updater != null) {
                editorText.setVisibility(View.VISIBLE);
                editorText.setText(getString(R.string.bracket, version.updater.getName()));
            } else {
                editorText.setVisibility(View.GONE);
            }
            nameText.setText(version.name);
            sizeText.setText(SystemHelper.formatFileSize(version.size));
            // For example, version 3 shows as "V3".
            String versionNumber = "V" + version.version;
            versionText.setText(versionNumber);

            // The literal text "null" is hidden just like a null or empty remark.
            if (version.remark == null || "".equals(version.remark) || "null".equals(version.remark)) {
                remarkText.setVisibility(View.GONE);
            } else {
                remarkText.setText(getString(R.string.remarks_with_info, version.remark));
                remarkText.setVisibility(View.VISIBLE);
            }

            // The hint shows only when the list holds a single version.
            if (index == 0 && total <= 1) {
                hintText.setVisibility(View.VISIBLE);
            } else {
                hintText.setVisibility(View.GONE);
            }
        }

        public void setClickListener(View.OnClickListener clickListener) {
            rootView.setOnClickListener(clickListener);
        }

        @Override
        public Drawable getDivider(int position) {
            return divider;
        }
    }
}
