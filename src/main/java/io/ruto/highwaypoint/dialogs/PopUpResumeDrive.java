/*
 * Handles the end of a paused trip. showResumeDriveDialog shows a bottom sheet whose close icon
 * clears the resume and pause state in Singleton and the "Roto" preferences, then may open
 * RatingActivity and may open RateShop's quick rating dialog. RateShop fills shopId, shopName and
 * categoryId from the waypoint or from the second constructor's values, and its button stores
 * rating and feedback in fields before starting RateShopOkHttpJsonData. That task posts them off
 * the UI thread, keeps the server message in responseMessage, and reports through resDialog or a
 * toast.
 */
package io.ruto.highwaypoint.dialogs;

import shared.support.common.helpers.MessageBuilder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import io.ruto.highwaypoint.JsonWebservice.OkHttpHandler;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.activities.RatingActivity;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.ResumeTrigger;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

public class PopUpResumeDrive
{
    public WayPointsModel wayPoint;
    public Context context;

    // JSON Node names
    public static final String TAG_STATUS = "status";
    /**
     * Key of the message node; for status "2" it is read as an object whose arrays hold the error
     * text.
     */
    public static final String TAG_MSG = "msg";

    // JSON Response node names
    public String responseStatus;

    // JSON Response node values
    public String responseMessage = "";

    /**
     * Created and shown in onPreExecute and dismissed in onPostExecute, so it exists only once a
     * rating task has started.
     */
    public ProgressDialog progressDialog;
    /**
     * These shop defaults are replaced in RateShop before its dialog is built, since one of its
     * two source branches always runs.
     */
    public String shopId = "0";
    public String shopName = "Restaurant";
    public String categoryId = "16";
    public String categoryName = "Restaurant";
    /**
     * rating and feedback are copied from the dialog on the button tap and read later by the
     * background task, which has no access to the views.
     */
    public float rating;
    public String feedback;
    /**
     * Money flag given to RateShop; sent to the server as "true" or "false" through getMoney.
     */
    public boolean mMoney;
    public boolean mAroundYouRate = false;
    /**
     * Notified with true just before RatingActivity is started from the close handler.
     */
    public ResumeTrigger mResumeTrigger;
    public DBHandler dbHandler;
    /**
     * Shop values supplied by the second constructor, used by RateShop when mAroundYouRate is
     * true.
     */
    public String mAroundShopId,mAroundCategoryId,mAroundShopName;
    public static final String TAG = "PopUpResumeDrive";

    /**
     * Constructor for the resume flow: keeps the waypoint and trigger, opens the database helper
     * used to persist isRatingShown, and initialises SettingsUtils with the context.
     */
    public PopUpResumeDrive(WayPointsModel wayPoint, Context context,ResumeTrigger mResumeTrigger)
    {
        this.context = context;
        this.wayPoint = wayPoint;
        this.mResumeTrigger = mResumeTrigger;
        this.dbHandler = DBHandler.getHelper(context);

        SettingsUtils.init(context);
    }

    /**
     * Constructor for rating a shop directly: it stores the shop values and sets mAroundYouRate,
     * but leaves wayPoint, mResumeTrigger and dbHandler null and does not call SettingsUtils.init,
     * so it fits RateShop rather than showResumeDriveDialog.
     */
    public PopUpResumeDrive(String shopId,String categoryId,String shopName,Context context,boolean mAroundYouRate)
    {
        this.context = context;
        this.mAroundShopId = shopId;
        this.mAroundCategoryId = categoryId;
        this. mAroundShopName = shopName;
        this.mAroundYouRate = mAroundYouRate;
    }

    /**
     * Builds the rating dialog for the current shop and records money in mMoney for the request;
     * unlike the resume sheet, this dialog keeps the default cancellable behaviour.
     */
    public void RateShop(boolean money)
    {
        LogUtil.d(TAG,"RateShop");
        mMoney = money;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.view_app_navigation_ratings);

        final RatingBar ratingBar = (RatingBar)dialog.findViewById(R.id.ratingBar_restaurant);
        TextView textView_message_header = (TextView)dialog.findViewById(R.id.textView_message_header);
        TextView textView_message = (TextView)dialog.findViewById(R.id.textView_message);
        TextView textView_rate_restaurant = (TextView)dialog.findViewById(R.id.textView_rate_restaurant);
        Button rate = (Button)dialog.findViewById(R.id.RateShopbutton);
        final EditText feedBack = (EditText) dialog.findViewById(R.id.feedback);

