/*
 * Gets a template ready for SelectImageActivity. onCreate reads the template id and URL from the
 * intent, takes the template name from the URL's file name, and reports the download to the API.
 * About 100 ms later, openTemplate goes straight to SelectImageActivity if the folder "ae/<name>"
 * already exists. If it does not, downloadTemplate fetches "<name>.zip" into "ae" with
 * PRDownloader behind a progress dialog, and unzipTemplate extracts it, deletes the archive and
 * opens SelectImageActivity. The close icon and the back key both cancel a running download
 * through cancelDownload, which uses downloadTask and the static downloadId.
 */
package com.ixritec.vidbits.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixritec.vidbits.AdUtils;
import com.ixritec.vidbits.BaseActivity;
import com.ixritec.vidbits.R;
import com.ixritec.vidbits.api.APIClient;
import com.ixritec.vidbits.myclasses.IntentExtras;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Priority;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.request.DownloadRequest;
import com.downloader.request.DownloadRequestBuilder;

import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Preview Template Activity for downloading the selected template: opens this activity,
 * downloads the template using the file downloader library and
 * then opens SelectImageActivity.
 */

public class PreviewVideoTemplate extends BaseActivity {

    String templateName;
    String templateId="";
    private String templateUrl="";
    private Dialog progressDialog;
    Context context;
    DownloadRequest downloadTask;
    /**
     * Static, so it is shared by every instance of this activity. It is set for each new download
     * and used to cancel that download through PRDownloader.
     */
    public static int downloadId;


    // Opens the stored template in SelectImageActivity, or downloads it first
    // when it is missing and a network is available; closes this screen otherwise
    private void openTemplate() {
        // The presence of this folder is what counts as "already downloaded", which is why a
        // failed extraction deletes it.
        File dir = new File(AdUtils.getInternalDir(context, "ae"), templateName);
        if (dir.exists()) {
            Intent intent = new Intent(this, SelectImageActivity.class);
            // The parent "ae" folder and the template name are passed separately. The template
            // type is passed through unchanged.
            intent.putExtra(IntentExtras.TEMPLATE_DIR,
                    AdUtils.getInternalDir(context, "ae"));
            intent.putExtra(IntentExtras.TEMPLATE_NAME,templateName);
            intent.putExtra(IntentExtras.TEMPLATE_TYPE, getIntent().getStringExtra(IntentExtras.TEMPLATE_TYPE));
            startActivity(intent);
            finish();
        } else {
            if (isNetworkAvailable(context)) {
                // The archive is saved into the same "ae" folder that it is later extracted into.
                downloadTemplate(AdUtils.getInternalDir(context, "ae"));
            }
            else {
                finish();
            }
        }
    }


    // Cancels the download and closes this screen
    private void onCloseClick(View view) {
        cancelDownload();
        finish();
    }

   // Cancels a running download and dismisses the download dialog
    private void cancelDownload() {
        try {
            // Only a queued or running download is cancelled and its dialog dismissed. Otherwise
            // nothing happens.
            if (downloadTask != null && (downloadTask.getStatus() == Status.QUEUED || downloadTask.getStatus() == Status.RUNNING)) {
                try {
                 downloadTask.cancel();
                    // The download is cancelled both through the request object and through
                    // PRDownloader by its id.
                    PRDownloader.cancel(downloadId);
                    progressDialog.dismiss();
                    } catch (Exception e) {
                    e.printStackTrace();
                    }
            }
        }
        catch (Exception e) {
        e.printStackTrace();
          }
    }

  /**
     * Downloads the template archive into templateDirectory while showing a progress dialog.
     * @param templateDirectory folder the archive is saved to
     */
    public void downloadTemplate(String templateDirectory) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ViewGroup root = findViewById(android.R.id.content);
        // The content root supplies layout parameters, but the view is not attached to it; the
        // dialog's builder takes it instead.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_them_download, root, false);
        builder.setView(view);
        progressDialog = builder.create();
        // Transparent, so only the dialog layout's own background shows.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        ImageView closeIcon = view.findViewById(R.id.iv_close);
        TextView title = view.findViewById(R.id.tv_title);
        final ProgressBar progressBar = view.findViewById(R.id.progress_download_video);
        progressBar.setProgress(0);
        RelativeLayout nativeLayout = view.findViewById(R.id.ads_parent_layout);
        FrameLayout nativeAdLayout = view.findViewById(R.id.framelayout_adplaceholder);
        AdUtils.loadNativeAd(this, nativeAdLayout, nativeLayout);

