/*
 * Holds one step of a path. The four coordinates default to the string "0.0" and the other strings
 * to null.
 */
package io.ruto.highwaypoint.Model;

public class PathSegmentModel {
    public String mStartLatitude = "0.0";
    public String mStartLongitude = "0.0";
    public String mEndLatitude = "0.0";
    public String mEndLongitude = "0.0";
    public String mBearing;
    public String mDistance;
    public String mDuration;
    public String mHtmlInstructions;
    public String mManeuver;
}
