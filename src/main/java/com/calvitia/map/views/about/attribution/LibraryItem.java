package com.calvitia.map.views.about.attribution;

/**
 * One third-party library row of the attributions list (LibraryAdapter).
 */
public class LibraryItem {
    public String title;
    public String author;
    public String desc;
    public String url;
    public String license;
}
