/*
 * One page of waypoints plus paging counters; the list starts empty, not null, so callers can add
 * directly.
 */
package io.ruto.highwaypoint.Model;

import java.util.ArrayList;

public class RouteDatasModel {
    public int current_page;
    public int from;
    public int last_page;
    public int next_page_url;
    public int per_page;
    public int prev_page_url;
    public int to;
    public int total;
    public ArrayList<WayPointsModel> wayPoints = new ArrayList<>();
}
