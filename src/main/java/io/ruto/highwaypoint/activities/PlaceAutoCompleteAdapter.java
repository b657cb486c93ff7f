/*
 * Adapts Places autocomplete predictions from Google Play services for a text field's dropdown
 * list. The Filter runs getAutocomplete on its worker thread, which blocks on the prediction
 * request for up to 60 seconds, copies each prediction's place id and primary text into a
 * PlaceAutocomplete and frees the buffer. publishResults then swaps the new list in and notifies
 * the view. mBounds and mPlaceFilter shape every query, and setBounds changes the bounds used by
 * later ones.
 */
package io.ruto.highwaypoint.activities;

import shared.support.common.helpers.MessageBuilder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import io.ruto.highwaypoint.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Shows Places autocomplete predictions. mResultList is replaced on the UI thread in publishResults and
 * read by getCount and getItem.
 */
public class PlaceAutoCompleteAdapter extends ArrayAdapter<PlaceAutoCompleteAdapter.PlaceAutocomplete> implements Filterable {
    public static final String TAG = "PlaceAutocomplete";
    public final GoogleApiClient mGoogleApiClient;
    /**
     * Not final so setBounds can replace it; each query reads the current value.
     */
    public LatLngBounds mBounds;
    public final AutocompleteFilter mPlaceFilter;
    public ArrayList<PlaceAutoCompleteAdapter.PlaceAutocomplete> mResultList;

    public PlaceAutoCompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    @Override
    public int getCount() {
        // Null before the first result and after a failed query, which both count as zero rows.
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint, such as cleared text, returns empty results: values null and
                // count 0, so publishResults keeps the old list and invalidates the view.
                if (constraint != null) {
                    // A failed query leaves results.values null; publishResults then sets
                    // mResultList to null, which also clears the entries shown before.
                    ArrayList<PlaceAutocomplete> resultList = getAutocomplete(constraint);
                    if (resultList != null) {
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint != null && results != null) {
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                }
                // A positive count refreshes the rows; zero or a failed query invalidates the
                // view.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    private ArrayList<PlaceAutoCompleteAdapter.PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        if (mGoogleApiClient.isConnected()) {
            LogUtil.i(TAG, "Starting autocomplete query for: " + constraint);
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter);
            // Blocks the calling thread for up to 60 seconds, which is why it runs only from
            // performFiltering on the filter's worker thread.
            AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                Toast.makeText(getContext(), MessageBuilder.create("Error contacting API: ").append(status.toString()).toString(), Toast.LENGTH_SHORT).show();
                LogUtil.e(TAG, "Error getting autocomplete prediction API call: " + status.getStatusMessage() +
                        status.getStatus().getStatusMessage());
                // The buffer is released on both the failure and the success path once the data
                // has been copied out.
                autocompletePredictions.release();
                return null;
            }
            LogUtil.i(TAG, MessageBuilder.create("Query completed. Received ").append(autocompletePredictions.getCount()).append(" predictions.").toString());
            Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
            // Sized to the prediction count, so the list never has to grow while copying.
            ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                final AutocompletePrediction prediction = iterator.next();
                // Only the primary text, styled NORMAL, is shown; the place id is kept so a chosen
                // row can be looked up later.
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getPrimaryText(new StyleSpan(Typeface.NORMAL))));
            }
            autocompletePredictions.release();
            return resultList;
        }
        LogUtil.e(TAG, "Google API client is not connected for autocomplete query.");
        return null;
    }

    /**
     * Pairs a place id with its display text; toString returns that text, which ArrayAdapter shows
     * in each row.
     */
    class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;

        public PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }
}
