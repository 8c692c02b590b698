/*
 * Runs PDF downloads through PDFManager and records each one's progress and completion in
 * BookManager, keyed by URL. activeTasks holds one task per URL, and startDownload ignores a URL
 * that is already there. A task leaves the map when it finishes, fails, is cancelled by
 * PDFManager, or is cancelled through cancelDownload. Clients in the same process reach the
 * service through LocalBinder.
 */
package com.Garvevan.kinz;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private final IBinder binder = new LocalBinder();
    /**
     * Maps each download URL to its running task.
     */
    private Map<String, DownloadTask> activeTasks = new HashMap<>();
    private BookManager bookManager;

    public class LocalBinder extends Binder {
        DownloadService getService() {
            // Hands bound clients this service instance directly.
            return DownloadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: DownloadService created");
        bookManager = new BookManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: Service bound");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: Service started");
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not otherwise used.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: Service destroyed");
    }

    public void startDownload(String url, String targetFileName, String sectionName) {
        // A second request for the same URL is dropped while the first is active.
        if (!activeTasks.containsKey(url)) {
            DownloadTask task = new DownloadTask(url, targetFileName, sectionName);
            activeTasks.put(url, task);
            task.start();
        }
    }

    /**
     * Does nothing for a URL with no active task.
     */
    public void cancelDownload(String url) {
        DownloadTask task = activeTasks.get(url);
        if (task != null) {
            task.cancel();
            activeTasks.remove(url);
        }
    }

    private class DownloadTask {
        private String url;
        private String fileName;
        private String sectionName;
        /**
         * Set by cancel(). The listener checks it so that late callbacks do not write status or
         * touch the map.
         */
        private boolean isCancelled = false;

        DownloadTask(String url, String fileName, String sectionName) {
            this.url = url;
            this.fileName = fileName;
            this.sectionName = sectionName;
        }

        void start() {
            PDFManager.getPDF(DownloadService.this, url, fileName, new PDFManager.PDFDownloadListener() {
                @Override
                public void onPDFReady(File pdfFile) {
                    if (!isCancelled) {
                        // Records the download as complete at 100 percent.
                        bookManager.setBookDownloadStatus(url, true, 100);
                        activeTasks.remove(url);
                    }
                }

                @Override
                public void onDownloadFailed(String errorMessage) {
                    if (!isCancelled) {
                        // Clearing the status makes the book show as not downloaded again.
                        bookManager.clearBookStatus(url);
                        activeTasks.remove(url);
                    }
                }

                @Override
                public void onProgressUpdate(String identifier, int progress) {
                    if (!isCancelled) {
                        // While the download runs, the book stays marked not downloaded with the
                        // latest progress.
                        bookManager.setBookDownloadStatus(url, false, progress);
                    }
                }

                @Override
                public void onDownloadCancelled() {
                    // Runs without the isCancelled check, so the status is cleared here as well.
                    bookManager.clearBookStatus(url);
                    activeTasks.remove(url);
                }
            });
        }

        void cancel() {
            isCancelled = true;
            // Asks PDFManager to stop the transfer for this URL.
            PDFManager.cancelDownload(url);
        }
    }
}
