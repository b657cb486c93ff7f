// Stand-in for the Google Places SDK's AutocompleteFilter (its service cannot be reached here): no filter is applied.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
