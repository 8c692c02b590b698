/*
 * Drives a RecyclerView over a book list where null entries show as an "add PDF" row and all other
 * entries as book rows. Each book row picks its button labels and visibility in updateButtonState
 * from the Book's user-added flag, downloaded flag and progress, and hands clicks on to an
 * OnBookClickListener. updateBookProgress, setBookDownloaded and refreshDownloadStatus change the
 * Book objects in place and then notify the rows; the last two also write or read state through
 * BookManager. The list is held by reference, so changes the caller makes to it show up here.
 */
package com.Garvevan.kinz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row types returned by getItemViewType; a null slot in books maps to VIEW_TYPE_ADD_PDF.
     */
    private static final int VIEW_TYPE_BOOK = 0;
    private static final int VIEW_TYPE_ADD_PDF = 1;

    private List<Book> books;
    private OnBookClickListener listener;
    private Context context;
    private String sectionName;

    private BookManager bookManager;
    /**
     * Callbacks for the four buttons; onAddPdfClick takes no book because its row has no book.
     */
    public interface OnBookClickListener {
        void onBookClick(Book book);

        void onDeleteClick(Book book);

        void onCancelClick(Book book);

        void onAddPdfClick();

    }

    public BookAdapter(List<Book> books, OnBookClickListener listener, Context context, String sectionName) {
        this.books = books;
        this.listener = listener;
        this.context =context;

    this.sectionName =sectionName;
        this.bookManager = new BookManager(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ADD_PDF) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_pdf_item, parent, false);
            return new AddPdfViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.book_item, parent, false);
            return new BookViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position counts null slots too, so it indexes books directly without any offset.
        if (holder instanceof BookViewHolder) {
            Book book = books.get(position);
            ((BookViewHolder) holder).bind(book);
        }else if (holder instanceof AddPdfViewHolder) {
            ((AddPdfViewHolder) holder).bind();
        }
    }


    @Override
    public int getItemCount() {
        // Includes the null placeholder entries, since they are rendered as add-PDF rows.
        return books.size() ;
    }

    @Override
    public int getItemViewType(int position) {
        return books.get(position) == null ? VIEW_TYPE_ADD_PDF : VIEW_TYPE_BOOK;
    }


    class BookViewHolder extends RecyclerView.ViewHolder {
        TextView bookTitle;
        Button downloadButton;
        Button deleteButton;
        Button cancelButton;

        BookViewHolder(View itemView) {
            super(itemView);

            bookTitle = itemView.findViewById(R.id.bookTitle);
            downloadButton = itemView.findViewById(R.id.downloadButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            cancelButton = itemView.findViewById(R.id.cancelButton);
        }

        /**
         * Strips a trailing ".pdf" for display, e.g. "Algebra.pdf" shows as "Algebra"; the Book's
         * title is not changed.
         */
        void bind(Book book) {
            String displayTitle = book.getTitle();
            if (displayTitle.endsWith(".pdf")) {
                displayTitle = displayTitle.substring(0, displayTitle.length() - 4);
            }
            bookTitle.setText(displayTitle);

            updateButtonState(book);

            downloadButton.setOnClickListener(v -> {
                // On the first tap of a catalogue book that has not started, progress is set to 1
                // right after the listener call, so the row switches at once to the disabled
                // "downloading 1%" state with Cancel shown; any other tap calls the same listener
                // with no change to the row.
                if (!book.isDownloaded() && book.getDownloadProgress() <= 0 && !book.isUserAdded()) {
                    listener.onBookClick(book); // Start downloading
                    book.setDownloadProgress(1); // Set a minimal progress
                    updateButtonState(book);
                } else {
                    listener.onBookClick(book); // Continue downloading or open
                }
            });

            deleteButton.setOnClickListener(v -> listener.onDeleteClick(book));

            cancelButton.setOnClickListener(v -> listener.onCancelClick(book));
        }

        /**
         * Checks run in order: user-added, then downloaded, then progress 1 to 99, else the plain
         * Download state. A book at progress 100 that is not marked downloaded therefore shows
         * Download again.
         */
        private void updateButtonState(Book book) {
            if (book.isUserAdded()) {
                downloadButton.setText(R.string.open);
                downloadButton.setEnabled(true);
                deleteButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            } else if (book.isDownloaded()) {
                downloadButton.setText(R.string.open);
                downloadButton.setEnabled(true);
                deleteButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            } else if (book.getDownloadProgress() > 0 && book.getDownloadProgress() < 100) {
                // Label is the localized prefix followed by the number, e.g. prefix plus "42%".
                downloadButton.setText(context.getString(R.string.downloadingInPrograss) + book.getDownloadProgress() + "%");
                downloadButton.setEnabled(false);
                deleteButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setText(R.string.download);
                downloadButton.setEnabled(true);
                deleteButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            }
        }
    }
    class AddPdfViewHolder extends RecyclerView.ViewHolder {
        Button addPdfButton;

        AddPdfViewHolder(View itemView) {
            super(itemView);
            addPdfButton = itemView.findViewById(R.id.add_pdf_button);
        }

        void bind() {
            addPdfButton.setOnClickListener(v -> listener.onAddPdfClick());
        }
    }
    /**
     * Matches by URL, updates only the first matching book and stops; null slots are skipped and
     * an unknown URL changes nothing.
     */
    public void updateBookProgress(String url, int progress) {
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            if (book != null && book.getUrl().equals(url)) {
                book.setDownloadProgress(progress);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Writes the downloaded flag with progress 100 to BookManager so refreshDownloadStatus can
     * restore it later; a null slot is ignored.
     */
    public void setBookDownloaded(int position) {
        Book book = books.get(position);
        if (book != null) {
            book.setDownloaded(true);
            bookManager.setBookDownloadStatus(book.getUrl(), true, 100);

            notifyItemChanged(position);
        }
    }
    /**
     * Only the downloaded flag is reloaded from storage; progress held in memory is left
     * unchanged, and every non-null row is redrawn.
     */
    public void refreshDownloadStatus() {
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            if (book != null) {
                book.setDownloaded(bookManager.isBookDownloaded(book.getUrl()));
                notifyItemChanged(i);
            }
        }
    }
}
