/*
 * Holds one route: distance, duration, start and end coordinates and addresses, summary and a toll
 * flag.
 */
package io.ruto.highwaypoint.Model;

import java.util.ArrayList;
import java.util.HashMap;

public class PathModel {
    public String mDistance = "";
    public String mDuration = "";
    public double mStartLat;
    public double mStartLng;
    public String mEndAddress = "";
    public String mStartAddress = "";
    public double mEndLat;
    public double mEndLng;
    public String mSummary = "";
    public boolean isTollRoad = false;
    /**
     * mPath stays null until it is assigned, while mPathSegments starts as an empty map keyed by
     * Integer.
     */
    public ArrayList<HashMap<String, String>> mPath;
    public HashMap<Integer, ArrayList<PathSegmentModel>> mPathSegments = new HashMap<>();
}
