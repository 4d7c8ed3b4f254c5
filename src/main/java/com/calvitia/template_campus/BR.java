package com.calvitia.template_campus;

/**
 * Ids of the data-binding variables of this package's layouts, the same ids as in the app's other
 * BR classes (0, "_all", stands for every variable; viewmodel follows the others in name order).
 */
public class BR {
    public static final int _all = 0;

    public static final int listener = 5;

    public static final int viewmodel = 9;
}
