/*
 * Passes WebView downloads to the system DownloadManager. Each download becomes a request saved in
 * the public Downloads folder, with a notification on completion and a toast that names the file.
 */
package com.drarinex.panchayatplanreport;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

public class MyDownloadListener implements DownloadListener {

    Context context;

    MyDownloadListener(Context c) {
        context = c;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The name comes from the Content-Disposition header when one is given, otherwise from the
        // URL and MIME type. It serves as both the notification title and the saved file name.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimetype);
        // Sends the WebView's user agent so the server sees the same client as the page did.
        request.addRequestHeader("User-Agent", userAgent);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(context, "Downloading " + fileName, Toast.LENGTH_LONG).show();
    }
}
