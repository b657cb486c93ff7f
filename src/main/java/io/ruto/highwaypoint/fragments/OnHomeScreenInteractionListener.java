/*
 * Callback carrying a page position, which DriveFragment takes from its host activity.
 */
package io.ruto.highwaypoint.fragments;

public interface OnHomeScreenInteractionListener {
    void onPageSelected(int position);
}
