/*
 * Stores each book's download state in the "BookPreferences" SharedPreferences under keys made
 * from its URL plus a suffix, and the user's own books as one Gson JSON list under a single key.
 * Two file helpers sit alongside: a check of the PDF header bytes and an existence test in the
 * app's external files directory.
 */
package com.Garvevan.kinz;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BookManager {

    private SharedPreferences preferences;

    private Gson gson;
    private static final String USER_ADDED_BOOKS_KEY = "UserAddedBooks";
    private static final String PREF_NAME = "BookPreferences";

    public BookManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        gson = new Gson();
    }
    /**
     * URL "u" gives the keys "u_downloaded" and "u_progress"; apply() saves both in one
     * asynchronous commit.
     */
    public void setBookDownloadStatus(String bookUrl, boolean isDownloaded, int progress) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(bookUrl + "_downloaded", isDownloaded);
        editor.putInt(bookUrl + "_progress", progress);
        editor.apply();
    }

    /**
     * A URL with no stored entry reads as not downloaded.
     */
    public boolean isBookDownloaded(String bookUrl) {
        return preferences.getBoolean(bookUrl + "_downloaded", false);
    }

    public int getBookProgress(String bookUrl) {
        return preferences.getInt(bookUrl + "_progress", 0);
    }

    /**
     * Removes both keys, so later reads return the defaults false and 0.
     */
    public void clearBookStatus(String bookUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(bookUrl + "_downloaded");
        editor.remove(bookUrl + "_progress");
        editor.apply();
    }
    /**
     * Reads only the first four bytes; a shorter file, a missing file or any read error returns
     * false, and a file whose header is "%PDF" returns true.
     */
    public static boolean isPDFValid(File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] header = new byte[4];
            if (fis.read(header) != 4) {
                return false; // File too small to be a valid PDF
            }
            String signature = new String(header);
            return signature.equals("%PDF");
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Section "Math" and title "Algebra" look for "Math-Algebra.pdf" in the external files
     * directory.
     */
    public boolean doesFileExist(Context context, String sectionName, String bookTitle) {
        String fileName = sectionName + "-" + bookTitle + ".pdf";
        File file = new File(context.getExternalFilesDir(null), fileName);
        return file.exists();
    }

    /**
     * Reads, appends and rewrites the whole list without checking for duplicates, so adding the
     * same book twice stores it twice.
     */
    public void saveUserAddedBook(Book book) {
        List<Book> userAddedBooks = getUserAddedBooks();
        userAddedBooks.add(book);
        saveUserAddedBooks(userAddedBooks);
    }

    /**
     * Removes every stored entry with the same URL, not just the first.
     */
    public void removeUserAddedBook(Book book) {
        List<Book> userAddedBooks = getUserAddedBooks();
        userAddedBooks.removeIf(b -> b.getUrl().equals(book.getUrl()));
        saveUserAddedBooks(userAddedBooks);
    }

    /**
     * Returns a new, mutable empty list when nothing is stored, so saveUserAddedBook can append to
     * it.
     */
    public List<Book> getUserAddedBooks() {
        String json = preferences.getString(USER_ADDED_BOOKS_KEY, null);
        if (json == null) {
            return new ArrayList<>();
        } else {
            Type type = new TypeToken<List<Book>>() {}.getType();
            return gson.fromJson(json, type);
        }
    }

    private void saveUserAddedBooks(List<Book> books) {
        String json = gson.toJson(books);
        preferences.edit().putString(USER_ADDED_BOOKS_KEY, json).apply();
    }

}
