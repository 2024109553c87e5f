/*
 * Setup step that downloads the selected map entry, shows its progress and outcome, and records
 * the result as the project's map. onAttach creates a MapDownloadManager that reports back through
 * the DownloadListener callbacks, and creating the view starts the download of the item given to
 * setSelectedItem. On Android 10 and later the finished file is copied into a document the user
 * picks through the system create-document screen, and that document's URI is stored. On older
 * versions the downloaded path itself is stored if it holds a valid map.
 */
package app.ui.setup2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.core.ProjectState;
import app.download.DownloadStatus;
import app.download.FileDownloader;
import app.fragments.BaseFragment;
import app.main.data.mapdownload.ListEntry;
import app.main.data.mapdownload.MapDownloadManager;
import app.mapsupport.MapFileUtil;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.client.common.mobile.core.settings.SettingKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MapDownloadFragment extends BaseFragment implements View.OnClickListener, FileDownloader.DownloadListener {

    public interface MapDownloadListener {
        void onOpenMap();

        void onAbort();
    }

    private MapDownloadListener listener;
    private TextView statusText;
    private ImageView failureIcon;
    private ImageView successIcon;
    private ProgressBar progressBar;
    private Button cancelButton;
    private Button openButton;
    private Button retryButton;
    private MapDownloadManager downloadManager;
    private ListEntry selectedItem;
    /**
     * Set by onFileDownloaded and read afterwards by createSaveDocument for the suggested name and
     * by onActivityResult as the source of the copy.
     */
    public String filePath;
    private org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(MapDownloadFragment.class);

    /**
     * Besides wiring the buttons, this starts the download. setSelectedItem must therefore be
     * called before the view is created, and onAttach must already have created downloadManager.
     * Each new view, for example one rebuilt after returning from the back stack, starts another
     * download.
     */
    private void initViews(View rootView) {
        statusText = rootView.findViewById(ViewIds.STATUS_TEXT);
        failureIcon = rootView.findViewById(ViewIds.FAILURE_ICON);
        successIcon = rootView.findViewById(ViewIds.SUCCESS_ICON);
        progressBar = rootView.findViewById(ViewIds.PROGRESS_BAR);
        cancelButton = rootView.findViewById(ViewIds.CANCEL_BUTTON);
        openButton = rootView.findViewById(ViewIds.OPEN_BUTTON);
        retryButton = rootView.findViewById(ViewIds.DOWNLOAD_RETRY_BUTTON);
        cancelButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        updateStatus(DownloadStatus.IN_PROGRESS);
        downloadManager.download(selectedItem);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void createSaveDocument() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_TITLE, new File(filePath).getName());
        startActivityForResult(intent, 1);
    }

    /**
     * Copies in 8192-byte chunks until read returns -1 at the end of the stream, and leaves both
     * streams open for the caller.
     */
    void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) > 0) {
            output.write(buffer, 0, bytesRead);
        }
    }

    public void setSelectedItem(ListEntry item) {
        this.selectedItem = item;
    }

    /**
     * Hides every button, icon and the progress bar first, then shows only those for the given
     * status, so no control from an earlier status lingers. ABORTED shows the failure icon without
     * a retry button.
     */
    public void updateStatus(DownloadStatus status) {
        openButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        failureIcon.setVisibility(View.GONE);
        successIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        switch (status) {
            case IN_PROGRESS:
                progressBar.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                statusText.setText(getString(StringIds.DOWNLOAD_IN_PROGRESS));
                break;
            case SUCCESS:
                successIcon.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.VISIBLE);
                statusText.setText(getString(StringIds.DOWNLOAD_SUCCEEDED));
                break;
            case FAILURE:
                failureIcon.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                statusText.setText(getString(StringIds.DOWNLOAD_FAILED));
                break;
            case ABORTED:
                failureIcon.setVisibility(View.VISIBLE);
                statusText.setText(getString(StringIds.DOWNLOAD_ABORTED));
                break;
        }
    }

    @Override
    public void onStatusChanged(DownloadStatus status) {
        logger.info("Map download status "+status);
        if (isVisible()){
            updateStatus(status);
        }
        if (status == DownloadStatus.ABORTED)
            listener.onAbort();
    }

    @Override
    public void onFileDownloaded(String filePath) {
        this.filePath = filePath;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            createSaveDocument();
        } else { // Android versions < 10 (aka Q)
            if (MapFileUtil.isValidMapFile(getActivity(), filePath)) {
                ProjectState.getInstance().storeProjectSetting(SettingKeys.MAP_FILE, filePath);
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {

            Uri uri;
            if (resultData != null) {
                uri = resultData.getData();
                if (uri != null && uri.getPath() != null && getActivity() != null) {
                    try (FileOutputStream fileOutputStream =
                                (FileOutputStream) getActivity()
                                        .getContentResolver()
                                        .openOutputStream(uri);
                         FileInputStream downloadedFile = new FileInputStream(new File(filePath))) {
                        if (fileOutputStream != null) {
                            copyStream(downloadedFile, fileOutputStream);
                            // Closing here, before the automatic close, finishes the write before
                            // isValidMapFile inspects the same document.
                            fileOutputStream.close();
                            if (MapFileUtil.isValidMapFile(getActivity(), uri.toString())) {//SAF Uri
                                getActivity().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                ProjectState.getInstance().storeProjectSetting(SettingKeys.MAP_FILE, uri.toString());
                                ProjectState.getInstance().storeProjectSetting(SettingKeys.MAP_AUTO_SEARCH,
                                        Boolean.FALSE.toString());
                            }
                        }
                    } catch (IOException e) {
                        // An I/O failure is logged and shown as a failure, and the settings keep
                        // their previous values.
                        logger.error("Error saving map file "+e.getMessage());
                        if (isVisible()) {
                            updateStatus(DownloadStatus.FAILURE);
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (MapDownloadListener) activity;
            // A manager is created on each attach with this fragment as its download listener;
            // onDetach releases it and sets the field to null.
            downloadManager = new MapDownloadManager(activity, this);
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel and retry check for a manager because onDetach nulls it; retry also needs a
        // selected item.
        if (id == ViewIds.CANCEL_BUTTON) {
            if (downloadManager != null)
                downloadManager.cancel();
        } else if (id == ViewIds.OPEN_BUTTON) {
            listener.onOpenMap();
        } else if (id == ViewIds.DOWNLOAD_RETRY_BUTTON) {
            if (downloadManager != null && selectedItem != null) {
                downloadManager.download(selectedItem);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.FRAGMENT_MAP_DOWNLOAD, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        if (downloadManager != null)
            downloadManager.release();
        downloadManager = null;
    }


}
