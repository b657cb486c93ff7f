/*
 * Scans a QR code with the camera, checks that it belongs to the shop stored in settings, and asks
 * a web service to register the scan; on success it shows a rating dialog and sends the rating to
 * a second service. The flow runs from the decode callback to the QrCodeJsonData task, then
 * through a delayed runnable to RateShop and the RateShopJsonData task. The decoder, the tasks and
 * the dialogs share the mutable fields scannedShopId, status, message, rating and progressDialog.
 * SettingsUtils must be initialised and the layout set before scanning starts, because the
 * callback and both tasks read stored values through it.
 */
package io.ruto.highwaypoint.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.ActivityIndicator;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrCode extends AppCompatActivity implements View.OnClickListener{
    public static final String TAG = "ScanQrCode";
    /**
     * Delay in milliseconds between a successful scan response and opening the rating dialog, so
     * the server's toast message can be seen first.
     */
    public static final long SPLASH_TIME = 2000;
    /**
     * Holds the clock time of the last decoded code, formatted as 12-hour time with AM/PM, for
     * example "03:45 PM".
     */
    public static String strTime;
    /**
     * Static, so initScan can pause or resume the camera preview without an instance; the
     * callback, the lifecycle methods and the tasks all use this one view.
     */
    public static BarcodeView barcodeView;
    public ProgressDialog progressDialog;
    public ActivityIndicator pDialog;
    public static final String TAG_STATUS = "status";
    public static final String TAG_MSG = "msg";
    /**
     * Written by the background task and read in onPostExecute for the status check and the toast
     * text.
     */
    public String status, message = "";
    public float rating;
    public BeepManager beepManager;
    public CameraSettings cameraSettings;
    public Button scanBackButton;
    public CaptureManager capture;
    public CompoundBarcodeView barcodeScannerView;
    /**
     * Starts as "0" and is replaced only when a scanned text contains a pipe, so a code without
     * one is compared using the previous value.
     */
    public String scannedShopId = "0";
    public String shopName = "Restaurant";
    /**
     * shopId is reloaded from settings before every comparison; categoryId selects the label that
     * RateShop shows.
     */
    public String categoryId="16", shopType= "Restaurant", shopId ="";
    /**
     * Copy of the "rateshop" extra; after a successful rating it decides whether the app also
     * switches to drive mode and opens the home screen.
     */
    public String rateShopExtra="0";
    public Runnable redirectRunnable;
    public Handler mHandler;


    private boolean checkPermission(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private int findFrontFacingCameraID() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                break;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = 1;
                break;
            }

        }
        return cameraId;
    }

    /**
     * Runs for each decoded code. The preview is paused first so the same code is not delivered
     * again while its request is in flight. Decoding resumes on a mismatch, an unreadable code or
     * any server status other than "1".
     */
    public BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            barcodeView.pause();
            beepManager.updatePrefs();
            beepManager.playBeepSoundAndVibrate();

            if(result.getText() !=null){
                LogUtil.e(TAG,"handler"+result.getText());
                try {
                    String scanResult = result.getText().toString();
                    // Scanned text is pipe-separated and the shop id is the fourth field. For
                    // "a|b|c|42|x", bits[3] is "42". A text with fewer than four fields throws
                    // here. The catch below shows "Invalid QR Code" and resumes scanning, skipping
                    // the comparison and the time stamp.
                    if (scanResult.contains("|")) {
                        String[] bits = scanResult.split("\\|");
                        scannedShopId = bits[3];
                    }

                    shopId = SettingsUtils.getInstance().getValue("shopId","");

                    // Only a code for the shop saved in settings is accepted. Any other code gets
                    // a toast and scanning continues.
                    if(!shopId.equals(scannedShopId)){
                        Toast.makeText(getApplicationContext(), "Invalid QR Code", Toast.LENGTH_LONG).show();
                        barcodeView.resume();
                    }else{

                            ScanByQrCode(scannedShopId);
                    }
                    SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
                    Date date = new Date();
                    strTime = formatter.format(date);

                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Invalid QR Code", Toast.LENGTH_LONG).show();
                    barcodeView.resume();
                }

            }

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * Sets up the scanner: it asks for camera id 0, builds the loading indicator and beep manager,
     * and registers the continuous decode callback. The camera preview itself starts only when
     * barcodeView.resume() runs, in onResume or after the permission is granted.
     */
    public void QRScanOpen(){
        cameraSettings = new CameraSettings();
        cameraSettings.setRequestedCameraId(0);
        barcodeView = (BarcodeView)findViewById(R.id.zxing_barcode_surface);
        barcodeView.setCameraSettings(cameraSettings);
        pDialog = new ActivityIndicator(this);
        pDialog.setLoadingText("Loading....");
        pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        barcodeScannerView = (CompoundBarcodeView)findViewById(R.id.zxing_barcode_scanner);
        beepManager = new BeepManager(this);
        LinearLayout scanviewLayout =  findViewById(R.id.scan_view);
        SimpleDateFormat formatter = new SimpleDateFormat ("dd MMM yyy, EEEE");
        Date date = new Date();
        formatter.format(date);

        triggerScan();
        getIntent();

        // If the camera permission is missing, a request is made (or only a toast is shown); the
        // grant handler later resumes the preview.
        if (!checkPermission()) {
            requestPermission();
        }else {
            LogUtil.d(TAG, "Permission grantedAccess fine location");
            triggerScan();
            getIntent();
        }
    }

    /**
     * Re-reads the beep and vibrate preferences, then attaches the callback so that every decoded
     * code reaches barcodeResult until the view is paused.
     */
    public void triggerScan(){
        beepManager.updatePrefs();
        barcodeView.decodeContinuous(callback);
    }

    public static void initScan(){
        barcodeView.resume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_qrcode);
        this.scanBackButton = findViewById(R.id.scanBack);
        this.scanBackButton.setOnClickListener(this);
        // The same "rateshop" extra fills both shopName and rateShopExtra. When it is absent,
        // shopName is null, and the redirect runnable then falls back to the stored shop name.
        shopName = getIntent().getStringExtra("rateshop");
        categoryId =getIntent().getStringExtra("categoryid");
        rateShopExtra = getIntent().getStringExtra("rateshop");
        // Must run before QRScanOpen and any scan, because the callback and the tasks call
        // SettingsUtils.getInstance().
        SettingsUtils.init(this);
        if (!checkPermission()) {
            requestPermission();
        }else {
            LogUtil.d(TAG, "Permission grantedAccess fine location");
        }
        // Called after setContentView, because it looks up views in the scan_qrcode layout.
        QRScanOpen();
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.scanBack:
                    this.finish();
                    break;
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onDestroy() {
        if (mHandler != null && redirectRunnable != null)
            mHandler.removeCallbacks(redirectRunnable);
        if (barcodeView == findViewById(R.id.zxing_barcode_surface))
            barcodeView = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first (for example, volume keys that it handles itself);
        // unhandled keys fall through to the default activity behaviour.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }


    /**
     * Request code 1 must match the check in onRequestPermissionsResult. When the system says a
     * rationale should be shown, only a toast appears and no request is made.
     */
    private void requestPermission(){
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)){
            Toast.makeText(this,"GPS permission allows us to access camera data. Please allow in App Settings for additional functionality.",Toast.LENGTH_LONG).show();
        }else {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 1) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        LogUtil.d(TAG,"Location::Permission Granted, Now you can access camera.");
                        barcodeView.resume();
                    } else {
                        LogUtil.d(TAG,"Location::Permission Denied, You cannot access camera.");
                    }
                }
            });
        }
    }


    /**
     * The task reads the scannedShopId field, which the callback has just set, rather than this
     * argument.
     */
    public void ScanByQrCode(String scannedShopId){
        QrCodeJsonData scanTask = new QrCodeJsonData();
        scanTask.execute();
    }

    /**
     * Registers the scan with the server and returns the response's status string to onPostExecute
     * on the UI thread.
     */
    public class QrCodeJsonData extends AsyncTask<Void,Void, String>{

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits for the response; both tasks store
            // their dialog in the shared progressDialog field.
            progressDialog = new ProgressDialog(ScanQrCode.this,R.style.MyTheme);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(Void... arg0) {
            try {
                ServiceHandler sh = new ServiceHandler();
                ArrayList<BasicNameValuePair> arrLstNameValuePairs = new ArrayList<>();
                String userId = SettingsUtils.getInstance().getValue("id","");
                // Shop id and user id are appended as path segments: shop "42" and user "7" give
                // Scan_Qr_Code + "42/7".
                String Shopid = scannedShopId+"/"+userId;
                // Passes 1 as the call type with an empty parameter list; all the data travels in
                // the URL.
                String jsonStr = sh.makeServiceCall(SettingsUtils.Scan_Qr_Code+Shopid, 1, arrLstNameValuePairs);
                LogUtil.d(TAG,"result::"+jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr.trim());
                        jsonObj.keys();
                        status = jsonObj.getString(TAG_STATUS);
                        // For both "1" and "0", the server's msg text is kept for the toast.
                        if (status.equals("1")) {
                            message = jsonObj.getString(TAG_MSG);
                            LogUtil.d(TAG, "+msg");

                        } else if (status.equals("0")) {
                            message = jsonObj.getString(TAG_MSG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
                }

            } catch (Exception e) {
                LogUtil.e(TAG, "InputStream"+e.getMessage());
            }

            // Returns the shared status field rather than a local value, so a failed call returns
            // whatever that field already held.
            return status;
        }

        @Override
        public void onPostExecute(String statusReceived) {
            if(progressDialog.isShowing())
                progressDialog.dismiss();

            // For "1", the rating step is scheduled after SPLASH_TIME. For "0", the rejection
            // message is shown and scanning resumes. Other values close the progress dialog and
            // resume scanning.
            if("1".equals(statusReceived)){
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                redirectRunnable = new Runnable() {
                    @Override
                    public void run() {

                        shopId = SettingsUtils.getInstance().getValue("shopId","");
                        // A null shopName means no "rateshop" extra was passed, so the name and
                        // category come from settings instead. If the stored name is empty, there
                        // is nothing to rate, and the activity closes.
                        if(shopName==null) {
                            shopName = SettingsUtils.getInstance().getValue("shopName", "");
                            categoryId = SettingsUtils.getInstance().getValue("categoryId", "");
                            if(shopName.isEmpty()||shopName.equals(""))
                                finish();
                            else
                                RateShop();
                        }else{
                            RateShop();
                        }
                        }
                };
                mHandler = new Handler();
                mHandler.postDelayed(redirectRunnable, SPLASH_TIME);

            }else if("0".equals(statusReceived)){
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                barcodeView.resume();
            }else{
                barcodeView.resume();
            }
        }
    }

    /**
     * Shows a non-cancellable rating dialog titled with shopName and labelled with the category.
     * Its button records the rating and starts RateShopJsonData.
     */
    public void RateShop(){
        final Dialog dialog = new Dialog(ScanQrCode.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_app_navigation_ratings);
        final RatingBar ratingBar       = (RatingBar) dialog.findViewById(R.id.ratingBar_restaurant);
        TextView textView_header        = (TextView) dialog.findViewById(R.id.textView_message_header);
        TextView textView_message       = (TextView) dialog.findViewById(R.id.textView_message);
        TextView textView_RateThisShop  = (TextView) dialog.findViewById(R.id.textView_rate_restaurant);
        Button btnDialogOk              = (Button) dialog.findViewById(R.id.RateShopbutton);
        // An empty categoryId maps to 0 and therefore to the default label "SHOP". For example,
        // "3" gives "FUEL" and "21" gives "STATE PERMIT".
        int category                    = (!categoryId.equals(""))?Integer.parseInt(categoryId):0;
        switch (category){
            case 1:
                shopType= "RESTAURANT";
                break;
            case 2:
                shopType="ATM";
                break;
            case 3:
                shopType="FUEL";
                break;
            case 4:
                shopType = "CAR SERVICE";
                break;
            case 5:
                shopType ="HELPLINE";
                break;
            case 6:
                shopType="HOSPITAL/CLINIC";
                break;
            case 7:
                shopType="LODGE";
                break;
            case 8:
                shopType="PHARMACY";
                break;
            case 9:
                shopType="PUNCTURE";
                break;
            case 10:
                shopType="RESTING PLACE";
                break;
            case 11:
                shopType="SNACK BAR";
                break;
            case 12:
                shopType="TOLL";
                break;
            case 13:
                shopType="TOURIST ATTRACTIONS";
                break;
            case 14:
                shopType="MECHANIC";
                break;

            case 15:
                shopType="ELECTRIC";
                break;

            case 16:
                shopType="PICNIC SPOT";
                break;
            case 17:
                shopType="BAR";
                break;
            case 18:
                shopType="TYRES REBUTTON";
                break;
            case 19:
                shopType="USED TYRES";
                break;
            case 20:
                shopType="ACCIDENT PRONE ZONES";
                break;
            case 21:
                shopType = "STATE PERMIT";
                break;
            default:
                shopType = "SHOP";

        }
        textView_header.setText(shopName);
        textView_RateThisShop.setText("Rate "+shopName);
        textView_message.setText(shopType);
        btnDialogOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ratingBar.getNumStars();
                // Stored in the field because RateShopJsonData reads it in the background instead
                // of receiving it as a parameter.
                rating = ratingBar.getRating();

                // Without a connection, a dialog explains the problem and no request is sent; the
                // rating dialog closes in both cases.
                if (Connectivity.isConnected(ScanQrCode.this)) {
                    RateShopJsonData rateShop = new RateShopJsonData();
                    rateShop.execute();
                } else {
                    Connectivity.showNoConnectionDialog(ScanQrCode.this);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts the user id and rating for the scanned shop and turns the response into a status and a
     * message for the toast.
     */
    public class RateShopJsonData extends AsyncTask<Void,Void,String>{
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ScanQrCode.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public String doInBackground(Void... params) {
            status = null;
            try {
                ServiceHandler sh = new ServiceHandler();
                String userId = SettingsUtils.getInstance().getValue("id","");
                List<BasicNameValuePair> arrLstNameValuePairs = new ArrayList<BasicNameValuePair>();
                arrLstNameValuePairs.add(new BasicNameValuePair("user_id", userId));
                arrLstNameValuePairs.add(new BasicNameValuePair("rating", String.valueOf(rating)));

                // Uses call type 2 with form parameters user_id and rating. The shop id is
                // appended to the Rate_Shop address, for example Rate_Shop + "42".
                String jsonStr = sh.makeServiceCall(SettingsUtils.Rate_Shop+scannedShopId, 2, arrLstNameValuePairs);
                LogUtil.d(TAG,"result::"+jsonStr);
                if (jsonStr != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr.trim());
                        jsonObj.keys();
                        status = jsonObj.getString(TAG_STATUS);
                        if (status.equals("1")) {
                            message = jsonObj.getString(TAG_MSG);
                            LogUtil.d(TAG, "+msg");
                        } else if (status.equals("0")) {
                            message = jsonObj.getString(TAG_MSG);
                        } else if(status.equals("2")){
                            JSONObject jsonObject=jsonObj.getJSONObject(TAG_MSG);

                            if (jsonObject.toString().contains("user_id")) {
                                if(jsonObject.getJSONArray("user_id").length()>0){
                                    message = (String) jsonObject.getJSONArray("user_id").get(0);
                                }

                            }

                            if (jsonObject.toString().contains("rating")) {
                                if(jsonObject.getJSONArray("rating").length()>0){
                                    message = (String) jsonObject.getJSONArray("rating").get(0);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
                }

            } catch (Exception e) {
                LogUtil.e(TAG, "InputStream" + e.getMessage());
            }

            return status;
        }

        @Override
        public void onPostExecute(String statusReceived) {
            if(progressDialog.isShowing())
                progressDialog.dismiss();

            // On success, the review is marked as done and the paused-trip state is cleared both
            // in the "Roto" preferences and in Singleton. The activity then closes in either
            // branch.
            if("1".equals(statusReceived)){
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                SharedPreferences prefpausetrip = getSharedPreferences("Roto", Context.MODE_PRIVATE);
                SettingsUtils.getInstance().putValue("rate_reviewed","Reviewed");
                // A missing, "0" or empty rateshop extra also switches the map to drive mode and
                // opens HomeActionBarActivity before finishing.
                if(rateShopExtra==null||rateShopExtra.equals("0")||rateShopExtra.equals("")) {
                    SharedPreferences.Editor startDrive = prefpausetrip.edit();
                    startDrive.putString("mapMode", "Drive");
                    startDrive.commit();
                    SharedPreferences.Editor edittrip = prefpausetrip.edit();
                    edittrip.putBoolean("isPauseTrip", false);
                    edittrip.putString("PauseTripId",Singleton.getInstance().routeId);
                    edittrip.commit();
                    Singleton.getInstance().isPauseMode = false;
                    Singleton.getInstance().mReumeWayPoint = null;
                    Singleton.getInstance().IsShowResumeDriveAlert = false;
                    startActivity(new Intent(ScanQrCode.this, HomeActionBarActivity.class));
                }
                else
                            {
                                SharedPreferences.Editor edittrip = prefpausetrip.edit();
                                edittrip.putBoolean("isPauseTrip", false);
                                edittrip.putString("PauseTripId",Singleton.getInstance().routeId);
                                edittrip.commit();
                                Singleton.getInstance().isPauseMode = false;
                                Singleton.getInstance().mReumeWayPoint = null;
                                Singleton.getInstance().IsShowResumeDriveAlert = false;
                            }

               finish();
            }else if("2".equals(statusReceived)||"0".equals(statusReceived)){
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

            }
        }
    }
}
