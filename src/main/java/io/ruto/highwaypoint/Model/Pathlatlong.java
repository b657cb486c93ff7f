/*
 * Holds a path's start and end points: id, names and coordinates, plus start and end addresses,
 * dates and times, with everything a string except id. The seven-argument constructor fills id,
 * names and coordinates, and addresses, dates and times stay null until their setters run.
 */
package io.ruto.highwaypoint.Model;

public class Pathlatlong {
    public int id;
    public String stname;
    public String endname;
    public String stlatitude;
    public String stlongitude;
    public String endLatitude;
    public String endLongitude;
    public String stdate;
    public String sttime;
    public String staddress;
    public String enddate;
    public String endtime;
    public String endaddress;

    /**
     * Arguments map in order to id, start name, end name, start latitude, start longitude, end
     * latitude and end longitude. The coordinates are stored as the strings passed, without
     * parsing.
     */
    public Pathlatlong(int id, String st, String end, String src_later, String src_long, String dest_lat,
                       String dest_long) {
        this.id = id;
        stname = st;
        endname = end;
        stlatitude = src_later;
        stlongitude = src_long;
        endLatitude = dest_lat;
        endLongitude = dest_long;
    }

    /**
     * Leaves id at 0 and every string null.
     */
    public Pathlatlong() {

    }

    public int getId() {
        return id;
    }

    /**
     * Accessor names differ from the field names. getStartName reads stname and getStartlatitude
     * reads stlatitude, while the end fields use mixed capitals, so getEndaddress is paired with
     * setEndAddress and getEnddate with setEndDate.
     */
    public String getStartName() {
        return stname;
    }

    public String getEndname() {
        return endname;
    }

    public String getStartlatitude() {
        return stlatitude;
    }

    public String getStartlongitude() {
        return stlongitude;
    }

    public String getEndlatitude() {
        return endLatitude;
    }

    public String getEndlongitude() {
        return endLongitude;
    }

    public String getStartAddress() {
        return staddress;
    }

    public void setStartAddress(String staddress) {
        this.staddress = staddress;
    }

    public String getStartDate() {
        return stdate;
    }

    public void setStartDate(String stdate) {
        this.stdate = stdate;
    }

    public String getStartTime() {
        return sttime;
    }

    public void setStartTime(String sttime) {
        this.sttime = sttime;
    }

    public String getEndaddress() {
        return endaddress;
    }

    public void setEndAddress(String endaddress) {
        this.endaddress = endaddress;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEndDate(String enddate) {
        this.enddate = enddate;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndTime(String endtime) {
        this.endtime = endtime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartName(String stname) {
        this.stname = stname;
    }

    public void setEndname(String endname) {
        this.endname = endname;
    }

    public void setStartlatitude(String stlatitude) {
        this.stlatitude = stlatitude;
    }

    public void setStartlongitude(String stlongitude) {
        this.stlongitude = stlongitude;
    }

    public void setEndlatitude(String endLatitude) {
        this.endLatitude = endLatitude;
    }

    public void setEndlongitude(String endLongitude) {
        this.endLongitude = endLongitude;
    }
}