        // Exactly one of the two branches runs, picking the waypoint or the constructor-supplied
        // values according to mAroundYouRate.
        if(!mAroundYouRate)
        {
            shopId = String.valueOf(wayPoint.id);
            shopName = wayPoint.name;
            categoryId = wayPoint.category_id;
        }
        if(mAroundYouRate)
        {
            shopId = mAroundShopId;
            shopName = mAroundShopName;
            categoryId = mAroundCategoryId;
        }

        // An empty categoryId maps to 0 and so to "SHOP"; "3" gives "FUEL", any number outside 1
        // to 21 also gives "SHOP", and a non-numeric id makes parseInt throw.
        int cat_name = 0;
        if(!categoryId.equals(""))
        {
            cat_name = Integer.parseInt(categoryId);
        }

        switch (cat_name)
        {
            case 1:
                categoryName = "RESTAURANT";
                break;
            case 2:
                categoryName = "ATM";
                break;
            case 3:
                categoryName = "FUEL";
                break;
            case 4:
                categoryName = "CAR SERVICE";
                break;
            case 5:
                categoryName = "HELPLINE";
                break;
            case 6:
                categoryName = "HOSPITAL/CLINIC";
                break;
            case 7:
                categoryName = "LODGE";
                break;
            case 8:
                categoryName = "PHARMACY";
                break;
            case 9:
                categoryName = "PUNCTURE";
                break;
            case 10:
                categoryName = "RESTING PLACE";
                break;
            case 11:
                categoryName = "SNACK BAR";
                break;
            case 12:
                categoryName = "TOLL";
                break;
            case 13:
                categoryName = "TOURIST ATTRACTIONS";
                break;
            case 14:
                categoryName = "MECHANIC";
                break;
            case 15:
                categoryName = "ELECTRIC";
                break;
            case 16:
                categoryName = "PICNIC SPOT";
                break;
            case 17:
                categoryName = "BAR";
                break;
            case 18:
                categoryName = "TYRES REBUTTON";
                break;
            case 19:
                categoryName = "USED TYRES";
                break;
            case 20:
                categoryName = "ACCIDENT PRONE ZONES";
                break;
            case 21:
                categoryName = "STATE PERMIT";
                break;
            default:
                categoryName = "SHOP";
                break;
        }
        textView_message_header.setText(shopName);
        textView_rate_restaurant.setText("Rate " + shopName);
        textView_message.setText(categoryName);

        rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                ratingBar.getNumStars();
                // Values are captured into fields at tap time because the AsyncTask runs later and
                // reads them from the enclosing instance.
                rating = ratingBar.getRating();
                feedback = feedBack.getText().toString();
                // Without a connection no request is made and only the no-connection dialog
                // appears; either way the rating dialog is then dismissed, so the entered rating
                // is not kept.
                if(Connectivity.isConnected(context))
                {
                    new RateShopOkHttpJsonData().execute();
                }
                else
                {
                    Connectivity.showNoConnectionDialog(context);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*get response*/
    public class RateShopOkHttpJsonData extends AsyncTask<Void, Void, String>
    {
        /**
         * Runs off the UI thread: posts the rating for shopId and returns the status string, or
         * null when no status could be read.
         */
        @Override
        public String doInBackground(Void... arg0)
        {
            // Reset so that a failed call or a missing status yields null, which onPostExecute
            // treats as a network error.
            responseStatus = null;
            try
            {
                String user_id = SettingsUtils.getInstance().getValue("id", "");
                String restaurant_id = shopId;

                OkHttpHandler okHttpHandler = new OkHttpHandler();
                // The endpoint is Rate_Shop with the shop id appended; the stored user id, the
                // rating as text, the feedback and the money flag as "true" or "false" are passed
                // as the call's arguments.
                String result = okHttpHandler.makeOkHttpPostCall(SettingsUtils.Rate_Shop+restaurant_id, user_id, String.valueOf(rating), feedback,String.valueOf(getMoney(PopUpResumeDrive.this)));
                LogUtil.d(TAG, "result::" + result);
                /**
                 * Parsing the JSON response
                 */
                if (result != null)
                {
                    try
                    {
                        JSONObject json_data = new JSONObject(result.trim());
                        json_data.keys();
                        // If parsing fails after this line, the status already read is still
                        // returned, and responseMessage may keep its earlier value.
                        responseStatus = json_data.getString("status");

                        // Statuses "1" and "0" carry the message as a plain string under "msg".
                        if (responseStatus.equals("1"))
                        {
                            responseMessage = json_data.getString("msg");
                            LogUtil.d(TAG,""+responseMessage);
                        }
                        else if (responseStatus.equals("0"))
                        {
                            responseMessage = json_data.getString("msg");
                        }
                        else if (responseStatus.equals("2"))
                        {
                            // For "2" the msg node is an object of arrays; the first entry of
                            // "user_id" is taken, then the first entry of "rating" overrides it
                            // when both exist.
                            JSONObject msgObj = json_data.getJSONObject(TAG_MSG);
                            if (msgObj.toString().contains("user_id") && msgObj.getJSONArray("user_id").length() > 0)
                            {
                                responseMessage = (String) msgObj.getJSONArray("user_id").get(0);
                            }

                            if (msgObj.toString().contains("rating") && msgObj.getJSONArray("rating").length() > 0)
                            {
                                responseMessage =  (String) msgObj.getJSONArray("rating").get(0);
                            }
                        }
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                else
                {
                    LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
                }
            }
            catch (Exception ex)
            {
                // Any other failure, including errors from the HTTP call, is logged, and whatever
                // status was set by then is returned.
                MessageBuilder.logError(ex, MessageBuilder.newBuilder("InputStream"), TAG);
            }
            return responseStatus;
        }

        /**
         * Runs on the UI thread after doInBackground; the progress dialog from onPreExecute is
         * closed first if it is still showing.
         */
        @Override
        public void onPostExecute(String responseStatus)
        {
            if(progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            if (responseStatus != null)
            {
                // Success shows the server message under "Review Posted" and clears the same
                // resume and pause state as the close icon in showResumeDriveDialog. Statuses "0"
                // and "2" show the message under "Review Not Posted", and any other non-null
                // status shows nothing more.
                if(responseStatus.equals("1"))
                {
                    progressDialog.dismiss();
                    resDialog(responseMessage);
                    Singleton.getInstance().mReumeWayPoint = null;
                    Singleton.getInstance().IsShowResumeDriveAlert = false;
                    SharedPreferences mPrefs = context.getSharedPreferences("Roto", Context.MODE_PRIVATE);
                    SharedPreferences.Editor PauseEditor = mPrefs.edit();
                    PauseEditor.putBoolean("isPauseTrip", false);
                    // commit writes isPauseTrip synchronously before the in-memory isPauseMode
                    // flag is cleared.
                    PauseEditor.commit();
                    Singleton.getInstance().isPauseMode = false;
                }
                else if(responseStatus.equals("2"))
                {
                    progressDialog.dismiss();
                    resDialog(responseMessage, "Review Not Posted");
                }
                else if (responseStatus.equals("0"))
                {
                    progressDialog.dismiss();
                    resDialog(responseMessage, "Review Not Posted");
                }
            }
            else
            {
                // A null status covers no response, a response without "status", and exceptions in
                // the request.
                Toast.makeText(context, "Error updating details to server. Please check your network connection", Toast.LENGTH_SHORT).show();
                LogUtil.e(TAG, "PopUpResume  RateShopOkHttpJsonData: OkHttp fail");
            }
        }

        /**
         * Runs on the UI thread before doInBackground and creates progressDialog, so that
         * onPostExecute can dismiss it.
         */
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Static accessor for mMoney, used by the inner task to build the request argument.
     */
    public static boolean getMoney(PopUpResumeDrive def)
    {
        return def.mMoney;
    }

    /**
     * One-argument form used for success; it supplies the "Review Posted" title.
     */
    public void resDialog(String msg)
    {
        resDialog(msg, "Review Posted");
    }

    /**
     * Shows msg under title in a dialog that ignores Back and closes through its OK button.
     */
    private void resDialog(String msg, String title)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.offerdialogbox);

        TextView txtMsg = (TextView)dialog.findViewById(R.id.offer_msg);
        txtMsg.setText(msg);
        TextView txtTitle = (TextView)dialog.findViewById(R.id.no_conn_title);
        txtTitle.setText(title);
        Button ok = (Button)dialog.findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { dialog.dismiss(); }
        });
        dialog.show();
    }

    /**
     * Shows the resume-trip sheet at the bottom of the screen; Back and outside taps cannot close
     * it, so the close icon is its exit and carries all follow-up work.
     */
    public void showResumeDriveDialog()
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.view_navigation_resume_trip);

