/*
 * Reports the outcome of a call identified by apiCode and hands back the caller's Bundle. Failures
 * carry an error code, a message and an isLoading flag. Successes carry a payload object.
 */
package io.ruto.highwaypoint.network.core;

import android.os.Bundle;

public interface RutoControllerListener {

    void onControlFail(int apiCode,
                       Bundle arbitraryDataObject,
                       String errorCode,
                       String errorMessage,
                       boolean isLoading);


    void onControlSuccess(int apiCode,
                          Bundle arbitraryDataObject,
                          Object object);
}
