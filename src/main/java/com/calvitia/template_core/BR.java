package com.calvitia.template_core;

/**
 * Ids of the data-binding variables of this package's layouts, the same ids as in the app's other
 * BR classes (0, "_all", stands for every variable).
 */
public class BR {
    public static final int _all = 0;

    public static final int listener = 5;
}
