/*
 * Hosts one file preview and shows a loading page, then either the preview or an error page,
 * inside a PageContainer. onLoadData calls startPreview, which in turn reaches startLoad through
 * loadPreview. The subclass's loader reports back through updateProgress, showPreview or
 * showError. showPreview creates or reuses a child Previewable fragment in R.id.preview_content,
 * hands it the params and tells the host activity the item loaded. The shared request must be set
 * through setRequest or restored from saved state before createView runs, because the loading page
 * reads it. The host activity must implement IPageItemManagerView.
 */
package com.cybezo.file.preview.page;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.exception.ExpectedExceptionHandler;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.listener.OnPreviewStateListener;
import com.cybezo.decoder.listener.OnTouchPageListener;
import com.cybezo.decoder.pdf.PDFDecodeFragment;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.file.R;
import com.cybezo.file.folderlist.common.ItemEventProcesser;
import com.cybezo.file.preview.processor.IPageItemManagerView;
import com.cybezo.image.ImageSize;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.coredata.EncryptRepretationService;
import com.cybezo.model.filecache.CybezoFileCache;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.NetworkException;
import com.cybezo.service.permission.PermissionsManager;
import com.cybezo.widget.view.DonutProgress;
import com.cybezo.widget.view.PageContainer;

public abstract class BasePreviewLoadFragment extends BaseFragment implements PreviewLoadInterface {
    /**
     * Built in createView; its layout depends on the file type of the request.
     */
    LoadingPageHolder loadingPageHolder;
    /**
     * Null until createView runs; several paths check it, but handleError and showError use it
     * directly.
     */
    @Nullable
    PageContainer pageContainer;
    /**
     * Saved and restored under the key "LoadPreviewRequest"; getFileItem, handleError and the
     * holders dereference it without a null check.
     */
    protected LoadPreviewRequest request;
    ItemEventProcesser itemEventProcessor;
    private ErrorPageHolder errorPageHolder;
    private OnTouchPageListener touchPageListener;
    private OnPreviewStateListener previewStateListener;
    private IPageItemManagerView pageItemManagerView;
    /**
     * Set to error in showError and to success once a preview is applied.
     */
    LoadState loadState = LoadState.none;

    /**
     * The listener is stored so that a Previewable created later still gets it in
     * obtainPreviewable, and it is applied at once if one already exists.
     */
    public void setTouchPageListener(OnTouchPageListener touchPageListener) {
        this.touchPageListener = touchPageListener;
        Previewable previewable = getPreviewable();
        if (previewable != null) {
            previewable.setOnTouchPageListener(touchPageListener);
        }
    }

    public void setPreviewStateListener(OnPreviewStateListener previewStateListener) {
        this.previewStateListener = previewStateListener;
        Previewable previewable = getPreviewable();
        if (previewable != null) {
            previewable.setOnPreviewStateListener(previewStateListener);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is cast directly, so an activity that does not implement
        // IPageItemManagerView fails here with ClassCastException.
        pageItemManagerView = (IPageItemManagerView) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemEventProcessor = new ItemEventProcesser(this, null);
        // Restores the request after the fragment is recreated, to match onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("LoadPreviewRequest")) {
            request = (LoadPreviewRequest) savedInstanceState.getSerializable("LoadPreviewRequest");
        }

    }

