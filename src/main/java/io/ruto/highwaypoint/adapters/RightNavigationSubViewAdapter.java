/*
 * Builds one list row per waypoint, showing its name, its distance from the current location,
 * whether it is open, and an icon chosen by category, plus an add toggle. The toggle keeps the
 * model's isAdded flag, the static NavigationMap.restPoints list and the database in step. A
 * bottom connectivity dialog, guarded by the shared Singleton flag sidebardialogshow, offers a
 * retry that runs ValidateRouteJsonData. That task sends selectedPoint to a web service in the
 * background, then updates addButton and restPoints on the UI thread. So a caller must assign
 * selectedPoint and addButton before the task runs.
 */
package io.ruto.highwaypoint.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.Model.WayPointsModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.NavigationMap;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.ConnectivityReceiver;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;
import io.ruto.highwaypoint.utils.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *This is the RightNavigationSubViewAdapter
 * Project : Roto
 *
 */

public class RightNavigationSubViewAdapter extends BaseAdapter implements ConnectivityReceiver.ConnectivityReceiverListener {

    /*Variables Declaration*/
    public DBHandler dbHandler;
    /**
     * Used for inflation, the database helper, dialogs, toasts and shared preferences; showSnack
     * builds a Dialog with it, so it must be a context that can host a window.
     */
    public Context context;
    /**
     * Backs getCount and getView. The constructor and setItems store the caller's reference, so
     * later changes the caller makes to that list reach this adapter.
     */
    public ArrayList < WayPointsModel > wayPoints = new ArrayList < WayPointsModel > ();
    /**
     * Static, so it is shared by every instance and reassigned by each constructor call.
     */
    public static LayoutInflater inflater = null;
    public static final String TAG = "RightNavigationSubViewAdapter";
    /**
     * Waypoint sent by ValidateRouteJsonData: its id ends the request URL and it is appended to
     * restPoints on success, so it must be non-null before the task runs.
     */
    public WayPointsModel selectedPoint;
    /**
     * Row view switched to the added state (tag "1", disabled icon) when the service answers with
     * status "1".
     */
    public  View addButton;
    public ProgressDialog progressDialog;
    /**
     * Written on the background thread and read in onPostExecute; status is also the value
     * doInBackground returns.
     */
    public String status,message;
    public static final String TAG_STATUS = "status";
    public final static String TAG_MSG = "msg";
    /**
     * Replaced on every getView call, so it only refers to the views of the row built last.
     */
    public Holder holder;


    /****************************************************************************
     * Method Name        : RightNavigationSubViewAdapter Constructor
     * Description        : getting context and way points from Activity.
     * @param context      : Activity Context
     * @param wayPoints    : list of way points
     *
     ***************************************************************************/
    public RightNavigationSubViewAdapter(Context context, ArrayList < WayPointsModel > wayPoints) {
        selectedPoint = null;
        LogUtil.d(TAG,"RightNavigationSubViewAdapter constructor");
        this.context = context;
        this.wayPoints = wayPoints;
        // Looked up again by each constructor and stored in the static field.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHandler = DBHandler.getHelper(context);
    }

    /****************************************************************************
     * Method Name        : setItems
     * Description        : function to fill list
     * @param wayPoints   : List of waypoints
     *
     ***************************************************************************/
    public void setItems(ArrayList < WayPointsModel > wayPoints) {
        // Swaps the list reference only; the list redraws when the caller invokes BaseAdapter's
        // notifyDataSetChanged.
        this.wayPoints = wayPoints;

    }

    /**
     check connection
     */
    private void checkConnection() {
        // showSnack does not read its argument, so whether the dialog appears depends only on the
        // Singleton flag.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }
    /*Called when network connectivity changes*/
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
    }

    /**
     * Takes no position argument, so it is a separate method and not BaseAdapter's
     * getItemViewType(int).
     */
    public int getItemViewType(){
        return 0;
    }

    @Override
    public int getViewTypeCount(){
        // Every row uses the same layout, so one view type is enough.
        return 1;
    }

