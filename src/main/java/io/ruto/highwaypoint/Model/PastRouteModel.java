/*
 * Holds one recorded trip: ids, endpoints with coordinates, start and finish dates and times,
 * duration, kms, via, status and timestamps, all strings except id.
 */
package io.ruto.highwaypoint.Model;

import java.util.ArrayList;

public class PastRouteModel {
    public int id;
    public String user_id;
    public String route_id;
    public String source;
    public String destination;
    public String starting_time;
    public String finish_time;
    public String starting_date;
    public String finish_date;
    public String duration;
    public String src_lat;
    public String src_lng;
    public String dst_lat;
    public String dst_lng;
    public String kms;
    public String via;
    public String status;
    public String altitude;
    public String created_at;
    public String updated_at;
    public String distance;
    /**
     * Starts as an empty list rather than null, so items can be added at once. The other fields
     * start null.
     */
    public ArrayList<WayPointsModel> mRestPointsData = new ArrayList<>();
}
