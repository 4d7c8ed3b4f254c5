package com.calvitia.alerts.datasource.remote;

import java.util.Objects;

/**
 * An entity as the alerts server names it: property, building, floor and entity id. Two zones with
 * the same four ids are equal, so lists of zones can be searched with {@code contains}.
 */
public class CmsEntityZone {
    public int pid;
    public int bid;
    public int fid;
    public int eid;

    public CmsEntityZone(int pid, int bid, int fid, int eid) {
        this.pid = pid;
        this.bid = bid;
        this.fid = fid;
        this.eid = eid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CmsEntityZone)) return false;
        CmsEntityZone that = (CmsEntityZone) o;
        return pid == that.pid && bid == that.bid && fid == that.fid && eid == that.eid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(pid, bid, fid, eid);
    }
}
