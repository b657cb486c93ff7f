/*
 * Callback for passing a single trigger flag when resuming.
 */
package io.ruto.highwaypoint.utils;

public interface ResumeTrigger {

    public void resumeTrigger(boolean isTrigger);
}
