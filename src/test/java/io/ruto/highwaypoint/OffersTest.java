/*
 * Drives the offers screens under Robolectric for a logged-in user. Each test opens a screen
 * through AppHost with the intent the app would send and lets it settle. It then checks the
 * collected visible text, the HTML last loaded into a WebView, toasts or the next started intent.
 * Three small helpers do the view work: one finds a TextView by exact text, one climbs from it to
 * the clickable row and taps it, and one reads a WebView's loaded data. Where a tap starts a
 * screen, the test takes the recorded intent and launches that screen itself, since Robolectric
 * only records started activities.
 */
package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.OfferShopActivity;
import io.ruto.highwaypoint.activities.OffersActivity;
import io.ruto.highwaypoint.activities.PointsAndRewards;

/** Offers of a state, a shop's offer details, the "use & earn" terms. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    /**
     * Logs in before each test, so every screen below opens with a user session in place.
     */
    @Before
    public void user() throws Exception {
        AppHost.logIn("Asha", "Rao", "9876500018");
    }

    /** The view showing exactly this text. */
    static View viewWithText(View v, String text) {
        // Depth-first search in child order: the first match is returned, so if the same text
        // shows twice, the one earlier in the tree wins. Only TextView and its subclasses can
        // match, and the comparison is exact and case-sensitive.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        // Null when no view in this subtree shows the text.
        return null;
    }

    /** Taps the row (the nearest clickable ancestor) showing this text. */
    static void tapRow(android.app.Activity a, String text) {
        // The search starts at the window's decor view, so any visible part of the screen can be
        // found. The loop then walks up parents until one has a click listener, the row itself
        // rather than the label inside it.
        View v = viewWithText(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Gives the click's work 300 ms to run before the caller reads the next started intent.
        AppHost.settle(300);
    }

    static String webText(WebView w) {
        // Returns the HTML passed to the WebView's last loadDataWithBaseURL call, as the
        // Robolectric shadow records it. Checks on it therefore match markup source, not rendered
        // text.
        return shadowOf(w).getLastLoadDataWithBaseURL().data;
    }

    /**
     * OffersActivity's only caller (Home's promo list) is never filled, so the screen is opened as that
     * list's first promo would, with the state the screen needs.
     */
    private OffersActivity offers(String state) {
        // The state code rides in the "state" extra, the one input given here; "TN", for example,
        // lists Tamil Nadu's routes.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OffersActivity.class).putExtra("state", state);
        OffersActivity screen = AppHost.launch(OffersActivity.class, i).get();
        // 1500 ms lets the offers load and the lists fill before callers read texts.
        AppHost.settle(1500);
        return screen;
    }

    @Test
    public void offersOfAStateThenTheShopsOfferDetails() throws Exception {
        OffersActivity offers = offers("TN");
        String shown = AppHost.texts(offers);
        AppHost.screenshot(offers, "offers-tn");
        // The heading spells the state out from the code "TN", and the first route card lists its
        // shops with their distance from the route's start city.
        assertTrue(shown, shown.contains("Offers en-route Tamil Nadu"));
        assertTrue(shown, shown.contains("CHENNAI - BENGALURU") && shown.contains("Highway Tiffin Centre") && shown.contains("46.4 km from Chennai"));
        assertFalse("an ended offer is not listed", shown.contains("Pongal"));
        offers.mVerticalList.scrollToPosition(1); // the user scrolls to the next route
        AppHost.settle(300);
        // Only laid-out cards appear in the collected texts, so the second route is read after
        // scrolling and a short settle.
        String below = AppHost.texts(offers);
        assertTrue(below, below.contains("CHENNAI CITY") && below.contains("Dhaba 48 Chennai"));
        // Scrolls back so the first card's rows, including the one tapped next, are in the view
        // tree again.
        offers.mVerticalList.scrollToPosition(0);
        AppHost.settle(300);

        tapRow(offers, "Chai Point Stall");
        // The tap only records the start, so the shop screen is launched here from that intent and
        // gets exactly the extras the row sent.
        Intent next = AppHost.nextStarted();
        assertEquals(OfferShopActivity.class.getName(), next.getComponent().getClassName());
        OfferShopActivity shop = AppHost.launch(OfferShopActivity.class, next).get();
        AppHost.settle(1500);
        String details = AppHost.texts(shop);
        AppHost.screenshot(shop, "offer-shop");
        assertTrue(details, details.contains("Chai Point Stall"));
        assertTrue(details, details.contains("Valid on bills above Rs. 300. Maximum discount Rs. 50."));
        assertTrue(details, details.contains("46.4 km from Chennai") && details.contains("Rating: 4.5") && details.contains("ATM, Wi-Fi"));
    }

    @Test
    public void useAndEarnTermsFromHome() throws Exception {
        // Home is launched directly rather than through login, since @Before already set up the
        // session.
        HomeActionBarActivity home = AppHost.launch(HomeActionBarActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActionBarActivity.class)).get();
        AppHost.settle(1000);
        home.findViewById(R.id.img_use_earn).performClick();
        // Home may start other activities first, so intents are skipped until the PointsAndRewards
        // one turns up.
        Intent next = AppHost.nextStarted();
        while (next != null && !PointsAndRewards.class.getName().equals(next.getComponent().getClassName())) next = AppHost.nextStarted();
        // The "webview" extra selects which terms page the screen loads.
        assertEquals("use_earn", next.getStringExtra("webview"));
        PointsAndRewards terms = AppHost.launch(PointsAndRewards.class, next).get();
        AppHost.settle(1000);
        assertTrue(AppHost.texts(terms).contains("Use & Earn"));
        // The terms body is HTML in the screen's WebView, so it is read from the recorded load,
        // not from the visible texts.
        String html = webText(terms.mRewards);
        assertTrue(html, html.contains("Review a shop on your route: 10 points") && html.contains("Your points: 0"));
    }

    @Test
    public void stateBranches() {
        // a state with no offers shows the general terms; an unknown state is refused and the screen closes
        OffersActivity kerala = offers("KE");
        // "KE" has no offers, so the same WebView shows the general terms and the terms block is
        // made visible.
        assertTrue(webText(kerala.mRewards).contains("One offer per visit"));
        assertEquals(View.VISIBLE, kerala.mLinTerms.getVisibility());
        // "GA" is not a state the screen handles: it toasts and finishes, so isFinishing is
        // already true right after launch.
        OffersActivity unknown = offers("GA");
        assertEquals("No offers for this state", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }
}
