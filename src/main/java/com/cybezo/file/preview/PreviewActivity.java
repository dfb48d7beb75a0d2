/*
 * Hosts a PreviewLoadFragment for the request taken from the intent. The activity also acts as the
 * IPageItemManagerView. needsInitialLoad builds the title bar from the request, and a failed load
 * shows an error toast and closes the page. The request field is read again on every create, so
 * needsInitialLoad can use it after a recreation too.
 */
package com.cybezo.file.preview;

import android.os.Bundle;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.dialog.toast.ToastType;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.file.R;
import com.cybezo.file.preview.page.PreviewLoadFragment;
import com.cybezo.file.preview.processor.IPageItemManagerView;
import com.cybezo.io.preview.handler.LoadPreviewRequest;
import com.cybezo.model.item.FileItem;
import com.cybezo.net.NetworkException;

/**
 * The preview page of a file: the extra "LoadPreviewRequest" names it. Its title is the file's
 * name (with the version number for an older version); a file that cannot be reached closes it.
 */
public class PreviewActivity extends BaseActionBarActivity implements IPageItemManagerView {
    public static final String EXTRA_REQUEST = "LoadPreviewRequest";
    private LoadPreviewRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        request = (LoadPreviewRequest) getIntent().getSerializableExtra(EXTRA_REQUEST);
        // On a recreation the fragment manager restores the earlier fragment, so a new one is
        // added only on the first create.
        if (savedInstanceState == null) {
            PreviewLoadFragment fragment = new PreviewLoadFragment();
            fragment.setRequest(request);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean needsInitialLoad() {
        // Example: version 3 of "a.pdf" gets the title "V3 a.pdf"; without a file version the name
        // stands alone.
        String title = request.getFileItem().name;
        if (request.getFileVersion() != null) {
            title = "V" + request.getFileVersion().version + " " + title;
        }
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(title).setBackText(getString(R.string.close)).build());
        return true;
    }

    @Override
    public void onItemLoaded(FileItem item) {
    }

    @Override
    public void onItemLoadFailed(FileItem item, NetworkException exception) {
        showToast(getString(R.string.error_has_deleted_or_permission_denied), ToastType.error);
        finish();
    }

    @Override
    public String getPageName() {
        // Class.toString gives "class " followed by the full class name.
        return PreviewActivity.class.toString();
    }
}
