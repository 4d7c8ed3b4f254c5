/*
 * Holds four optional margins in dp for the start, end, top and bottom sides. Each is a boxed
 * Integer, so a side can be null; all four are set in the constructor and can be changed later
 * through the setters.
 */
package com.calvitia.map.views;

public class Margins {

    private Integer startDp = null;
    private Integer endDp= null;
    private Integer topDp = null;
    private Integer bottomDp = null;

    public Margins(Integer startDp, Integer endDp, Integer topDp, Integer bottomDp) {
        this.startDp = startDp;
        this.endDp = endDp;
        this.topDp = topDp;
        this.bottomDp = bottomDp;
    }

    public Integer getStartDp() {
        return startDp;
    }

    public void setStartDp(Integer startDp) {
        this.startDp = startDp;
    }

    public Integer getEndDp() {
        return endDp;
    }

    public void setEndDp(Integer endDp) {
        this.endDp = endDp;
    }

    public Integer getTopDp() {
        return topDp;
    }

    public void setTopDp(Integer topDp) {
        this.topDp = topDp;
    }

    public Integer getBottomDp() {
        return bottomDp;
    }

    public void setBottomDp(Integer bottomDp) {
        this.bottomDp = bottomDp;
    }

}
