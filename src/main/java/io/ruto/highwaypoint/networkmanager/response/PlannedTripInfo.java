/*
 * Carries one planned trip: route summary data, start and end places, rest stops as way points,
 * the route path, the selected path as a list of string maps, and a route id. Each value is a
 * public field whose getter and setter pass the reference straight through, with no copy and no
 * check.
 */
package io.ruto.highwaypoint.networkmanager.response;

import io.ruto.highwaypoint.Model.Pathlatlong;
import io.ruto.highwaypoint.Model.PlacesModel;
import io.ruto.highwaypoint.Model.RouteDatasModel;
import io.ruto.highwaypoint.Model.WayPointsModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model Object for Planned Trip Response
 */
public class PlannedTripInfo {

    public RouteDatasModel mRouteInfo;

    /**
     * Both places are declared in one statement and share the same type; each starts null.
     */
    public PlacesModel mStartPlace, mEndPlace;

    public ArrayList<WayPointsModel> mRestPlaces;

    public Pathlatlong mRoute;

    public ArrayList<HashMap<String, String>> mSelectedPath;

    public RouteDatasModel getRouteInfo() {
        return mRouteInfo;
    }

    public void setRouteInfo(RouteDatasModel routeInfo) {
        this.mRouteInfo = routeInfo;
    }

    public PlacesModel getStartPlace() {
        return mStartPlace;
    }

    public void setStartPlace(PlacesModel startPlace) {
        this.mStartPlace = startPlace;
    }

    public PlacesModel getEndPlace() {
        return mEndPlace;
    }

    public void setEndPlace(PlacesModel endPlace) {
        this.mEndPlace = endPlace;
    }

    public ArrayList<WayPointsModel> getRestPlaces() {
        return mRestPlaces;
    }

    public void setRestPlaces(ArrayList<WayPointsModel> wayPointsModels) {
        this.mRestPlaces = wayPointsModels;
    }

    /**
     * getRoutePath and setRoutePath use the field mRoute, so code that touches the field directly
     * must use that name.
     */
    public Pathlatlong getRoutePath() {
        return mRoute;
    }

    public void setRoutePath(Pathlatlong pathlatlong) {
        this.mRoute = pathlatlong;
    }

    /**
     * Returns the live list, so edits to it or to its maps change this trip.
     */
    public ArrayList<HashMap<String, String>> getSelectedPath() {
        return mSelectedPath;
    }

    public void setSelectedPath(ArrayList<HashMap<String, String>> selectedPath) {
        this.mSelectedPath = selectedPath;
    }

    /**
     * Declared after the accessors but otherwise like the rest: public and null until set.
     */
    public String mRouteId;

    public String getRouteId() {
        return mRouteId;
    }

    public void setRouteId(String routeId){
        mRouteId = routeId;
    }
}
