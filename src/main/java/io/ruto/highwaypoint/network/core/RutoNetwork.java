package io.ruto.highwaypoint.network.core;

import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;

/**
 * The Volley Network of the app's request queue (RequestManager): Volley's BasicNetwork over the
 * given HTTP stack.
 */
public class RutoNetwork extends BasicNetwork {

    public RutoNetwork(BaseHttpStack httpStack) {
        super(httpStack);
    }
}
