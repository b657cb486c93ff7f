// Stand-in for the Google Places SDK's PlaceAutocompleteFragment (its service cannot be reached here): a search field that looks a typed name up with the Places web API.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlacesWebApi;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONException;

import java.io.IOException;
import java.util.List;

import io.ruto.highwaypoint.R;

/**
 * A framework fragment whose view is a search button (R.id.place_autocomplete_search_button) and
 * a text field (R.id.place_autocomplete_search_input). The search action of the keyboard or the
 * button looks the typed name up on a background thread: the first prediction's details become
 * the place handed to the listener on the main thread, and the field then shows its name. A
 * failed lookup, or one without predictions, goes to onError.
 */
public class PlaceAutocompleteFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EditText searchInput;
    private LatLngBounds boundsBias;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        ImageButton searchButton = new ImageButton(context);
        searchButton.setId(R.id.place_autocomplete_search_button);
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // The field takes typing itself, whereas in the SDK fragment tapping the field opens the
        // autocomplete screen.
        searchInput = new EditText(context);
        searchInput.setId(R.id.place_autocomplete_search_input);
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        layout.addView(searchButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(searchInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return layout;
    }

    public void setText(CharSequence text) {
        searchInput.setText(text);
    }

    public void setHint(CharSequence hint) {
        searchInput.setHint(hint);
    }

    public void setBoundsBias(LatLngBounds bounds) {
        boundsBias = bounds;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Looks the typed text up directly and takes the first prediction, unlike the SDK fragment,
     * where the user picks from the predictions on an autocomplete screen.
     */
    private void search() {
        final String name = searchInput.getText().toString();
        final LatLngBounds bias = boundsBias;
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Place place = null;
                Status failure = null;
                try {
                    List<AutocompletePrediction> predictions = PlacesWebApi.autocomplete(context, name, bias);
                    if (predictions.isEmpty()) {
                        failure = new Status(CommonStatusCodes.ERROR, "ZERO_RESULTS");
                    } else {
                        place = PlacesWebApi.details(context, predictions.get(0).getPlaceId());
                    }
                } catch (IOException | JSONException e) {
                    failure = new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage());
                }
                final Place selected = place;
                final Status error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (selected != null) {
                            searchInput.setText(selected.getName());
                            listener.onPlaceSelected(selected);
                        } else {
                            listener.onError(error);
                        }
                    }
                });
            }
        }).start();
    }
}
