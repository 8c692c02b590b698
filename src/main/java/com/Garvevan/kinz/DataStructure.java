package com.Garvevan.kinz;

import java.util.List;

/**
 * The books data as Gson reads it from the bundled asset, the cache or books_json_url.
 */
public class DataStructure {
    private List<Branch> branches;

    public List<Branch> getBranches() {
        return branches;
    }
}
