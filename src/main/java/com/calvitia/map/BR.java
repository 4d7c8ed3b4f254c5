package com.calvitia.map;

/**
 * Binding variable ids of this package's layouts. They declare no variables, so only {@code _all}
 * (0, the id that stands for every property) is known, as in DataBinderMapperImpl's BR lookup.
 */
public class BR {
    public static final int _all = 0;
}
