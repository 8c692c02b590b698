/*
 * Tests BooksFragment rows inside MainActivity's fragment_container against a local HTTP server on
 * a free port. The server sends a.pdf in two halves and holds the second half until the rest latch
 * opens. It answers missing.pdf with 404, and cut.pdf drops after half. Each test builds section
 * S1 from JSON and shows it with showBooks. It then taps row buttons and reads the outcome from
 * button texts, toasts, files in the external files dir and BookManager state. requests counts
 * every server hit, so a test can prove that a tap never reached the network.
 */
package com.Garvevan.kinz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * BooksFragment in MainActivity's fragment_container, downloading from a local HTTP server that
 * sends half of each book, then the rest once the test lets it.
 */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {
    /**
     * The body is 9 header bytes plus 40000 zeros, 40009 in all, so the first half (20004 bytes)
     * puts progress near 50%, well above 1 and below 100.
     */
    private static final byte[] PDF = ("%PDF-1.4\n" + "0".repeat(40000)).getBytes();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shares the app's storage with the fragment: tests seed download status here before showBooks
     * and read back what a tap recorded.
     */
    private final BookManager bookManager = new BookManager(context);
    /**
     * Holds the second half of every a.pdf response until counted down; stopServer counts it down
     * so no handler is left waiting.
     */
    private final CountDownLatch rest = new CountDownLatch(1);
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String bookUrl;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; bookUrl at the end of setup is built from the
        // port actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            if (exchange.getRequestURI().getPath().equals("/missing.pdf")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (exchange.getRequestURI().getPath().equals("/cut.pdf")) {
                // Half a book, then the connection drops.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(PDF, 0, PDF.length / 2);
                exchange.getResponseBody().flush();
                throw new IOException("connection lost");
            }
            // a.pdf announces the full length, which the download needs in order to report a
            // percentage.
            exchange.sendResponseHeaders(200, PDF.length);
            OutputStream body = exchange.getResponseBody();
            body.write(PDF, 0, PDF.length / 2);
            body.flush();
            try {
                // If the latch is never released, await gives up after 20 seconds and the rest is
                // written anyway; a write to a client that has gone throws into the catch below.
                rest.await(20, TimeUnit.SECONDS);
                body.write(PDF, PDF.length / 2, PDF.length - PDF.length / 2);
            } catch (Exception ignored) {
                // The client went away.
            }
            exchange.close();
        });
        // A cached pool lets a request blocked on the latch run beside others, such as the
        // missing.pdf request or a second a.pdf request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        bookUrl = "http://localhost:" + server.getAddress().getPort() + "/a.pdf";
        activity = Screens.startMain();
    }

    @After
    public void stopServer() {
        // Releasing the latch before stop frees any handler still waiting on it.
        rest.countDown();
        server.stop(0);
    }

    private void showBooks() {
        // Row 0 is Book A at bookUrl and row 1 is Broken at missing.pdf; row 2 holds the add
        // button, or the user's own PDF when one is saved for S1.
        Section section = new Gson().fromJson("{\"name\":\"S1\",\"books\":[{\"title\":\"Book A\",\"url\":\"" + bookUrl
                + "\"},{\"title\":\"Broken\",\"url\":\"" + bookUrl.replace("a.pdf", "missing.pdf") + "\"}]}", Section.class);
        // commitNow attaches the fragment at once, so its RecyclerView exists before idle lays out
        // the rows.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, BooksFragment.newInstance(section)).commitNow();
        Screens.idle();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    private Button button(int row, int id) {
        return list().getChildAt(row).findViewById(id);
    }

    private File bookFile(String title) {
        // Downloaded books are stored as title, a dash, the section name and .pdf, e.g. "Book
        // A-S1.pdf".
        return new File(context.getExternalFilesDir(null), title + "-S1.pdf");
    }

    private File write(File file, byte[] content) throws Exception {
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void downloadShowsProgressThenOpen() throws Exception {
        showBooks();
        button(0, R.id.downloadButton).performClick();
        // Progress above 1 means bytes arrived, since a tap already records 1 before any request,
        // as the no-network test shows.
        Screens.waitUntil(() -> bookManager.getBookProgress(bookUrl) > 1);
        // The label is downloadingInPrograss followed by the current percent, e.g. about "…50%"
        // while the server holds the second half.
        Screens.waitUntil(() -> button(0, R.id.downloadButton).getText().toString()
                .equals(context.getString(R.string.downloadingInPrograss) + bookManager.getBookProgress(bookUrl) + "%"));
        // The button stays disabled while downloading, so the row cannot start a second download.
        assertFalse(button(0, R.id.downloadButton).isEnabled());

        rest.countDown();
        Screens.waitUntil(() -> button(0, R.id.downloadButton).getText().toString().equals(context.getString(R.string.open)));
        // A byte-for-byte match shows that both halves were written in order into the named file.
        assertArrayEquals(PDF, Files.readAllBytes(bookFile("Book A").toPath()));
        assertEquals(View.VISIBLE, button(0, R.id.deleteButton).getVisibility());
    }

    @Test
    public void noNetworkOrHttpErrorThenCancelAllowsRetry() throws Exception {
        showBooks();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the tap only toasts; the sleep below gives any stray request time
        // to arrive before the count is checked.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        button(0, R.id.downloadButton).performClick();
        assertEquals(context.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertEquals(0, requests.get());

        String missingUrl = bookUrl.replace("a.pdf", "missing.pdf");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        button(1, R.id.downloadButton).performClick();
        // The first tap on Broken reaches the server once and gets the 404.
        Screens.waitUntil(() -> requests.get() == 1);
        // A failed task leaves the service, so a later try downloads again.
        Screens.waitUntil(() -> {
            // The tap is repeated inside the wait until one of them produces a second request.
            button(1, R.id.downloadButton).performClick();
            return requests.get() >= 2;
        });
        // A 404 records neither progress nor a file.
        assertEquals(0, bookManager.getBookProgress(missingUrl));
        assertFalse(bookFile("Broken").exists());

        // Cancel on the row left at 1% by the no-network tap, then a new tap downloads the book.
        button(0, R.id.cancelButton).performClick();
        // The latch is opened after the new tap, so the new request gets both halves.
        button(0, R.id.downloadButton).performClick();
        rest.countDown();
        Screens.waitUntil(() -> button(0, R.id.downloadButton).getText().toString().equals(context.getString(R.string.open)));
        assertArrayEquals(PDF, Files.readAllBytes(bookFile("Book A").toPath()));
    }

    @Test
    public void cancelClearsStatusAndRemovesPartialFile() throws Exception {
        showBooks();
        button(0, R.id.downloadButton).performClick();
        Screens.waitUntil(() -> bookManager.getBookProgress(bookUrl) > 1);
        // Cancel comes after the first half arrived, while the server still holds the rest.
        button(0, R.id.cancelButton).performClick();
        assertEquals(context.getString(R.string.download_cancelled), ShadowToast.getTextOfLatestToast());
        assertFalse(bookFile("Book A").exists());

        // Opening the latch and sleeping lets the old request finish late; the checks then show
        // that the late end restores neither status nor file.
        rest.countDown();
        Thread.sleep(300);
        Screens.waitUntil(() -> button(0, R.id.downloadButton).getText().toString().equals(context.getString(R.string.download)));
        assertEquals(0, bookManager.getBookProgress(bookUrl));
        assertFalse(bookManager.isBookDownloaded(bookUrl));
        assertFalse(bookFile("Book A").exists());
    }

    @Test
    public void failedOrCancelledDownloadLeavesNoFileForGetPdf() throws Exception {
        // Expects two endings: cut.pdf fails on the dropped connection and a.pdf is cancelled.
        CountDownLatch ended = new CountDownLatch(2);
        PDFManager.PDFDownloadListener listener = new PDFManager.PDFDownloadListener() {
            public void onProgressUpdate(String url, int progress) {
                // Cancels a.pdf on its first progress report; reports for cut.pdf are ignored, so
                // that download runs until the connection drops.
                if (url.equals(bookUrl)) PDFManager.cancelDownload(url);
            }
            public void onPDFReady(File pdfFile) {
            }
            public void onDownloadFailed(String errorMessage) {
                ended.countDown();
            }
            public void onDownloadCancelled() {
                ended.countDown();
            }
        };
        // Calls getPDF directly, without the fragment; the third argument names the target file in
        // the external files dir that the asserts below check.
        PDFManager.getPDF(context, bookUrl.replace("a.pdf", "cut.pdf"), "cut.pdf", listener);
        PDFManager.getPDF(context, bookUrl, "cancelled.pdf", listener);
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertFalse(new File(context.getExternalFilesDir(null), "cut.pdf").exists());
        assertFalse(new File(context.getExternalFilesDir(null), "cancelled.pdf").exists());
    }

    @Test
    public void openValidPdfStartsViewer() throws Exception {
        File file = write(bookFile("Book A"), PDF);
        // Seeding status as downloaded at 100 makes row 0 show open, so the tap opens the file
        // instead of downloading.
        bookManager.setBookDownloadStatus(bookUrl, true, 100);
        showBooks();
        button(0, R.id.downloadButton).performClick();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the file's absolute path in "paths" and the book title in
        // "DrawingViewPrefs".
        assertEquals(file.getAbsolutePath(), viewer.getStringExtra("paths"));
        assertEquals("Book A", viewer.getStringExtra("DrawingViewPrefs"));
    }

    @Test
    public void invalidPdfIsDeletedAndOwnInvalidPdfLeavesList() throws Exception {
        File file = write(bookFile("Book A"), "not a pdf".getBytes());
        bookManager.setBookDownloadStatus(bookUrl, true, 100);
        // A three-byte file, which the fragment also rejects, as the checks on row 2 below show.
        File own = write(new File(context.getFilesDir(), "own.pdf"), "%PD".getBytes());
        // Saved under section S1, so it becomes row 2 after the two section books.
        bookManager.saveUserAddedBook(new Book("own.pdf", own.getAbsolutePath(), "S1", true));
        showBooks();

        // Opening the invalid file deletes it, toasts, resets the row to download and clears the
        // downloaded status.
        button(0, R.id.downloadButton).performClick();
        Screens.idle();
        assertFalse(file.exists());
        assertEquals(context.getString(R.string.corrupted_file_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.download), button(0, R.id.downloadButton).getText().toString());
        assertFalse(bookManager.isBookDownloaded(bookUrl));

        // For the user's own book, the file is deleted and the entry leaves the list, so only the
        // two section titles remain.
        button(2, R.id.downloadButton).performClick();
        Screens.idle();
        assertFalse(own.exists());
        assertTrue(bookManager.getUserAddedBooks().isEmpty());
        assertEquals(Arrays.asList("Book A", "Broken"), Screens.texts(list(), R.id.bookTitle));
    }

    @Test
    public void deleteAfterYesRemovesBookOrOwnPdf() throws Exception {
        File file = write(bookFile("Book A"), PDF);
        bookManager.setBookDownloadStatus(bookUrl, true, 100);
        File own = write(new File(context.getFilesDir(), "own.pdf"), PDF);
        bookManager.saveUserAddedBook(new Book("own.pdf", own.getAbsolutePath(), "S1", true));
        showBooks();

        // Delete asks first; only the positive button removes the file and resets the row.
        button(0, R.id.deleteButton).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertFalse(bookManager.isBookDownloaded(bookUrl));
        assertEquals(context.getString(R.string.download), button(0, R.id.downloadButton).getText().toString());

        button(2, R.id.deleteButton).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(own.exists());
        assertTrue(bookManager.getUserAddedBooks().isEmpty());
        assertEquals(Arrays.asList("Book A", "Broken"), Screens.texts(list(), R.id.bookTitle));

        // Status says downloaded, but the file was deleted above, so deleting again toasts
        // book_file_not_found.
        bookManager.setBookDownloadStatus(bookUrl, true, 100);
        showBooks();
        button(0, R.id.deleteButton).performClick();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.book_file_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedPdfIsCopiedListedAndKept() throws Exception {
        showBooks();
        // With no own books saved, row 2 is the add row and its button starts a PDF document
        // picker.
        button(2, R.id.add_pdf_button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("application/pdf", picker.getType());

        File picked = write(new File(context.getCacheDir(), "notes.pdf"), PDF);
        // The picked file is returned as a file Uri from the cache dir.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Screens.idle();
        // The PDF is copied under its own name into the external files dir and listed with the
        // title "notes", without .pdf, ready to open and delete.
        assertArrayEquals(PDF, Files.readAllBytes(new File(context.getExternalFilesDir(null), "notes.pdf").toPath()));
        assertEquals(Arrays.asList("Book A", "Broken", "notes"), Screens.texts(list(), R.id.bookTitle));
        assertEquals(context.getString(R.string.open), button(2, R.id.downloadButton).getText().toString());
        assertEquals(View.VISIBLE, button(2, R.id.deleteButton).getVisibility());

        // Rebuilding the fragment still lists the added book, so it was stored and not only shown.
        showBooks();
        assertEquals(Arrays.asList("Book A", "Broken", "notes"), Screens.texts(list(), R.id.bookTitle));
    }
}
