package com.Garvevan.kinz;

import java.util.List;

/**
 * A school stage, shown as one bottom-navigation item, with its sections.
 */
public class Branch {
    private String name;
    private List<Section> sections;

    public String getName() {
        return name;
    }

    public List<Section> getSections() {
        return sections;
    }
}
