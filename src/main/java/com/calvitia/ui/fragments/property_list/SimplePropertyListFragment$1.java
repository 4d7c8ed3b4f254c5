package com.calvitia.ui.fragments.property_list;

import com.calvitia.positioning.coreObjects.PropertyInfo;

import java.util.Comparator;

/**
 * Orders PropertyInfo by long name ignoring case. A null long name throws NullPointerException, so
 * callers filter those out.
 */
final class SimplePropertyListFragment$1 implements Comparator {
    final SimplePropertyListFragment this$0;

    @Override
    public final int compare(Object info1, Object info2) {
        PropertyInfo info12 = (PropertyInfo) info1;
        PropertyInfo info22 = (PropertyInfo) info2;
        return info12.getLongName().compareToIgnoreCase(info22.getLongName());
    }

    SimplePropertyListFragment$1(SimplePropertyListFragment simplepropertylistfragment) {
        this$0 = simplepropertylistfragment;
    }
}