        ImageView close_resume_trip = (ImageView)dialog.findViewById(R.id.imageView23);

        close_resume_trip.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Resume and pause state are cleared first, in Singleton and in the "Roto"
                // preferences, before any of the rating steps below.
                dialog.dismiss();
                Singleton.getInstance().mReumeWayPoint = null;
                Singleton.getInstance().IsShowResumeDriveAlert = false;
                SharedPreferences mPrefs = context.getSharedPreferences("Roto", Context.MODE_PRIVATE);
                SharedPreferences.Editor PauseEditor = mPrefs.edit();
                PauseEditor.putBoolean("isPauseTrip", false);
                PauseEditor.commit();
                Singleton.getInstance().isPauseMode = false;
                LogUtil.d(TAG, "showResumeDriveDialog() Calling RateShop");
                // The id is kept so that matching entries in NavigationMap.restPoints, which may
                // be different objects from wayPoint, can be found.
                int shopID = wayPoint.id;

                // RatingActivity opens only for a waypoint not yet marked isRatingShown; the mark
                // is then set in memory and saved through dbHandler for restPoints entries with
                // the same id.
                if(!wayPoint.isRatingShown)
                {
                    mResumeTrigger.resumeTrigger(true);
                    Intent in=new Intent(context,RatingActivity.class);
                    in.putExtra("shop_id",String.valueOf(wayPoint.id));
                    in.putExtra("shop_name",String.valueOf(wayPoint.name));
                    // All extras are sent as strings except isOverlay; shop_rating carries
                    // ruto_offer and shop_offer carries promo.
                    in.putExtra("shop_rating",String.valueOf(wayPoint.ruto_offer));
                    in.putExtra("shop_offer",String.valueOf(wayPoint.promo));
                    in.putExtra("category_id",String.valueOf(wayPoint.category_id));
                    in.putExtra("isOverlay",true);
                    context.startActivity(in);

                    // Exceptions while updating flags are printed and swallowed, so the already
                    // started activity and the promo step below are unaffected.
                    try
                    {
                        // Every entry with the same id is flagged, not just the first.
                        for(WayPointsModel mWayPointModel : NavigationMap.restPoints)
                        {
                            LogUtil.d(TAG, "showResumeDriveDialog() Calling RateShop Updating flag");
                            if(mWayPointModel.id == shopID)
                            {
                                mWayPointModel.isRatingShown = true;
                                dbHandler.updateisRatingShown(mWayPointModel);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // This step runs independently of the rating activity, so one close can open both
                // RatingActivity and the quick rating dialog when the shop is unrated and has a
                // promo.
                if(wayPoint.promo != null && !wayPoint.promo.isEmpty())
                {
                    String promotion_code = wayPoint.promo;
                    // A promo together with a prior "Reviewed" marker consumes the marker and
                    // clears pause state again; otherwise the shop fields are loaded and the
                    // quick rating dialog is shown.
                    if(promotion_code != null && !promotion_code.isEmpty() && !promotion_code.equals("") && SettingsUtils.getInstance().getValue("rate_reviewed","").equals("Reviewed"))
                    {
                        SettingsUtils.getInstance().putValue("rate_reviewed","");
                        Singleton.getInstance().mReumeWayPoint = null;
                        Singleton.getInstance().IsShowResumeDriveAlert = false;
                        // PauseEditor is the editor opened above; isPauseTrip is written false
                        // again and committed.
                        PauseEditor.putBoolean("isPauseTrip", false);
                        PauseEditor.commit();
                        Singleton.getInstance().isPauseMode = false;
                    }
                    else
                    {
                        // The shop fields are set here, but RateShop then reloads them from
                        // wayPoint or from the constructor values according to mAroundYouRate.
                        shopId = String.valueOf(wayPoint.id);
                        shopName = wayPoint.name;
                        categoryId = wayPoint.category_id;
                        // false is the money flag sent with this rating.
                        RateShop(false);
                    }
                }
            }
        });
        dialog.show();
    }
}
