/*
 * Exposes methods to JavaScript in a WebView and runs their work on the main thread. Each
 * @JavascriptInterface method posts its work to a Handler on the main looper, because the WebView
 * invokes these methods off the UI thread. The calls send a data JSON back into the page, open a
 * URL through a chooser, change the screen orientation, and share to an installed app. Sharing
 * works in steps: it parses a JSON request into PlatformVO and loads the image with Glide. Once
 * the media permission is granted, it saves the bitmap to MediaStore and sends it with text in an
 * intent aimed at a specific package.
 */
package com.prinovex.prinovex.tools;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.prinovex.prinovex.HopeApplication;
import com.prinovex.prinovex.pojo.vo.PlatformVO;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WebJsBridge {
    private AppCompatActivity activity;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;

    public WebJsBridge(AppCompatActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    private ContentValues createImageValues() {
        // Builds MediaStore metadata for a new JPEG. The display name and description end with the
        // current local time to the second.
        String now =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.TITLE,
                "tewh");
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME,
                "tewh" + now);
        contentValues.put(MediaStore.Images.Media.DESCRIPTION,
                "tewhlp" + now);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds since the epoch, so the millisecond clock is divided by 1000.
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        return contentValues;
    }

    private void sendAfIdMessage() {
        String dataJson = DeviceUtil.buildDataJson();
        Log.d("JavascriptInterface", "AfIdUIMsg:" + dataJson);
        // Places the JSON inside single quotes in a javascript: URL that calls the page's
        // af_id_msg function with it.
        String script = String.format("javascript:af_id_msg('%s')", dataJson);
        Log.d("JavascriptInterface", "AfIdUIMsg:" + script);
        this.webView.loadUrl(script);
    }

    private void launchBrowser(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // A chooser lets the user pick the app. Any failure, such as no activity that can open
            // the URL, is swallowed.
            this.activity.startActivity(Intent.createChooser(intent, "Select a browser"));
        } catch (Exception e) {
        }
    }

    private void sharePlatform(String json) {
        try {
            final PlatformVO platformVO = new Gson().fromJson(json, PlatformVO.class);
            // Glide is bound to the application context, so the load is not tied to the activity's
            // lifecycle. Sharing starts only once the bitmap is ready.
            Glide.with(HopeApplication.getApp()).asBitmap().load(platformVO.getImgUrl()).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    share(activity, resource, platformVO.getPlatform(), platformVO.getContent(), platformVO.getLink());
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            // Setup errors, such as malformed JSON, appear as a toast with the exception message.
            HopeApplication.getApp().showToast(e.getMessage());
        }
    }

    private void setUnspecifiedOrientation() {
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static boolean isPhoneInstalledApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Whether the app is installed is decided only by whether the package lookup throws
            // NameNotFoundException.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void setPortraitOrientation() {
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @JavascriptInterface
    public void af_id_msg() {
        // Takes no arguments. The reply goes back through the page's own af_id_msg function.
        mainHandler.post(() -> sendAfIdMessage());
    }

    /**
     * Inserts an empty image row first, then streams the bitmap into it as JPEG at quality 50. If
     * the bitmap is null or writing fails, the row is deleted and null is returned.
     */
    public Uri createUri(Context context, final Bitmap bitmap) {
        ContentValues values = createImageValues();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (bitmap == null) {
                contentResolver.delete(uri, null, null);
                return null;
            }
            OutputStream outputStream = null;
            try {
                outputStream = contentResolver.openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown so the outer catch deletes the partly written row.
                throw e;
            } finally {
                // The stream is closed whether or not compression succeeded, and errors on close
                // are only printed.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
            }
        } catch (Exception exception) {
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }
            return null;
        }
        return uri;
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        mainHandler.post(() -> launchBrowser(url));
    }

    @JavascriptInterface
    public void platformShare(String json) {
        mainHandler.post(() -> sharePlatform(json));
    }

    @JavascriptInterface
    public void screenLandscape() {
        // Landscape is set inline, while the other two orientation calls go through small helpers
        // that make the same kind of call.
        mainHandler.post(() -> activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
    }

    @JavascriptInterface
    public void screenNormal() {
        // Unspecified orientation hands the choice back to the system.
        mainHandler.post(() -> setUnspecifiedOrientation());
    }

    @JavascriptInterface
    public void screenPortrait() {
        mainHandler.post(() -> setPortraitOrientation());
    }

    /**
     * Matches platform exactly and case-sensitively against "telegram" and "whatsapp", and does
     * nothing for any other value. Each branch first requires one of two package names to be
     * installed, then asks for READ_MEDIA_IMAGES. Only after the permission is granted does it
     * save the image and start the send.
     */
    public void share(final Context context, final Bitmap bitmap, String platform, final String content, final String link) {
        if ("telegram".equals(platform)) {
            if (!isPhoneInstalledApp(context, "org.telegram.messenger") && !isPhoneInstalledApp(context, "org.telegram.messenger.web")) {
                HopeApplication.getApp().showToast("Install the Telegram application");
            } else {
                XXPermissions.with(context)
                        .permission(Manifest.permission.READ_MEDIA_IMAGES)
                        .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        Uri uri = createUri(context, bitmap);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.putExtra(Intent.EXTRA_TEXT, content + "\n\n" + link);
                        intent.setType("image/*");
                        // Prefers the first package name and falls back to the second. setPackage
                        // sends the intent straight to that app instead of showing a chooser.
                        if (!WebJsBridge.isPhoneInstalledApp(context, "org.telegram.messenger")) {
                            if (WebJsBridge.isPhoneInstalledApp(context, "org.telegram.messenger.web")) {
                                intent.setPackage("org.telegram.messenger.web");
                            }
                        } else {
                            intent.setPackage("org.telegram.messenger");
                        }
                        // Lets the receiving app read the MediaStore URI created above.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // doNotAskAgain is not checked, so the same toast shows either way.
                        HopeApplication.getApp().showToast("Allow permission to ensure that the sharing function is available");
                    }
                });
            }
        }
        if ("whatsapp".equals(platform)) {
            if (!isPhoneInstalledApp(context, "com.whatsapp") && !isPhoneInstalledApp(context, "com.whatsapp.w4b")) {
                HopeApplication.getApp().showToast("Install the WhatsApp application");
            } else {
                XXPermissions.with(context)
                        .permission(Manifest.permission.READ_MEDIA_IMAGES)
                        .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        Uri uri = createUri(context, bitmap);
                        ArrayList<Uri> uris = new ArrayList<>();
                        uris.add(uri);
                        Intent intent = new Intent();
                        // This branch sends the URI as a one-item list with ACTION_SEND_MULTIPLE
                        // and a wildcard type, instead of a single stream.
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        intent.putExtra(Intent.EXTRA_TEXT, content + "\n\n" + link);
                        intent.setType("*/*");
                        // Same order as the other branch: the first package name wins when both
                        // are installed.
                        if (!WebJsBridge.isPhoneInstalledApp(context, "com.whatsapp")) {
                            if (WebJsBridge.isPhoneInstalledApp(context, "com.whatsapp.w4b")) {
                                intent.setPackage("com.whatsapp.w4b");
                            }
                        } else {
                            intent.setPackage("com.whatsapp");
                        }
                        context.startActivity(intent);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        // Shown whether or not the user chose not to be asked again.
                        HopeApplication.getApp().showToast("Allow permission to ensure that the sharing function is available");
                    }
                });
            }
        }
    }
}
