// Stand-in for the Google Places SDK's AutocompletePrediction (its service cannot be reached here): one suggested place.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final int[] matchedRanges;

    /**
     * matchedRanges holds offset and length pairs of the parts of primaryText that match the
     * query.
     */
    public AutocompletePrediction(String placeId, String primaryText, int[] matchedRanges) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.matchedRanges = matchedRanges;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The place's name, with the matching parts in the given style (none if it is null). */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(primaryText);
        for (int i = 0; matchStyle != null && i < matchedRanges.length; i += 2) {
            text.setSpan(CharacterStyle.wrap(matchStyle), matchedRanges[i], matchedRanges[i] + matchedRanges[i + 1],
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