        // The dialog is shown only while the activity is not finishing, so no window is added to
        // an activity that is closing.
        if (!isFinishing()) {
            progressDialog.show(); 

        }
        closeIcon.setOnClickListener(this::onCloseClick);
        String fileName = templateName + ".zip";
        // The archive is named after the template; for example, the template name "birthday" is
        // saved as "birthday.zip" in templateDirectory.
        DownloadRequestBuilder request = PRDownloader.download(templateUrl, templateDirectory, fileName);
        request.setPriority(Priority.HIGH);
        downloadTask = request.build();
        downloadId = downloadTask.getDownloadId();
        downloadTask.setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                // For example, 512000 of 2048000 bytes gives 25. A value of 100 is never set, so
                // the bar stays at its last lower value until completion dismisses the dialog.
                int percent = (int) (progress.currentBytes * 100 / progress.totalBytes);
                if (percent != 100) {
                    progressBar.setProgress(percent);
                }
            }
        });
        downloadTask.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                try {
                    // Extracted into "ae". A later openTemplate call skips the download only if
                    // this extraction creates "ae/<templateName>", since that is the folder it
                    // checks.
                    unzipTemplate(new File(templateDirectory, templateName + ".zip"),
                            new File(AdUtils.getInternalDir(context, "ae")));
                    // Reached after unzipTemplate returns, and unzipTemplate itself has already
                    // finished the activity by then.
                    progressDialog.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();

                }


            }

            @Override
            public void onError(com.downloader.Error error) {
                // A failed download is cancelled by its id, the user sees a toast, and the screen
                // closes.
                PRDownloader.cancel(downloadId);
                Toast.makeText(context, "Download Failed. Please try again", Toast.LENGTH_SHORT).show();
                if (progressDialog.isShowing()) progressDialog.dismiss();
                finish();


            }
        });

    }

    /**
     * Extracts the template archive into directory, deletes the archive
     * and opens SelectImageActivity. When extraction fails, the partly extracted folder is removed
     * and this screen closes with a toast.
     * @param file,directory ;
     * @exception IOException On input error.
     */
    public void unzipTemplate(File file, File directory) throws IOException {
        // The stream is opened before the try, so a missing archive throws an IOException to the
        // caller without running the cleanup below.
        ZipInputStream zipIS = new ZipInputStream(new
                BufferedInputStream(new FileInputStream(file)));
        boolean extracted = false;
        try {
            int size;
            byte[] buffer = new byte[8192];
            ZipEntry ze;
            while ((ze = zipIS.getNextEntry()) != null) {
                File zipEntryFile = new File(directory, ze.getName());
                // Skip entries that would be written outside the target directory
                if (!zipEntryFile.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // A directory entry uses its own path and a file uses its parent, so nested files
                // are extracted even when the archive has no separate directory entries.
                File destinationParent = ze.isDirectory() ? zipEntryFile :
                        zipEntryFile.getParentFile();
                // If a folder cannot be created, the exception reaches the outer catch and the
                // whole extraction is treated as failed.
                if (!destinationParent.isDirectory() && !destinationParent.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            destinationParent.getAbsolutePath());
                }
                if (ze.isDirectory()) continue;
                FileOutputStream fout = new FileOutputStream(zipEntryFile);
                try {
                    // read returns -1 at the end of the current entry; the next getNextEntry call
                    // then moves on to the following entry.
                    while ((size = zipIS.read(buffer)) != -1) {
                        fout.write(buffer, 0, size);
                    }

                } catch (Exception e) {
                    Log.d("unZipException_file__", "" + e);
                    // A file cut short fails the whole extraction.
                    throw e;
                } finally {
                    fout.close();
                }
            }
            // The archive is deleted only after every entry has been written; after a failure it
            // stays on disk.
            file.delete(); 
            extracted = true;
        } catch (Exception e) {
            Log.d("unZipException_file__", "" + e);
            // A folder left behind would count as a downloaded template.
            deleteTree(new File(directory, templateName));
            Toast.makeText(context, "Download Failed. Please try again", Toast.LENGTH_SHORT).show();
        } finally {
            // The stream is closed and the activity finished whether or not extraction succeeded;
            // only success opens SelectImageActivity first.
            zipIS.close();
            // SelectImageActivity opens only when every entry was extracted.
            if (extracted) {
                Intent intent = new Intent(this, SelectImageActivity.class);
                intent.putExtra(IntentExtras.TEMPLATE_DIR,
                        AdUtils.getInternalDir(context, "ae"));
                intent.putExtra(IntentExtras.TEMPLATE_NAME,templateName);
                intent.putExtra(IntentExtras.TEMPLATE_TYPE, getIntent().getStringExtra(IntentExtras.TEMPLATE_TYPE));
                startActivity(intent);
            }
            finish();
        }

    }

    /**
     * Deletes depth-first, removing children before their parent, because File.delete removes only
     * empty directories. For a plain file, listFiles returns null, so the file is deleted
     * directly.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
// Reports the template download to the API
    public void updateDownloadCount(String templateId) {
        try {
            APIClient.createService()
                    .updateTemplateDownloadCount(templateId)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // A successful response is only logged. Any other response shows a
                            // toast, and a network failure is only printed.
                            if (response.isSuccessful() && response.body() != null) {
                                Log.d("TAG", response.body().toString());
                            } else {
                                Toast.makeText(context, "count Not update", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // A running download is cancelled before the activity closes, so nothing keeps writing the
        // archive after the screen is gone.
        cancelDownload();
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_template);
        this.context = this;
        if (getIntent().getExtras() != null) {
            templateId = getIntent().getStringExtra(IntentExtras.TEMPLATE_ID);
            templateUrl = getIntent().getStringExtra(IntentExtras.PREVIEW_URL);
            getIntent().getBooleanExtra(IntentExtras.KEY_IS_PREMIUM, false);
            // The template name is everything before the first dot of the URL's last path segment;
            // for example, ".../wedding.v2.zip" gives "wedding".
            String fileName = templateUrl.substring(templateUrl.lastIndexOf('/') + 1);
            templateName = fileName.split("\\.")[0];
            try {
                Log.d("TAG", "Api call ");
                updateDownloadCount(templateId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //open template after short delay

            new Handler(getMainLooper()).postDelayed(() -> {

                // Runs on the main thread 100 ms after onCreate posts it.
                openTemplate();
            }, 100);

        }
        else {
            // Without intent extras there is no template to open, so the screen shows an error
            // toast and closes.
            Toast.makeText(context, getString(R.string.msg_something_wrong), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}
