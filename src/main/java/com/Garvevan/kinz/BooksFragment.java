/*
 * Shows the books of one section as a list, adds the PDFs the user imported into that section, and
 * runs downloads through a bound DownloadService. The service is started in onCreate, bound in
 * onStart and unbound in onStop. While the fragment is resumed, a main-thread handler copies each
 * book's downloaded flag and progress from BookManager every 800 ms. Clicking a book opens it when
 * it is user-added or already downloaded, and downloads it otherwise. Delete and cancel remove the
 * book's file from the app's external files directory and reset its stored status.
 */
package com.Garvevan.kinz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BooksFragment extends Fragment implements BookAdapter.OnBookClickListener {

    /**
     * Request code that onActivityResult checks so that only the PDF picker's result is handled.
     */
    private static final int PICK_PDF_FILE = 2;
    private static final String TAG = "BooksFragment";
    private RecyclerView recyclerView;
    private BookAdapter bookAdapter;
    private Section section;
    private BookManager bookManager;
    private DownloadService downloadService;
    private boolean bound = false;
    /**
     * Bound to the main looper, so the polling runnable updates the adapter on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that stopPeriodicUpdate can remove the exact runnable that startPeriodicUpdate
     * posted.
     */
    private Runnable updateRunnable;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works only with the LocalBinder that DownloadService returns from onBind.
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            downloadService = binder.getService();
            bound = true;
            Log.d(TAG, "onServiceConnected: Connected to DownloadService");
            // Refreshes the rows as soon as the service becomes reachable.
            updateBookStatuses();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // downloadService keeps its old reference, so downloadBook and onCancelClick check
            // bound as well.
            bound = false;
            Log.d(TAG, "onServiceDisconnected: Disconnected from DownloadService");
        }
    };

    /**
     * onCreateView reads the section back from the "section" argument.
     */
    public static BooksFragment newInstance(Section section) {
        BooksFragment fragment = new BooksFragment();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: BooksFragment created");
        Intent intent = new Intent(getContext(), DownloadService.class);
        // The service is started as well as bound, so it keeps running after onStop unbinds.
        requireContext().startService(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: Binding to DownloadService");
        Intent intent = new Intent(getContext(), DownloadService.class);
        // The binding is held from here, even before onServiceConnected, so onStop must undo it.
        bound = requireContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: Unbinding from DownloadService");
        // unbindService throws IllegalArgumentException for a connection that is not bound, so it
        // is only called while the binding from onStart is held.
        if (bound) {
            requireContext().unbindService(connection);
            bound = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_books, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Without arguments, section stays null, and loadBooks and updateBookStatuses then do
        // nothing.
        if (getArguments() != null) {
            section = (Section) getArguments().getSerializable("section");
        }

        bookManager = new BookManager(requireContext());

        loadBooks();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: Updating book statuses");
        updateBookStatuses();
        startPeriodicUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: Stopping periodic update");
        stopPeriodicUpdate();
    }

    /**
     * For each of the section's own books, reads the downloaded flag and progress that BookManager
     * stores under the book's URL. Progress only ever rises: a book at 40 with 30 stored stays at
     * 40, and with 60 stored it becomes 60. The downloaded flag is always overwritten. Returns
     * early while section or bookAdapter is null.
     */
    private void updateBookStatuses() {
        if (section == null || bookAdapter == null) return;
        for (Book book : section.getBooks()) {
            boolean isDownloaded = bookManager.isBookDownloaded(book.getUrl());
            int progress = bookManager.getBookProgress(book.getUrl());
            if (progress > book.getDownloadProgress()) {
                book.setDownloadProgress(progress);
            }
            book.setDownloaded(isDownloaded);
        }
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * Posts right away so the first refresh is immediate, then reposts itself 800 ms after each
     * run until stopPeriodicUpdate removes it.
     */
    private void startPeriodicUpdate() {
        // Each call replaces the stored runnable, and onResume/onPause pair the start and stop
        // calls so only one chain runs.
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                updateBookStatuses();
                handler.postDelayed(this, 800);
            }
        };
        handler.post(updateRunnable);
    }

    private void stopPeriodicUpdate() {
        // Does nothing if polling never started.
        if (updateRunnable != null) {
            handler.removeCallbacks(updateRunnable);
        }
    }

    /**
     * Builds a fresh list: a copy of the section's books, then the user-added books whose section
     * name equals this one. A new adapter replaces the old one on each call.
     */
    private void loadBooks() {
        if (section != null) {
            String sectionName = section.getName();
            List<Book> books = new ArrayList<>(section.getBooks());
            List<Book> userAddedBooks = bookManager.getUserAddedBooks();
            for (Book book : userAddedBooks) {
                if (book.getSectionName().equals(sectionName)) {
                    books.add(book);
                }
            }
            // On the first call bookAdapter is still null, so this returns early. Later calls
            // refresh the old adapter before it is replaced.
            updateBookStatuses();
            // Appends a null entry as the list's final item for the adapter.
            books.add(null);
            bookAdapter = new BookAdapter(books, this, requireContext(), sectionName);
            recyclerView.setAdapter(bookAdapter);
        }
    }

    @Override
    public void onAddPdfClick() {
        openFilePicker();
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        startActivityForResult(intent, PICK_PDF_FILE);
    }

    @Override
    public void onBookClick(Book book) {
        // A user-added book's getUrl() is used as its file path. A downloaded book lives at
        // title-section.pdf, the same name that downloadBook gives the service.
        File file = book.isUserAdded() ?
                new File(book.getUrl()) :
                new File(requireContext().getExternalFilesDir(null), book.getTitle() + "-" + section.getName() + ".pdf");
        // User-added books skip the downloaded check because their file was copied in when they
        // were added.
        if (book.isUserAdded() || bookManager.isBookDownloaded(book.getUrl())) {
            openPDF(file, book.getTitle(), book);
        } else {
            downloadBook(book);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Ignores other request codes, cancelled pickers and results without data.
        if (requestCode == PICK_PDF_FILE && resultCode == Activity.RESULT_OK && resultData != null) {
            Uri uri = resultData.getData();
            addUserPdf(uri);
        }
    }

    /**
     * A file that passes BookManager.isPDFValid opens in the viewer. Otherwise the file is deleted
     * and the book's state is reset. If the delete fails, only an error toast is shown and nothing
     * else changes.
     */
    private void openPDF(File file, String title, Book book) {
        if (BookManager.isPDFValid(file)) {
            startActivity(PDFViewerActivity.newIntent(requireContext(), file.getAbsolutePath(), title));
        } else {
            if (file.delete()) {
                Toast.makeText(getContext(), R.string.corrupted_file_deleted, Toast.LENGTH_SHORT).show();
                if (!book.isUserAdded()) {
                    bookManager.setBookDownloadStatus(book.getUrl(), false, 0);
                    book.setDownloaded(false);
                    book.setDownloadProgress(0);
                    // The adapter list starts with the section's books in the same order, so this
                    // index matches the book's row.
                    int index = section.getBooks().indexOf(book);
                    bookAdapter.notifyItemChanged(index);
                } else {
                    // A user's own PDF is not in the section's books: its stored entry goes.
                    bookManager.removeUserAddedBook(book);
                    // The list is rebuilt so that the removed entry drops out.
                    loadBooks();
                }
            } else {
                Toast.makeText(getContext(), R.string.error_handling_corrupted_file, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the picked document into the app's external files directory under its display name.
     * FileOutputStream truncates any file of the same name. The new book is then saved and the
     * list reloaded.
     */
    private void addUserPdf(Uri uri) {
        try {
            // Keep only the last path segment so the copy stays inside the app directory
            String fileName = new File(getFileName(uri)).getName();
            File destinationFile = new File(requireContext().getExternalFilesDir(null), fileName);
            // Copies in 1 KB chunks until read returns -1 at end of stream. Any exception in the
            // copy or the save ends with the failure toast, and both streams are closed.
            try (InputStream inputStream = requireContext().getContentResolver().openInputStream(uri);
                 OutputStream outputStream = new FileOutputStream(destinationFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            }
            // The section name ties the imported book to this section; loadBooks filters on it.
            String sectionName = section.getName();
            Book newBook = new Book(fileName, destinationFile.getAbsolutePath(), sectionName, true);
            bookManager.saveUserAddedBook(newBook);
            loadBooks();
            Toast.makeText(requireContext(), R.string.pdf_added_successfully, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(requireContext(), R.string.failed_to_add_pdf, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * For content URIs, asks the resolver for the DISPLAY_NAME column. If that gives nothing,
     * falls back to the last path segment: "/docs/notes.pdf" gives "notes.pdf", and a path with no
     * slash is returned whole.
     */
    private String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Needs a connection. Any old target file is deleted and both the in-memory and stored
     * statuses are cleared before the service is asked to download. If the service is not bound,
     * only a log entry follows, and the status stays cleared.
     */
    private void downloadBook(Book book) {
        if (!isNetworkAvailable()) {
            Toast.makeText(requireContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(TAG, "downloadBook: Starting download for " + book.getTitle());
        // Same name as the path built in onBookClick, so a finished download is found there.
        String targetFileName = book.getTitle() + "-" + section.getName() + ".pdf";
        File targetFile = new File(requireContext().getExternalFilesDir(null), targetFileName);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        book.resetDownloadStatus();
        bookManager.clearBookStatus(book.getUrl());
        if (bound && downloadService != null) {
            downloadService.startDownload(book.getUrl(), targetFileName, section.getName());
        } else {
            Log.e(TAG, "downloadBook: DownloadService not bound or null");
        }
    }

    /**
     * True only when an active network exists and reports itself connected. A null
     * ConnectivityManager counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onDeleteClick(Book book) {
        // The delete happens only on "yes"; "no" just dismisses the dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.deleteBook)
                .setMessage(R.string.sure_you_want_to_delete)
                .setPositiveButton(R.string.yes, (dialog, which) -> performDelete(book))
                .setNegativeButton(R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Uses the same path rules as onBookClick. There are three outcomes: the file is missing, the
     * delete fails, or the delete succeeds. Only success changes stored state.
     */
    private void performDelete(Book book) {
        File file = book.isUserAdded() ?
                new File(book.getUrl()) :
                new File(requireContext().getExternalFilesDir(null), book.getTitle() + "-" + section.getName() + ".pdf");
        if (file.exists()) {
            if (file.delete()) {
                if (book.isUserAdded()) {
                    bookManager.removeUserAddedBook(book);
                    loadBooks();
                } else {
                    bookManager.setBookDownloadStatus(book.getUrl(), false, 0);
                    book.setDownloaded(false);
                    book.setDownloadProgress(0);
                    int index = section.getBooks().indexOf(book);
                    // Valid for the same reason as in openPDF: section books come first in the
                    // adapter list.
                    bookAdapter.notifyItemChanged(index);
                }
                Toast.makeText(requireContext(), R.string.book_deleted_successfully, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), R.string.failed_to_delete_the_book, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(requireContext(), R.string.book_file_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancelClick(Book book) {
        // The download is stopped both through the service, which also drops its task entry, and
        // directly in PDFManager, which covers the case where the service is not bound.
        if (bound && downloadService != null) {
            downloadService.cancelDownload(book.getUrl());
        }
        PDFManager.cancelDownload(book.getUrl());
        book.resetDownloadStatus();
        bookManager.clearBookStatus(book.getUrl());
        // The partial file uses the same name downloadBook gave it and is removed so that it is
        // not later treated as a book.
        String targetFileName = book.getTitle() + "-" + section.getName() + ".pdf";
        File targetFile = new File(requireContext().getExternalFilesDir(null), targetFileName);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        int index = section.getBooks().indexOf(book);
        bookAdapter.notifyItemChanged(index);
        Toast.makeText(requireContext(), R.string.download_cancelled, Toast.LENGTH_SHORT).show();
    }
}