    @Override
    public int getCount() {
        // Follows the current list's size, so it changes as soon as the list does.
        return wayPoints.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so code needing a waypoint must read wayPoints
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public class Holder {
        public TextView name;
        public TextView title;
        public TextView address;
        public TextView statusText;
        public ImageView image;
        public ImageView addImage;
        public LinearLayout contentLayout;
    }


    /****************************************************************************
     * Method Name        : getView
     * Description        : builds the row view for a way point.
     * @param position    :   Position Selected
     * @param convertView : Current View
     * @param parent      : Parent View
     * @return            : the row view
     *
     **************************************************************************/
    @Override


    public View getView(int position, View convertView, ViewGroup parent) {

        // A new holder and a freshly inflated row are made on each call; convertView is never
        // reused, so no state from an earlier row carries over.
        holder= new Holder();
        View rowView = inflater.inflate(R.layout.navigation_drawer_open_view, null);
        /*assign values from list*/
        if (wayPoints.size() > 0) {
            // An out-of-range position yields the bare inflated layout with no data filled in.
            if (position < wayPoints.size()) {
                WayPointsModel model = wayPoints.get(position);
                holder.name = (TextView) rowView.findViewById(R.id.txt_name);
                holder.title = (TextView) rowView.findViewById(R.id.txt_title);
                holder.address=(TextView) rowView.findViewById(R.id.txt_address);
                holder.statusText=(TextView)rowView.findViewById(R.id.txt_status);
                holder.image = (ImageView) rowView.findViewById(R.id.img_1);
                holder.addImage = (ImageView) rowView.findViewById(R.id.img_add);
                holder.contentLayout=(LinearLayout) rowView.findViewById(R.id.content_layout);

                RelativeLayout coordinatorLayout = (RelativeLayout) rowView.findViewById(R.id.coordinatorLayout);
                RelativeLayout coordinatorLayout1 = (RelativeLayout) rowView.findViewById(R.id.coordinatorLayout);
                LogUtil.d(TAG, "getView : Size RestPoint contains");
                // Starts as enabled; the check below switches it to disabled only when the model
                // is still in restPoints.
                holder.addImage.setBackgroundResource(R.drawable.addlocation_enabled);
                /*Checking add TAG for rest points to set image*/
                if( model.isAdded ){
                    // Reconciles isAdded with NavigationMap.restPoints, matching by
                    // case-insensitive name and equal id. For example, if a model has isAdded true
                    // but its entry was removed from restPoints elsewhere, no match is found,
                    // isAdded is reset to false and the icon stays enabled.
                    boolean flag = false;
                    for (WayPointsModel waypointModel : NavigationMap.restPoints) {
                        if (waypointModel.name.equalsIgnoreCase(model.name) && waypointModel.id == model.id) {
                            if (!flag) {
                                flag = true;
                            }
                            holder.addImage.setBackgroundResource(R.drawable.addlocation_disabled);
                            break;
                        }
                    }
                    // Runs only when the loop found no match, which leaves the in-memory flag
                    // consistent with the row's icon.
                    if (!flag)
                        model.isAdded = false;
                }
                /*Assigning name*/
                holder.title.setText(model.name);
                /*Content layout have click listener function*/
                holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                /*image layout have click listener function*/
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                /*Adding or removing rest point*/
                holder.addImage.setOnClickListener(new View.OnClickListener() {
                    // Reads the model at the captured position when clicked. An unadded point is
                    // marked added, appended to restPoints, stored through dbHandler and shown as
                    // disabled. An added point is unmarked, removed from restPoints, deleted from
                    // the database and shown as enabled again.
                    @Override
                    public void onClick(View v) {
                        /*For adding class rest point*/
                        if(!wayPoints.get(position).isAdded){
                            // Setting view tag to know the added status
                            wayPoints.get(position).isAdded=true;
                            //NavigationMap rest point updation
                            NavigationMap.restPoints.add(wayPoints.get(position));
                            // The log and the database call use the same list element that was
                            // just appended.
                            LogUtil.d(TAG,"REST POINT "+wayPoints.get(position).name+" Added");
                            dbHandler.addRestPoints(wayPoints.get(position));
                            // Same "1" tag that onPostExecute sets on addButton for an added
                            // point.
                            v.setTag("1");
                            v.setBackgroundResource(R.drawable.addlocation_disabled);
                            Util.showToast(context, 11);
                        }else{
                            /*For removing class rest point*/
                            wayPoints.get(position).isAdded=false;
                            // Removal relies on the list's equality lookup to find the entry that
                            // was appended.
                            NavigationMap.restPoints.remove(wayPoints.get(position));
                            LogUtil.d(TAG,"REST POINT "+wayPoints.get(position).name+" Removed");
                            dbHandler.deleteRestWaypoint(wayPoints.get(position));
                            v.setBackgroundResource(R.drawable.addlocation_enabled);
                            Util.showToast(context, 12);
                        }
                    }
                });

                /*Assigning distance to address field and its visibility*/
                holder.address.setVisibility(View.VISIBLE);
                // Distance is only written when a current location exists; otherwise the address
                // text keeps the layout's default.
                try {
                    if (Singleton.getInstance().mCurrentLocation == null) {
                        LogUtil.e(TAG, TAG+"  current location is null");
                    }else {
                        // Location.distanceBetween writes the distance in metres into dist[0].
                        float [] dist = new float[1];
                        Location.distanceBetween(Double.valueOf(model.latitude), Double.valueOf(model.longitude),
                            Singleton.getInstance().mCurrentLocation.getLatitude(), Singleton.getInstance().mCurrentLocation.getLongitude(), dist);
                        // Rounds to whole metres, then divides by 1000. For example, 12345.6 m
                        // becomes 12346 and is shown as "12.346 Kms".
                        double distInMeters = Math.round(dist[0]);
                        double distInKm = distInMeters / 1000;
                        holder.address.setText(distInKm+" Kms");
                    }
                }catch (IllegalStateException e){
                    // Only IllegalStateException is caught here.
                    LogUtil.d(TAG,"IllegalStateException while calculating  distance between source to hotels="+e.getMessage());

                }

                /*Assigning status text and its color*/
                if (model.status.equals("1")) {
                    // Used only when status is "1". A fulltime of "1" takes priority over the
                    // timings; empty or "-" timings give blank text; anything else is shown after
                    // "Open from".
                    String fulltime = model.fulltime;
                    String timings = model.timings;
                    String name = model.name;
                    if (fulltime.equals("1")) {
                        holder.statusText.setText("Open 24hrs");
                    } else if (timings.isEmpty() || timings.equals("-")||timings.equals("")) {
                        holder.statusText.setText("");
                    } else {
                        holder.statusText.setText("Open from " + model.timings + "");
                    }
                } else {
                    // The red colour is set only on this branch; each row is newly inflated, so it
                    // cannot leak into an open row.
                    holder.statusText.setText("Closed Now");
                    holder.statusText.setTextColor((Color.RED));
                }
                /*set visibility*/
                holder.addImage.setVisibility(View.VISIBLE);
                holder.name.setVisibility(View.VISIBLE);
                /*change the image based on the category*/
                int catId = 0;
                // An empty category_id leaves catId at 0, which falls to the default icon.
                if (!model.category_id.equals("")) {
                    catId = Integer.parseInt(model.category_id);
                }
                RequestCreator requestCreator = null;
                // Several ids share a drawable: 3 and 5 give fuel; 4, 18 and 19 give carwash; 12,
                // 21 and 24 give landmark. Ids not listed, such as 0, 11 or 22, get the coffee/tea
                // icon.
                switch (catId) {
                    case 1:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_restaurant);
                        break;
                    case 2:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_atm);
                        break;
                    case 3:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_fuel);
                        break;
                    case 4:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_carwash);
                        break;
                    case 5:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_fuel);
                        break;
                    case 6:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_hospital);
                        break;
                    case 7:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_mall);
                        break;
                    case 8:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_medical);
                        break;
                    case 9:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_repair);
                        break;
                    case 10:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_bathroom);
                        break;
                    case 12:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_landmark);
                        break;
                    case 13:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_picnicarea);
                        break;
                    case 14:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_repair);
                        break;
                    case 15:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_gym);
                        break;
                    case 16:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_picnicarea);
                        break;
                    case 17:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_beer);
                        break;
                    case 18:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_carwash);
                        break;
                    case 19:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_carwash);
                        break;
                    case 20:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_airport);
                        break;
                    case 21:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_landmark);
                        break;
                    case 23:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_mall);
                        break;
                    case 24:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_landmark);
                        break;
                    default:
                        requestCreator = Picasso.get().load(R.drawable.sidebar_large_coffeetea);
                        break;
                }

                // Never null here, because the default branch also assigns a request.
                requestCreator.into(holder.image);
                // Both branches set the same 130 by 130 size, given in pixels, for the category
                // icon.
                if(position == 0){
                    holder.image.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    130,
                                    130
                            )
                    );
                }else{
                    holder.image.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    130,
                                    130
                            )
                    );
                }

                // The add toggle is fixed at 80 by 80 pixels.
                holder.addImage.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                80,
                                80
                        )
                );
            }
        }

        // Returned whether or not the row was filled.
        return rowView;
    }
    public void showSnack(boolean isConnected) {
        // A new dialog is built on every call. It sits at the bottom with a transparent background
        // and cannot be cancelled, so only the retry button closes it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.internet_dialog);
        Button btnDismiss = (Button)dialog.findViewById(R.id.retryBtn);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                // Retry closes the dialog only when connected. It then starts the save task and
                // clears the flag so a later call can show the dialog again; offline, a toast is
                // shown and the dialog stays open.
                if (Connectivity.isConnected(context)) {
                    dialog.dismiss();

                    new ValidateRouteJsonData().execute();

                    Singleton.getInstance().sidebardialogshow=false;
                }
                else
                    Toast.makeText(context,"Turn on Internet Connection",Toast.LENGTH_SHORT).show();
            }
        });
        // The flag stops dialogs from stacking. For example, two calls while offline show just one
        // dialog, because the first call sets the flag to true.
        if (!Singleton.getInstance().sidebardialogshow) {
            dialog.show();
            Singleton.getInstance().sidebardialogshow=true;
        }
    }
    /*
    ValidateRouteJsonData to validate the response from the json url
    * */
    public class ValidateRouteJsonData extends AsyncTask < Void, Void, String > {
        /**
         * Runs off the UI thread and leaves its outcome in the status and message fields, which
         * onPostExecute reads.
         */
        @Override
        public String doInBackground(Void... params) {
            //parsing json data
            try {
                if (Connectivity.isConnected(context)) {
                    // Reads the "Roto" preferences; a missing user id or route id falls back to
                    // "0".
                    SharedPreferences sharePrefs = context.getSharedPreferences("Roto", Context.MODE_PRIVATE);
                    String UserId = sharePrefs.getString("Id", "0");
                    String RouteID = sharePrefs.getString("RouteId", "0");
                    String result = "";
                    ServiceHandler sh = new ServiceHandler();
                    int pos=selectedPoint.id;
                    // The URL is SaveRestPoints followed by route id, user id and waypoint id,
                    // joined by slashes. For example, RouteId "7", Id "3" and point id 42 append
                    // "7/3/42".
                    result = sh.makeServiceCall(SettingsUtils.SaveRestPoints +RouteID + "/" + UserId + "/" + selectedPoint.id, 1, null);
                    LogUtil.d(TAG, "result::" + result);

                    // A throttled reply is kept verbatim in status, so onPostExecute shows it
                    // followed by "Try after a minute".
                    if(result.equals("Too Many Attempts.")){
                        status=result;
                    } else{
                      try {
                    // The reply is trimmed before parsing. Only status "1" or "0" loads the msg
                    // field; any other status leaves message unchanged.
                    JSONObject jObj = new JSONObject(result.trim());
                    status = jObj.getString(TAG_STATUS);
                    if (status.equals("1")) {
                        message = jObj.getString(TAG_MSG);

                    } else if (status.equals("0")) {
                        message = jObj.getString(TAG_MSG);
                    }

                } catch (JSONException e) {
                    // When parsing fails, status is cleared so no earlier result is reported.
                    status = null;
                    LogUtil.d(TAG, "" + e.getLocalizedMessage());
                }}

            } else {
                // When offline, status is not assigned, so the task returns whatever status
                // already held.
                Connectivity.showNoConnectionDialog(context);
            }

    } catch (IllegalStateException e) {
        LogUtil.d(TAG, "IllegalStateException " + e.getLocalizedMessage());
    }
    // Returns the shared field, which is also what the final toast in onPostExecute reads.
    return status;
}

@Override
public void onPreExecute() {
    super.onPreExecute();
    // A new progress dialog is created for each run and made non-cancelable; onPostExecute
    // dismisses it.
    progressDialog = new ProgressDialog(context);
    progressDialog.setMessage("Loading...");
    progressDialog.setCancelable(false);
    progressDialog.show();
}

@Override
public void onPostExecute(String result) {
    try {
        if (Connectivity.isConnected(context)) {
            // The progress dialog is dismissed on both paths. When offline, the connectivity
            // dialog is shown as well.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // A null result, such as after a parse failure, ends the task with no toast.
            if (result != null) {
                // Only "1" marks addButton as added and appends selectedPoint to restPoints; "0"
                // shows the server message alone, and any other text is shown with a retry hint.
                if (result.equals("1")) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    addButton.setTag("1");
                    addButton.setBackgroundResource(R.drawable.addlocation_disabled);
                    NavigationMap.restPoints.add(selectedPoint);
                } else if (result.equals("0"))
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, "" + status + " Try after a minute", Toast.LENGTH_LONG).show();

            }
        } else {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // If the connection dropped before completion, the connectivity dialog is requested
            // again, subject to the Singleton flag.
            showSnack(false);
        }
    } catch (IllegalStateException e) {
        // Only IllegalStateException is caught and logged; the task simply ends.
        LogUtil.d(TAG, "yy=" + e.getLocalizedMessage());
    }
}
}
}
