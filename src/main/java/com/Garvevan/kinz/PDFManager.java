/*
 * Provides a PDF from the app's external files directory, downloading it on a background thread
 * when no file of that name exists yet. getPDF checks for the file and either reports it at once
 * or hands off to downloadAndSavePDF, which streams the URL into that file in 4096-byte chunks and
 * reports progress and the outcome to the listener. cancelDownload sets a flag in the shared
 * cancelFlags map under the URL, and the download loop polls it between reads. Listener callbacks
 * for a download run on the download thread, while an existing file is reported on the caller's
 * thread.
 */
package com.Garvevan.kinz;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class PDFManager {
    private static final String CUSTOM_USER_AGENT = "IraqBooks/1.0 Android";
    /**
     * Keyed by download URL. A new download of a URL starts with its entry cleared, and the
     * download thread removes the entry when it ends, whatever the outcome.
     */
    private static final ConcurrentHashMap<String, Boolean> cancelFlags = new ConcurrentHashMap<>();

    /**
     * Callbacks for one request; the identifier passed to onProgressUpdate is the download URL,
     * and progress runs from 1 to 100 when the server sends a content length.
     */
    public interface PDFDownloadListener {
        void onProgressUpdate(String identifier, int progress);
        void onPDFReady(File pdfFile);
        void onDownloadFailed(String errorMessage);
        void onDownloadCancelled();
    }

    /**
     * Only the file's existence is checked, not its size or content, so a partial file left in
     * place would be served as ready.
     */
    public static void getPDF(Context context, String url, String fileName, PDFDownloadListener listener) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        if (file.exists()) {
            listener.onPDFReady(file);
        } else {
            downloadAndSavePDF(context, url, fileName, listener);
        }
    }

    private static void downloadAndSavePDF(Context context, String url, String fileName, PDFDownloadListener listener) {
        // Without this, an earlier cancelDownload for this URL, made while nothing was downloading
        // it, would abort this new download at its first read.
        cancelFlags.remove(url);
        new Thread(() -> {
            HttpURLConnection urlConnection = null;
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            // Same directory and name as in getPDF, so a finished download is found there on the
            // next call.
            File file = new File(context.getExternalFilesDir(null), fileName);
            try {
                URL requestUrl = new URL(url);
                urlConnection = (HttpURLConnection) requestUrl.openConnection();
                // تعيين User-Agent المخصص
                urlConnection.setRequestProperty("User-Agent", CUSTOM_USER_AGENT);
                urlConnection.connect();

                // Returning here still runs the finally block; no file has been created yet, so
                // nothing needs deleting.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    listener.onDownloadFailed("HTTP error code: " + urlConnection.getResponseCode());
                    return;
                }

                // This is -1 when the server gives no length, and then only the initial progress
                // of 1 is reported.
                int fileLength = urlConnection.getContentLength();
                fileOutputStream = new FileOutputStream(file);

                inputStream = urlConnection.getInputStream();
                byte[] data = new byte[4096];
                long total = 0;
                int count;
                listener.onProgressUpdate(url, 1);
                while ((count = inputStream.read(data)) != -1) {
                    // Checked after each read, before that chunk is written. The partial file
                    // goes, so that getPDF never hands it out as a ready PDF.
                    if (isCancelled(url)) {
                        file.delete();
                        listener.onDownloadCancelled();
                        return;
                    }
                    total += count;
                    if (fileLength > 0) {
                        // Scales bytes to 1..100, e.g. fileLength 8192, after the first 4096
                        // bytes: 4096 * 99 / 8192 = 49, plus 1 gives 50; at the last byte 99 + 1
                        // gives 100.
                        listener.onProgressUpdate(url, (int) (total * 99 / fileLength) + 1);
                    }
                    fileOutputStream.write(data, 0, count);
                }
                // Reached only after read returns -1, that is, when the whole body has been
                // written.
                listener.onPDFReady(file);
            } catch (Exception e) {
                e.printStackTrace();
                // The partial file is removed on any failure, for the same reason as on cancel;
                // the message passed on may be null.
                file.delete();
                listener.onDownloadFailed(e.getMessage());
            } finally {
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                    if (inputStream != null) inputStream.close();
                    if (urlConnection != null) urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removing the flag here keeps a cancel from this download from reaching a later
                // download of the same URL.
                cancelFlags.remove(url);
            }
        }).start();
    }

    /**
     * The identifier must be the download URL; the flag takes effect after the next chunk is read.
     */
    public static void cancelDownload(String identifier) {
        cancelFlags.put(identifier, true);
    }

    private static boolean isCancelled(String identifier) {
        Boolean cancelled = cancelFlags.get(identifier);
        // A missing entry counts as not cancelled.
        return cancelled != null && cancelled;
    }
}
