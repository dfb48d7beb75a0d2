/*
 * Concrete preview page that hands loading to a PreviewLoadPresenter and creates previews through
 * PreviewContainerFactory. For pictures whose original can be viewed but is not yet cached, it
 * adds a bottom-centred button that reloads at the image_2048 category. In offline mode the
 * version key comes from the stored offline record. updateFileItem refreshes that record and
 * forces a reload, or starts a plain preview when there is none.
 */
package com.cybezo.file.preview.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cybezo.decoder.Previewable;
import com.cybezo.ext.utils.ViewUtils;
import com.cybezo.file.R;
import com.cybezo.file.preview.PreviewContainerFactory;
import com.cybezo.io.hd.HDUtils;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.coredata.NewOfflineItemService;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.NewOfflineItem;

public class PreviewLoadFragment extends BasePreviewLoadFragment {
    private PreviewLoadPresenter presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is created only once and kept across re-attachment; it is destroyed in
        // onDestroy.
        if(presenter == null){
            presenter = new PreviewLoadPresenter(this, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null){
            presenter.destroy();
        }
    }

    @Override
    protected void startLoad(LoadPreviewRequest request) {
        // Relies on onAttach having created the presenter.
        presenter.load(request);
    }

    @Override
    protected Previewable createPreviewable(LoadPreviewRequest request) {
        Previewable previewable = PreviewContainerFactory.INSTANCE.create(request);
        // Because obtainPreviewable calls this only when no preview exists yet, the button is set
        // up once per created preview.
        if(request.isPicture()){
            showViewOriginButton(request);
        }
        return previewable;
    }

    @Override
    public void updateFileItem(FileItem fileItem) {
        // With an offline copy, its version key and file item are updated and the reload is
        // forced, so progress restarts from zero; otherwise a normal unforced preview starts.
        NewOfflineItem newOfflineItem = NewOfflineItemService.instance().queryByFileId(fileItem.id);
        if (newOfflineItem != null) {
            newOfflineItem.file_version_key = fileItem.getFile_version_key();
            newOfflineItem.setFileItem(fileItem);
            NewOfflineItemService.instance().replace(newOfflineItem);
            loadPreview(new LoadPreviewRequest.Builder(fileItem).build(), true);
        } else {
            startPreview(new LoadPreviewRequest.Builder(fileItem).build());
        }
    }

    @Override
    protected String getPageName() {
        return PreviewLoadFragment.class.toString();
    }

    @Override
    public String getFileVersionKey() {
        // Offline mode prefers the offline record's version key and falls back to the request's
        // file item when no record exists.
        if(request.isOfflineMode()){
            NewOfflineItem newOfflineItem = NewOfflineItemService.instance().queryByFileId(getFileItem().getId());
            if(newOfflineItem!=null){
                return newOfflineItem.file_version_key;
            }
        }
        return this.request.getFileItem().getFile_version_key();
    }


    @Override
    public void startPreview(LoadPreviewRequest request) {
       // Never forces, so progress keeps its forward-only value.
       loadPreview(request,false);
    }

    @SuppressLint("InflateParams")
    private void showViewOriginButton(LoadPreviewRequest request) {
        // Without a view there is nowhere to place the button, so nothing is done.
        if (getView() == null) {
            return;
        }
        // The button appears only when the original can be viewed and is not cached yet; otherwise
        // any existing button is removed.
        if (HDUtils.INSTANCE.canViewOriginal(request.getFileItem()) && !HDUtils.INSTANCE.isOriginalCached(request.getFileItem())) {
            View button = getView().findViewById(R.id.btn_view_original);
            // A button already added by an earlier call is reused by its id rather than inflated
            // again.
            if (button == null) {
                button = LayoutInflater.from(getBaseActivity()).inflate(R.layout.preview_view_original_button, null);
                // 设置布局参数
                FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                // Sits 66 dp above the bottom edge, centred horizontally.
                params.bottomMargin = ViewUtils.dpToPx(getBaseActivity(), 66.0F);
                addPageView(button,params);
            }
            // A button hidden by an earlier tap shows again.
            button.setVisibility(View.VISIBLE);
            final View finalButton = button;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the fragment's current request rather than the one given
                    // when the button was set up.
                    if (PreviewLoadFragment.this.request == null) {
                        return;
                    }
                    // The new request keeps the file version and review id, switches to the
                    // image_2048 category and turns offline mode off; the button is then hidden.
                    startPreview(new LoadPreviewRequest.Builder(PreviewLoadFragment.this.request.getFileItem()).fileVersion(PreviewLoadFragment.this.request.getFileVersion())
                            .reviewId(PreviewLoadFragment.this.request.getReviewId()).category(PreviewType.Category.image_2048)
                            .offlineMode(false).build());
                    finalButton.setVisibility(View.GONE);
                }
            });
        } else if (getView() != null) {
            View button = getView().findViewById(R.id.btn_view_original);
            if (button != null) {
                removePageView(button);
            }
        }
    }
}
