package com.calvitia.ui.views.adapters;

/**
 * One third-party library row of the attributions list.
 */
public class LibraryItem {
    public String title;
    public String author;
    public String desc;
    public String url;
    public String license;
}