    @Override
    protected View createView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        // pageContainer must be assigned before the holders are built, since both constructors
        // read it.
        pageContainer = (PageContainer) LayoutInflater.from(getBaseActivity()).inflate(R.layout.layout_preview_page, null);
        errorPageHolder = new ErrorPageHolder();
        loadingPageHolder = new LoadingPageHolder();
        pageContainer.setIsLoading(false);
        pageContainer.setIsError(false);
        return pageContainer;
    }

    @Override
    @CallSuper
    public void onLoadData(boolean isFirst, Bundle savedInstanceState) {
        super.onLoadData(isFirst, savedInstanceState);
        // Re-applies the stored listeners to a child preview that may have survived recreation
        // before starting the load.
        setTouchPageListener(touchPageListener);
        setPreviewStateListener(previewStateListener);
        startPreview(request);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("LoadPreviewRequest", request);
    }

    public void setRequest(LoadPreviewRequest request) {
        this.request = request;
    }

    public void loadPreview(final LoadPreviewRequest request, final boolean force) {
        // Posted with zero delay so startLoad always runs later on the UI thread. A forced load
        // resets progress first, because the loading page only moves forward: after an earlier
        // load reached 800, new updates of 100 would be ignored without the reset.
        runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (force && loadingPageHolder != null) {
                    loadingPageHolder.resetProgress();
                }
                startLoad(request);
            }
        }, 0);
    }

    protected void addPageView(View view, @Nullable FrameLayout.LayoutParams params) {
        if(pageContainer!=null){
            FrameLayout.LayoutParams layoutParams;
            // Without params the view is added as wrap_content in both directions.
            if(params == null){
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }else{
                layoutParams = params;
            }
            pageContainer.addView(view,layoutParams);
        }
    }

    protected void removePageView(View view) {
        if(pageContainer!=null){
            pageContainer.removeView(view);
        }
    }

    /**
     * Returns null while the fragment is not added. Otherwise it reuses the existing child or asks
     * the subclass to create one. It commits synchronously, allowing state loss, so the child is
     * in place before preview is called, and it sets both listeners each time.
     */
    private Previewable obtainPreviewable() {
        Previewable previewable = null;
        if (isAdded()) {
            previewable = getPreviewable();
            if (previewable == null) {
                previewable = createPreviewable(getRequest());
            }
            // A Previewable that is not yet added replaces whatever currently sits in
            // preview_content.
            if (previewable instanceof Fragment && !((Fragment) previewable).isAdded()) {
                getChildFragmentManager().beginTransaction().replace(R.id.preview_content, (Fragment) previewable).commitNowAllowingStateLoss();
            }
            previewable.setOnTouchPageListener(touchPageListener);
            previewable.setOnPreviewStateListener(previewStateListener);
        }
        return previewable;
    }

    protected abstract void startLoad(LoadPreviewRequest request);

    protected abstract Previewable createPreviewable(LoadPreviewRequest request);

    /**
     * Any exception from the lookup is swallowed and treated as there being no preview yet.
     */
    public Previewable getPreviewable() {
        try {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.preview_content);
            if (fragment instanceof Previewable) {
                return (Previewable) fragment;
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public void updateProgress(final int progress, final String text) {
        // Wrapped in runWhenState with RESUMED, while showPreview uses STARTED.
        runWhenState(new Runnable() {
            @Override
            public void run() {
                loadingPageHolder.updateProgress(progress, text);
            }
        }, Lifecycle.State.RESUMED);
    }

    @Override
    public void showPreview(final PreviewParams params) {
        runWhenState(new Runnable() {
            @Override
            public void run() {
                // The loading dialog is dismissed only while the fragment still has a host.
                if (getHost() != null) {
                    LoadingBuilder.dismiss(getSupportFragmentManager());
                }
                applyPreviewParams(params);

            }
        }, Lifecycle.State.STARTED);
    }


    @Override
    public void showError(final Exception e, String message) {
        // The state is recorded at once, before the deferred UI work runs.
        loadState = LoadState.error;
        if (e != null) {
            e.printStackTrace();
        }

        runWhenState(new Runnable() {
            @Override
            public void run() {
                if (getHost() != null) {
                    LoadingBuilder.dismiss(getSupportFragmentManager());
                }
                pageContainer.setIsError(true);
                handleError(e);
            }
        }, Lifecycle.State.RESUMED);
    }

    @Override
    public void dismissLoading() {
        if (getHost() != null) {
            LoadingBuilder.dismiss(getSupportFragmentManager());
        }
    }

    /**
     * Only PDF items look up a stored password by file version key; other items, or a PDF without
     * a record, get an empty string.
     */
    public String getDecryptPassword() {
        if (CybezoFileCache.isPdfItem(getFileItem().getPreview_category())) {
            EncryptRepretation encryptRepretation = EncryptRepretationService.query(getFileVersionKey());
            if (encryptRepretation != null) {
                return encryptRepretation.decryptPassword();
            }
        }
        return "";
    }

    protected void handleError(@Nullable Exception e) {
        pageContainer.setIsLoading(false);
        pageContainer.setIsError(true);
        // No exception, or one with an empty message, falls back to the generic failure text.
        errorPageHolder.setErrorText(e == null || TextUtils.isEmpty(e.getMessage()) ? getString(R.string.preview_fail) : e.getMessage());
        // An unrecognised or null exception maps to unknown, so it ends in the reload case.
        NetworkException.NetExcep exceptionCode = ExpectedExceptionHandler.getExceptionType(e);
        if (exceptionCode == null) {
            exceptionCode = NetworkException.NetExcep.unknown;
        }
        switch (exceptionCode) {
            // Both not-found and access-denied are reported to the host as resource_not_found.
            case resource_not_found:
            case resource_access_denied:
                pageItemManagerView.onItemLoadFailed(request.getFileItem(), new NetworkException(NetworkException.NetExcep.resource_not_found));
                break;
            // These types cannot be previewed, so the page offers the original download instead,
            // with the button visible only when the item's permissions allow downloading.
            case too_large:
            case media_not_support:
            case not_support:
            case repretation_need_long_times:
            case protected_file:
            case preview_not_supported:
                errorPageHolder.showDownloadOriginButton();
                errorPageHolder.setButtonVisible(PermissionsManager.canDownload(getFileItem().parsePermissions()));
                break;
            // Retries with a new request built from the file item alone with useWps(false); other
            // fields of the old request are not carried over.
            case wps_failed:
                errorPageHolder.setErrorText(getString(R.string.preview_fail));
                errorPageHolder.showReloadButton(new LoadPreviewRequest.Builder(request.getFileItem()).useWps(false).build());
                errorPageHolder.setButtonVisible(true);
                break;
            // Retries with the same request unchanged.
            case unknown:
                errorPageHolder.setErrorText(getString(R.string.preview_fail));
                errorPageHolder.showReloadButton(request);
                errorPageHolder.setButtonVisible(true);
                break;
            // Other types keep the error text but hide the button.
            default:
                errorPageHolder.setButtonVisible(false);
                break;
        }
    }

    /**
     * Reports one page when no preview exists yet.
     */
    public int getPageCount() {
        Previewable previewable = getPreviewable();
        if (previewable != null) {
            return previewable.getPageCount();
        }
        return 1;
    }

    /**
     * Only a PDF preview can supply a thumbnail adapter; callers get null for any other type or
     * when nothing is loaded.
     */
    public RecyclerView.Adapter createThumbAdapter(ImageSize thumbSize, PreviewItemViewHolder.OnItemClickListener itemClickListener) {
        Previewable previewable = getPreviewable();
        if (previewable != null && previewable instanceof PDFDecodeFragment) {
            return ((PDFDecodeFragment) previewable).createThumbAdapter(itemClickListener, thumbSize.getWidth(), thumbSize.getHeight());
        }
        return null;
    }

    /**
     * If obtainPreviewable returns null because the fragment is not added, nothing changes and the
     * loading page stays.
     */
    private void applyPreviewParams(PreviewParams params) {
        Previewable previewable = getPreviewable();
        if (previewable == null) {
            previewable = obtainPreviewable();
        }
        if (previewable != null) {
            loadState = LoadState.success;
            previewable.preview(params);
            pageContainer.setLoadingPageVisible(false);
            pageItemManagerView.onItemLoaded(request.getFileItem());
        }
    }


    @Override
    protected String getPageName() {
        return BasePreviewLoadFragment.class.toString();
    }

    public void setPdfSelectable(boolean enable) {
        Previewable previewable = getPreviewable();
        if (previewable instanceof PDFDecodeFragment) {
            ((PDFDecodeFragment) previewable).setSelectable(enable);
        }
    }

    /**
     * Requires request to be set.
     */
    public FileItem getFileItem() {
        return request.getFileItem();
    }

    public LoadPreviewRequest getRequest() {
        return request;
    }


    public abstract String getFileVersionKey();
    public abstract void updateFileItem(FileItem fileItem);
    private enum LoadState {
        none, loading, error, success
    }

    /**
     * Progress bars are given a 0–1000 scale, so 250 fills a quarter. Pictures get a donut
     * indicator, items that isYiqixieItem matches get the "loading" layout, and all other items
     * get the viewer loading layout.
     */
    public class LoadingPageHolder {
        DonutProgress donutProgress;
        ProgressBar progressBar;
        TextView loadingText;

        LoadingPageHolder() {
            if (pageContainer != null) {
                // The progress views are looked up in pageContainer after setLoadingPage, so they
                // are assumed to sit inside it.
                if(CybezoFileCache.isPictureItem(request.getFileItem())){
                    pageContainer.setLoadingPage(LayoutInflater.from(getContext()).inflate(R.layout.viewer_image_loading, null));
                    donutProgress = pageContainer.findViewById(R.id.loading_image_progress);
                    donutProgress.setMax(1000);
                }else if(CybezoFileCache.isYiqixieItem(request.getFileItem())){
                    pageContainer.setLoadingPage(LayoutInflater.from(getContext()).inflate(R.layout.loading, null));
                    progressBar = pageContainer.findViewById(R.id.loading_progress);
                    progressBar.setMax(1000);
                }else{
                    pageContainer.setLoadingPage(LayoutInflater.from(getContext()).inflate(R.layout.viewer_loading, null));
                    progressBar = pageContainer.findViewById(R.id.loading_progress);
                    progressBar.setMax(1000);
                }
                loadingText = pageContainer.findViewById(R.id.loadingText);
                if (loadingText != null)
                    loadingText.setText(getString(R.string.repertation_download));
            }
        }

        /**
         * The bar is used when present, otherwise the donut, and progress only rises: at 600, an
         * update of 400 is ignored. text must not be null, and the label is rewritten only when it
         * changes.
         */
        void updateProgress(int progress, String text) {
            if(progressBar != null){
                if (progress > progressBar.getProgress())
                    progressBar.setProgress(progress);
            }else{
                if (progress > donutProgress.getProgress())
                    donutProgress.setProgress(progress);
            }
            if (loadingText != null && !text.equals(loadingText.getText().toString())) {
                loadingText.setText(text);
            }
        }

        /**
         * Sets both indicators to 0 so that the forward-only rule in updateProgress accepts the
         * next load's values.
         */
        void resetProgress() {
            if (progressBar != null)
                progressBar.setProgress(0);
            if (donutProgress != null)
                donutProgress.setProgress(0);
        }
    }

    /**
     * Wraps the container's error page; any of its views may be missing, so each setter checks for
     * null.
     */
    private class ErrorPageHolder {
        TextView errorText;
        ImageView errorImage;
        Button errorButton;

        ErrorPageHolder() {
            View v = pageContainer.getErrorPage();
            errorText = v.findViewById(R.id.preview_errorText);
            errorImage = v.findViewById(R.id.preview_errorImage);
            errorButton = v.findViewById(R.id.error_button);
        }

        void setErrorText(String text) {
            if (errorText != null)
                errorText.setText(text);
        }

        void setButtonVisible(boolean visible) {
            if (errorButton != null) {
                errorButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        void setButton(String text, View.OnClickListener clickListener) {
            if (errorButton != null) {
                errorButton.setText(text);
                errorButton.setOnClickListener(clickListener);
                errorButton.setVisibility(View.VISIBLE);
            }
        }

        void showDownloadOriginButton() {
            // Does nothing once AppStateManager reports the activity as released.
            if (AppStateManager.isReleased(getActivity())) {
                return;
            }
            // setButton makes the button visible, but handleError then sets visibility from the
            // download permission.
            errorPageHolder.setButton(getString(R.string.downloaded_origin_file), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemEventProcessor.downloadItem(getActivity(), request.getFileItem());
                }
            });
        }

        void showReloadButton(final LoadPreviewRequest request) {
            if (AppStateManager.isReleased(getActivity())) {
                return;
            }
            errorPageHolder.setButton(getString(R.string.preview_reload_source), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the loading state again and restarts with the request that was given
                    // when the button was set up.
                    pageContainer.setIsLoading(true);
                    startPreview(request);
                }
            });
        }

    }

}
