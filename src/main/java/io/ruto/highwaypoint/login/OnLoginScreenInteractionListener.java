/*
 * Host callback that switches login screens by numeric code and bundle.
 */
package io.ruto.highwaypoint.login;

import android.os.Bundle;

public interface OnLoginScreenInteractionListener {
    void onLoginScreenSelected(int fragmentName, Bundle bundle);
}
