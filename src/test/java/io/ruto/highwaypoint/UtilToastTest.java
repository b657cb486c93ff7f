package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;

import io.ruto.highwaypoint.utils.Util;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilToastTest {

    @Test
    public void oneToastIsReusedAndAnUnknownIdKeepsTheLastText() {
        Util.mToast = null;
        Util.showToast(RuntimeEnvironment.getApplication(), Util.TOAST_REST_POINT_ADDED);
        assertEquals("Rest Point saved", ShadowToast.getTextOfLatestToast());
        Util.showToast(RuntimeEnvironment.getApplication(), 99);
        assertEquals("Rest Point saved", ShadowToast.getTextOfLatestToast());
        Util.showToast(RuntimeEnvironment.getApplication(), Util.TOAST_REST_POINT_REMOVED);
        assertEquals("Rest Point removed", ShadowToast.getTextOfLatestToast());
    }
}
