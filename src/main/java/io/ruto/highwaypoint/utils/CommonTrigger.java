package io.ruto.highwaypoint.utils;

/**
 * Callback for passing a yes/no trigger flag back from a dialog.
 */
public interface CommonTrigger {

    public void setTrigger(boolean isTrigger);
}
