/*
 * Downloads an update package into the app's private files directory and hands it to the system
 * installer. download shows a non-cancellable progress dialog on the calling thread and runs fetch
 * on a new background thread. Every dialog change and the final outcome are posted back to the
 * main looper through mainHandler. On success, install starts the installer and then the
 * listener's onSuccess runs; otherwise onFailure runs.
 */
package com.prinovex.prinovex.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.http.HttpClientFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

public class ApkDownloader {
    private final Activity activity;
    /**
     * Bound to the main looper, so posts from the download thread reach the dialog and the
     * listener on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadListener listener;

    public ApkDownloader(Activity activity) {
        this.activity = activity;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called on the UI thread, because it builds and shows the dialog directly.
     * setListener must run first, because the result goes straight to the listener.
     */
    public void download(String url, String fileName) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Downloading update...");
        dialog.setCancelable(false);
        dialog.show();
        File file = new File(activity.getFilesDir(), fileName);
        new Thread(() -> {
            boolean done = fetch(url, file, dialog);
            mainHandler.post(() -> {
                dialog.dismiss();
                if (done) {
                    install(file);
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            });
        }).start();
    }

    private boolean fetch(String url, File file, ProgressDialog dialog) {
        try (Response response = HttpClientFactory.createClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            int max = (int) response.body().contentLength();
            mainHandler.post(() -> dialog.setMax(max));
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int total = 0;
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    total += read;
                    // Copied into an effectively final local so the posted lambda can capture the
                    // running byte count.
                    int progress = total;
                    mainHandler.post(() -> dialog.setProgress(progress));
                }
            }
            return true;
        } catch (Exception e) {
            // Any network or I/O exception, like a non-2xx status, becomes false, which download
            // turns into onFailure.
            return false;
        }
    }

    private void install(File file) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI served under the package's
        // fileprovider authority.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public interface DownloadListener {
        void onSuccess();

        void onFailure();
    }
}
