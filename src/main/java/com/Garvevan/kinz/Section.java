package com.Garvevan.kinz;

import java.io.Serializable;
import java.util.List;

/**
 * Passed to BooksFragment in its arguments Bundle, so it is Serializable.
 */
public class Section implements Serializable {
    private String name;
    private List<Book> books;

    public String getName() {
        return name;
    }

    public List<Book> getBooks() {
        return books;
    }
}
