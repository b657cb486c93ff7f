// Stand-in for the Google Places SDK's GeoDataApi (its service cannot be reached here): predictions from the Places web API.
package com.google.android.gms.location.places;

import android.content.Context;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeoDataApi {
    GeoDataApi() {
    }

    /**
     * The query runs on a background thread. A failed call gives an empty buffer whose status is
     * NETWORK_ERROR with the reason as message. The filter is not applied.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, final String query,
                                                                                  final LatLngBounds bounds, AutocompleteFilter filter) {
        final PendingResult<AutocompletePredictionBuffer> pending = new PendingResult<>();
        final Context context = client.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Status status = Status.RESULT_SUCCESS;
                List<AutocompletePrediction> predictions = new ArrayList<>();
                try {
                    predictions = PlacesWebApi.autocomplete(context, query, bounds);
                } catch (IOException | JSONException e) {
                    status = new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage());
                }
                pending.setResult(new AutocompletePredictionBuffer(status, predictions));
            }
        }).start();
        return pending;
    }
}
