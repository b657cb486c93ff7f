package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.ruto.highwaypoint.MapJSONParser.DataParser;
import io.ruto.highwaypoint.Model.PlacesModel;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.activities.PlanDrivePickRoute;
import io.ruto.highwaypoint.utils.MyApplication;
import io.ruto.highwaypoint.utils.Singleton;

@RunWith(RobolectricTestRunner.class)
public class NavigationMapTest {

    /** A Google Directions answer: one route Bengaluru to Mysuru in two steps. */
    private static final String DIRECTIONS = "{\"status\":\"OK\",\"routes\":[{\"summary\":\"NH275\",\"warnings\":[],"
            + "\"legs\":[{\"start_address\":\"Bengaluru, Karnataka, India\",\"end_address\":\"Mysuru, Karnataka, India\","
            + "\"start_location\":{\"lat\":12.9716,\"lng\":77.5946},\"end_location\":{\"lat\":12.2958,\"lng\":76.6394},"
            + "\"distance\":{\"text\":\"145 km\",\"value\":145000},\"duration\":{\"text\":\"3 hours 5 mins\",\"value\":11100},"
            + "\"steps\":[" + step(12.9716, 77.5946, 12.5, 77.0, "oodnAgerxMn`t@fpx@~`f@~qy@", 80000)
            + "," + step(12.5, 77.0, 12.2958, 76.6394, "_lhkA_a~tM~oR~`f@fjSvj^", 65000) + "]}]}]}";

    private static String step(double lat1, double lng1, double lat2, double lng2, String points, int metres) {
        return "{\"start_location\":{\"lat\":" + lat1 + ",\"lng\":" + lng1 + "},\"end_location\":{\"lat\":" + lat2
                + ",\"lng\":" + lng2 + "},\"polyline\":{\"points\":\"" + points + "\"},\"distance\":{\"value\":" + metres
                + "},\"duration\":{\"value\":" + metres / 14 + "},\"html_instructions\":\"Head southwest\"}";
    }

    private static PlacesModel place(String name, double lat, double lng) {
        PlacesModel p = new PlacesModel();
        p.mPlaceName = name;
        p.mAddress = name;
        p.mLatitude = lat;
        p.mLongitude = lng;
        return p;
    }

    /** J9 → J10: the route picked on PlanDrivePickRoute opens the drive map with the route drawn. */
    @Test
    public void pickedRouteOpensTheDriveMapWithItsLine() throws Exception {
        AppHost.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // what Home and PlanDriveTravelto leave behind
        MyApplication.mIsInitialized = true;
        Singleton s = Singleton.getInstance();
        s.mStartPlacesModel = place("Bengaluru, Karnataka, India", 12.9716, 77.5946);
        s.mToPlacesModel = place("Mysuru", 12.2958, 76.6394);
        s.mResult = new DataParser().parse(new JSONObject(DIRECTIONS));
        s.isDriveNow = true;
        s.mPlanedTime = "10:30 AM";
        s.mPlanedDate = "2026-12-18";
        PlanDrivePickRoute pick = AppHost.launch(PlanDrivePickRoute.class, new Intent(app, PlanDrivePickRoute.class)).get();
        // what a 1023 answer stores (the replacement server does not answer 1023 yet)
        s.routeId = "7";
        app.getSharedPreferences("Roto", Context.MODE_PRIVATE).edit().putString("RouteId", "7").commit();
        ListView routes = pick.findViewById(R.id.card_List_view);
        View row = routes.getAdapter().getView(0, null, routes);
        row.findViewById(R.id.routeplannerImage).performClick();
        Intent started = AppHost.nextStarted();
        assertEquals(NavigationMap.class.getName(), started.getComponent().getClassName());

        NavigationMap map = AppHost.launch(NavigationMap.class, started).get();
        AppHost.settle(1500);

        String shown = AppHost.texts(map);
        assertTrue(shown, shown.contains("Towards Mysuru") && shown.contains("145 kms"));
        List<Polyline> lines = NavigationMap.getGoogleMap(map).getPolylines();
        assertEquals(2, lines.size());
        List<LatLng> drawn = lines.get(1).getPoints();
        assertEquals(6, drawn.size());
        assertEquals(12.9716, drawn.get(0).latitude, 1e-5);
        assertEquals(76.6394, drawn.get(5).longitude, 1e-5);
    }
}
