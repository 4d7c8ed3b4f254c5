package com.calvitia.ui;

/**
 * Ids of the data-binding variables of this package's layouts, as DataBinderMapperImpl's
 * InnerBrLookup lists them: 0 ("_all") stands for every variable, the others follow in name order.
 */
public class BR {
  public static final int _all = 0;

  public static final int adapter = 1;

  public static final int buildingInfo = 2;

  public static final int distance = 3;

  public static final int distanceTime = 4;

  public static final int listener = 5;

  public static final int navgraph = 6;

  public static final int selectedRoute = 7;

  public static final int viewModel = 8;
}
