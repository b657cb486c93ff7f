/*
 * Drives the app's shop-review flows end to end under Robolectric, against the local replacement
 * server held in AppHost.server. The flows are a full review that is refused, kept as a draft and
 * resent with a bill photo; the rating screen's other branches (camera bill, update, removed bill,
 * network failure, expired session); a quick rating after a drive stop; and a QR discount scan
 * followed by a rating. Each test logs in through the @Before method, opens screens with
 * AppHost.launch, and advances app time with settle or until. Results are checked on screen
 * (toasts, dialogs) and in the server's recorded shop actions, filtered to the logged-in user.
 */
package io.ruto.highwaypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.activities.DraftReviews;
import io.ruto.highwaypoint.activities.HomeActionBarActivity;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.activities.RatingActivity;
import io.ruto.highwaypoint.activities.ScanQrCode;
import io.ruto.highwaypoint.dialogs.PopUpResumeDrive;
import io.ruto.highwaypoint.dialogs.StopNavigationPopup;
import io.ruto.highwaypoint.utils.DBHandler;
import replacement.ReplacementServer;

/** Rate a shop with drafts, quick rating after a stop, QR discount then rating. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    /**
     * Application context, used to build launch intents and to read strings, files and
     * preferences.
     */
    private Context app;
    /**
     * Login answer for the test user. Its "id" filters the server's recorded actions and its
     * "token" is removed to expire the session.
     */
    private JsonObject user;

    /**
     * Runs before each test, so every test starts with a fresh login and user holds that login's
     * id and token.
     */
    @Before
    public void user() throws Exception {
        user = AppHost.logIn("Ravi", "Kumar", "9876500013");
        app = RuntimeEnvironment.getApplication();
    }

    /** A shop as the server's waypoint lists deliver it (an entry of places.json). */
    static WayPointsModel waypoint(int id) throws Exception {
        // Scans places.json in order and converts the first entry whose id matches; an id that is
        // not present falls through to the exception.
        for (JsonElement e : AppHost.server.readData("places.json").getAsJsonArray())
            if (e.getAsJsonObject().get("id").getAsInt() == id) return new Gson().fromJson(e, WayPointsModel.class);
        throw new IllegalArgumentException("no place " + id);
    }

    private HomeActionBarActivity home() {
        // The 500 ms settle lets Home finish starting. The drain that follows empties the
        // started-activity queue, so a later follow only sees screens started by the test's own
        // taps.
        HomeActionBarActivity home = AppHost.launch(HomeActionBarActivity.class, new Intent(app, HomeActionBarActivity.class)).get();
        AppHost.settle(500);
        while (AppHost.nextStarted() != null) ; // what Home starts on its own is not followed here
        return home;
    }

    /** The next started activity of this class, launched. */
    private <T extends Activity> T follow(Class<T> cls) {
        // Intents of other classes are skipped and discarded until one names cls. If none is
        // queued, the assert fails with the expected class's name.
        Intent next = AppHost.nextStarted();
        while (next != null && !cls.getName().equals(next.getComponent().getClassName())) next = AppHost.nextStarted();
        assertTrue("expected " + cls.getSimpleName(), next != null);
        // Launches the intent that was actually started, so the screen receives the same extras
        // the app put in it, then allows 300 ms of app time for it to lay out.
        T screen = AppHost.launch(cls, next).get();
        AppHost.settle(300);
        return screen;
    }

    /**
     * Keeps the server's order of recording, so get(0) is this user's first action of that kind;
     * other users' actions are ignored.
     */
    private List<JsonObject> actions(String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : AppHost.server.store.shopActions)
            if (a.get("kind").getAsString().equals(kind) && a.get("user_id").getAsInt() == user.get("id").getAsInt()) out.add(a);
        return out;
    }

    /** Lets the app run until the condition holds (an answer arrived), for at most 10 s of app time. */
    static void until(java.util.function.BooleanSupplier done) {
        // The condition is checked before each 100 ms step, so it returns at once when it already
        // holds. At most 100 × 100 ms = 10 s pass, and a timeout is not reported here: the
        // caller's next assert catches it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) AppHost.settle(100);
    }

    /** The result dialog of a rating, once the server's answer is shown. */
    private static String answerShown() {
        // The result dialog is the one carrying an offer_msg view; earlier dialogs without it,
        // such as a progress spinner, keep the wait going.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.offer_msg) != null);
        return dialogText(ShadowDialog.getLatestDialog(), R.id.offer_msg);
    }

    private static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The rating screen of shop 101, opened as the resume-drive prompt does when the user closes it. */
    private RatingActivity ratingFromResumePrompt(Activity host) throws Exception {
        // The crossed callback does nothing here. Tapping imageView23 closes the prompt, which
        // must start RatingActivity for follow to succeed.
        new PopUpResumeDrive(waypoint(101), host, crossed -> { }).showResumeDriveDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageView23).performClick();
        return follow(RatingActivity.class);
    }

    private void submit(RatingActivity rating) {
        // Waits until the upload's progress dialog is gone, or was never created, before the
        // caller reads toasts or server state.
        rating.findViewById(R.id.button_submit).performClick();
        until(() -> rating.pDialog == null || !rating.pDialog.isShowing());
    }

    @Test
    public void rateAShopKeepADraftAndSendItWithTheBill() throws Exception {
        HomeActionBarActivity home = home();
        RatingActivity rating = ratingFromResumePrompt(home);
        // The screen title must name the shop from waypoint 101.
        assertTrue(AppHost.texts(rating).contains("Review: Highway Tiffin Centre"));
        // the user writes a review but gives no stars: the server refuses it and it stays as a draft
        ((EditText) rating.findViewById(R.id.feedback)).setText("Crisp dosa and quick service");
        // With text but zero stars the server refuses the review. The toast, the closing screen
        // and an empty review list together show that nothing was stored and the text went to the
        // drafts.
        submit(rating);
        assertEquals("Please rate Highway Tiffin Centre with 1 to 5 stars", ShadowToast.getTextOfLatestToast());
        assertTrue(rating.isFinishing());
        assertTrue(actions("review").isEmpty());

        // Profile → Draft reviews lists it; the user opens it again
        home.mViewPager.setCurrentItem(3);
        AppHost.settle(300);
        home.findViewById(R.id.draft_review).performClick();
        DraftReviews drafts = follow(DraftReviews.class);
        AppHost.settle(300);
        assertTrue(AppHost.texts(drafts).contains("Highway Tiffin Centre"));
        OffersTest.tapRow(drafts, "Highway Tiffin Centre");
        RatingActivity draft = follow(RatingActivity.class);
        // The reopened draft must carry the earlier text back into the feedback field.
        assertEquals("Crisp dosa and quick service", ((EditText) draft.findViewById(R.id.feedback)).getText().toString());

        // four stars, the offer used, and a photo of the bill from the gallery
        ((RatingBar) draft.findViewById(R.id.ratingBar_restaurant)).setRating(4);
        // Ticking the offer box is what makes the sent action's "offer" field true.
        draft.findViewById(R.id.checkbox_offers_used).performClick();
        // Both permissions are granted up front, so tapping the attach area goes straight to the
        // choice dialog instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        draft.findViewById(R.id.layout_bill_attach).performClick();
        androidx.appcompat.app.AlertDialog choose = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose.getListView()).performItemClick(1); // "Choose from Library"
        // The gallery pick is answered with a file Uri of a freshly written JPEG, as a gallery app
        // would return.
        Intent pick = shadowOf(draft).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(draft).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(billPhoto(new File(app.getExternalFilesDir(null), "bill.jpg")))));
        // One second of app time lets the picked image be read before submitting.
        AppHost.settle(1000);
        submit(draft);

        assertEquals("Thank you for reviewing Highway Tiffin Centre. You earned 25 points", ShadowToast.getTextOfLatestToast());
        JsonObject sent = actions("review").get(0);
        assertEquals(4, sent.get("rating").getAsInt());
        assertEquals("Crisp dosa and quick service", sent.get("review").getAsString());
        assertTrue(sent.get("offer").getAsBoolean());
        // This test never chooses a visit type, yet the sent review carries Family.
        assertEquals("Family", sent.get("visit_type").getAsString());
        // A positive byte count shows the photo reached the server inside the review.
        assertTrue("the bill photo arrived as a JPEG", sent.get("bill_bytes").getAsInt() > 0);
        // the sent draft is gone
        DraftReviews none = AppHost.launch(DraftReviews.class, new Intent(app, DraftReviews.class)).get();
        assertEquals(app.getString(R.string.rating_no_draft), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    /** A photo of a bill, as the gallery holds it or the camera writes it. */
    private static File billPhoto(File file) throws Exception {
        // A 900×1200 RGB image filled with a gradient pattern. The mask keeps each value within
        // 24-bit colour; for example x=10, y=20 gives 70+60=130.
        BufferedImage image = new BufferedImage(900, 1200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 1200; y++)
            for (int x = 0; x < 900; x++) image.setRGB(x, y, (x * 7 + y * 3) & 0xffffff);
        // The parent folder is created first, since ImageIO.write cannot create missing
        // directories.
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "jpg", file);
        return file;
    }

    @Test
    public void reviewBranches() throws Exception {
        HomeActionBarActivity home = home();
        // 1: accepted, with the bill photographed by the camera; 3: the same shop again updates the review
        RatingActivity first = ratingFromResumePrompt(home);
        ((RatingBar) first.findViewById(R.id.ratingBar_restaurant)).setRating(5);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // no folder can be made for the photo: the camera does not open
        File blocked = new File(android.os.Environment.getExternalStorageDirectory(), ".temp");
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        while (AppHost.nextStarted() != null) ;
        first.findViewById(R.id.layout_bill_attach).performClick();
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0); // "Take Photo"
        // Null means the camera was not opened while the folder could not be made.
        assertEquals(null, AppHost.nextStarted());
        // Removing the blocking file lets the second "Take Photo" attempt open the camera.
        blocked.delete();
        first.findViewById(R.id.layout_bill_attach).performClick();
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0); // "Take Photo"
        Intent camera = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is given an output location inside the intent; the assert requires it to be a
        // content Uri.
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("the camera app is handed no file Uri", "content", output.getScheme());
        // Writes the JPEG through the content resolver to the output Uri, standing in for the
        // camera. The result below carries no data because the photo is already at that Uri.
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
            java.nio.file.Files.copy(billPhoto(new File(app.getCacheDir(), "shot.jpg")).toPath(), out);
        }
        shadowOf(first).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.settle(1000);
        submit(first);
        // This is the first accepted review in this test: five stars with a camera bill, worth 20
        // points according to the toast.
        assertEquals("Thank you for reviewing Highway Tiffin Centre. You earned 20 points", ShadowToast.getTextOfLatestToast());
        assertTrue(actions("review").get(0).get("bill_bytes").getAsInt() > 0);
        // Launching directly with shop_id 101 rates the same shop again. The server's answer is an
        // update, and get(0) now reads 3, so the existing record was changed rather than a second
        // one added.
        RatingActivity again = AppHost.launch(RatingActivity.class, new Intent(app, RatingActivity.class)
                .putExtra("shop_id", "101").putExtra("shop_name", "Highway Tiffin Centre")).get();
        ((RatingBar) again.findViewById(R.id.ratingBar_restaurant)).setRating(3);
        submit(again);
        assertEquals("Your review of Highway Tiffin Centre has been updated", ShadowToast.getTextOfLatestToast());
        assertEquals(3, actions("review").get(0).get("rating").getAsInt());

        // a bill attached and then removed is not sent
        RatingActivity removed = AppHost.launch(RatingActivity.class, new Intent(app, RatingActivity.class)
                .putExtra("shop_id", "153").putExtra("shop_name", "Spice Route Kitchen Bengaluru")).get();
        ((RatingBar) removed.findViewById(R.id.ratingBar_restaurant)).setRating(4);
        removed.findViewById(R.id.layout_bill_attach).performClick();
        shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent pick = shadowOf(removed).getNextStartedActivityForResult().intent;
        shadowOf(removed).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(billPhoto(new File(app.getExternalFilesDir(null), "bill.jpg")))));
        AppHost.settle(1000);
        // Removing the picked image before submitting must leave bill_bytes at 0 in what is sent.
        removed.findViewById(R.id.image_delete).performClick();
        submit(removed);
        assertEquals(0, actions("review").get(1).get("bill_bytes").getAsInt());

        // network failure: the review is kept as a draft
        int port = AppHost.server.port();
        RatingActivity offline = AppHost.launch(RatingActivity.class, new Intent(app, RatingActivity.class)
                .putExtra("shop_id", "104").putExtra("shop_name", "Chai Point Stall")).get();
        ((RatingBar) offline.findViewById(R.id.ratingBar_restaurant)).setRating(2);
        // With the server stopped the submit fails at the network level. The finally block
        // restarts the server even if submit throws, so the later steps and later tests still have
        // one.
        AppHost.server.stop();
        try {
            submit(offline);
        } finally {
            AppHost.server = ReplacementServer.start(port);
        }
        // A network failure gives the generic rating error toast, and the review must show up in
        // the drafts list.
        assertEquals(app.getString(R.string.rating_error), ShadowToast.getTextOfLatestToast());
        DraftReviews drafts = AppHost.launch(DraftReviews.class, new Intent(app, DraftReviews.class)).get();
        assertTrue(AppHost.texts(drafts).contains("Chai Point Stall"));

        // 5: the server no longer knows the session
        user = AppHost.logIn("Ravi", "Kumar", "9876500013");
        AppHost.server.store.tokens.remove(user.get("token").getAsString());
        RatingActivity expired = AppHost.launch(RatingActivity.class, new Intent(app, RatingActivity.class)
                .putExtra("shop_id", "104").putExtra("shop_name", "Chai Point Stall")).get();
        ((RatingBar) expired.findViewById(R.id.ratingBar_restaurant)).setRating(4);
        submit(expired);
        // On an expired session the rating screen stays open and the session-expired dialog is
        // shown over it.
        assertFalse(expired.isFinishing());
        android.app.AlertDialog session = RewardsTest.sessionDialog();
        assertEquals("Your session has expired. Please log in again", ((TextView) session.findViewById(android.R.id.message)).getText().toString());
        assertTrue(session.isShowing());
    }

    /** On a drive: the rest point reached has an offer, so pausing there shows its QR code, and resuming asks for a quick rating. */
    @Test
    public void quickRatingAfterAStopWithAnOffer() throws Exception {
        // Polls up to 120 × 250 ms = 30 s of app time for the list row that marks the shop as
        // having an offer.
        NavigationMap map = DriveModeTest.openDriveMap();
        for (int i = 0; i < 120 && !AppHost.texts(map).contains("Spice Route Kitchen Bengaluru\nOffer available\n"); i++) AppHost.settle(250);
        DriveModeTest.tapAdd(map, 0); // Spice Route Kitchen Bengaluru, with its offer
        DriveModeTest.drive(12.9716, 77.6000);
        // Confirming the pause prompt is what brings up the shop's QR dialog.
        DriveModeTest.showing("Reached Spice Route Kitchen Bengaluru. Pause Trip ?").findViewById(R.id.button_yes).performClick();
        Dialog qr = DriveModeTest.showing("Scan the QR code at the shop for your discount");
        assertEquals("Spice Route Kitchen Bengaluru", dialogText(qr, R.id.titleplaceName));
        // Choosing "later" closes the QR dialog without scanning, so the trip stays paused.
        qr.findViewById(R.id.qrCodeLater).performClick();

        // the user resumes: the rating screen opens, once, and the quick rating asks for stars
        DriveModeTest.showing("Trip paused. Tap to resume your trip").findViewById(R.id.imageView23).performClick();
        // Resuming must start RatingActivity for shop 153. The first rest point's isRatingShown
        // flag is stored, which is what lets the screen open only once.
        assertEquals("153", AppHost.started(RatingActivity.class).getStringExtra("shop_id"));
        assertTrue(DBHandler.getHelper(app).getAllRestPoints().get(0).isRatingShown);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("Rate Spice Route Kitchen Bengaluru", dialogText(rate, R.id.textView_rate_restaurant));
        ((RatingBar) rate.findViewById(R.id.ratingBar_restaurant)).setRating(4);
        ((EditText) rate.findViewById(R.id.feedback)).setText("Clean restrooms");
        rate.findViewById(R.id.RateShopbutton).performClick();
        assertEquals("Thanks for rating Spice Route Kitchen Bengaluru. You earned 2 points", answerShown());
        JsonObject sent = actions("quick_rating").get(0);
        assertEquals(4.0, sent.get("rating").getAsDouble(), 0);
        assertEquals("Clean restrooms", sent.get("feedback").getAsString());
        // The default of true in this read means a missing key would also fail the assert; the
        // resume must have stored false.
        assertFalse(app.getSharedPreferences("Roto", Context.MODE_PRIVATE).getBoolean("isPauseTrip", true));
    }

    @Test
    public void scanTheShopsQrForItsDiscountThenRate() throws Exception {
        HomeActionBarActivity home = home();
        WayPointsModel shop = waypoint(101);
        // the user pauses at the shop, then chooses to scan its QR code
        StopNavigationPopup popup = new StopNavigationPopup(shop, home, value -> { });
        popup.showStopNavigationDialog();
        popup.stopDialog.findViewById(R.id.button_yes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qrCodeBtn).performClick();
        ScanQrCode scan = follow(ScanQrCode.class);

        // a code printed at another shop is refused
        scan.callback.barcodeResult(decoded("HWP|Chai Point Stall|Tamil Nadu|104|7731"));
        AppHost.settle(500);
        assertEquals("Invalid QR Code", ShadowToast.getTextOfLatestToast());
        assertTrue(actions("discount").isEmpty());

        scan.callback.barcodeResult(decoded("HWP|Highway Tiffin Centre|Tamil Nadu|101|5102"));
        // The accepted code goes to the server; the progress dialog closing marks its answer.
        until(() -> !scan.progressDialog.isShowing());
        assertEquals("Discount unlocked at Highway Tiffin Centre: 10% off on bill above Rs. 300. Show this at the counter", ShadowToast.getTextOfLatestToast());
        // 2.5 s of app time pass before reading the latest dialog, which by then must be the
        // rating dialog for the restaurant category.
        AppHost.settle(2500);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("RESTAURANT", dialogText(rate, R.id.textView_message));
        ((RatingBar) rate.findViewById(R.id.ratingBar_restaurant)).setRating(5);
        rate.findViewById(R.id.RateShopbutton).performClick();
        // The scan screen finishes only after the rating answer, so the wait ends once that answer
        // is handled.
        until(scan::isFinishing);
        assertEquals("Thanks for rating Highway Tiffin Centre. You earned 2 points", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
        assertEquals(1, actions("discount").size());
        assertEquals(5.0, actions("quick_rating").get(0).get("rating").getAsDouble(), 0);

        // the same discount twice a day is refused by the server and scanning goes on
        ScanQrCode again = AppHost.launch(ScanQrCode.class, new Intent(app, ScanQrCode.class).putExtra("rateshop", shop.name).putExtra("categoryid", "1")).get();
        again.callback.barcodeResult(decoded("HWP|Highway Tiffin Centre|Tamil Nadu|101|5102"));
        until(() -> !again.progressDialog.isShowing());
        assertEquals("You have already used the discount at Highway Tiffin Centre today", ShadowToast.getTextOfLatestToast());
        assertEquals(1, actions("discount").size());
    }

    /** The text the camera's decoder hands to the scanner's callback. */
    private static BarcodeResult decoded(String text) {
        // A QR result carrying only text: no raw bytes, result points or source image, which is
        // all the scanner callback reads here.
        return new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }
}
