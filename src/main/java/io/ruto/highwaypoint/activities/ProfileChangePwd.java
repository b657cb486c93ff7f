/*
 * Changes the user's password with the server and then signs the user out locally. Clicking update
 * runs local validation, checks for a connection, and starts ChangePasswordJsonData. That task
 * reads the fields on the UI thread, posts them through ServiceHandler in the background, and
 * parses a numeric status. The outer fields status and message carry the result from
 * doInBackground to onPostExecute, and onPreExecute resets them before each run. Singleton's
 * password_bool decides whether the old-password field is shown, checked and sent.
 */
package io.ruto.highwaypoint.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.JsonWebservice.ServiceHandler;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;
import io.ruto.highwaypoint.utils.Singleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileChangePwd extends AppCompatActivity implements View.OnClickListener {
	/** static string **/
	private static final String TAG = "ProfileChangePwd";
	/**
	 * JSON keys read from the server response.
	 */
	private static final String TAG_STATUS = "status";
	private static final String TAG_MSG = "msg";

	LinearLayout pwdLayout;
	ImageView backIcon;
	EditText oldPwdField,newPwdField,confirmPwdField;
	TextView  titleView,oldPwdLabel;
	Button updateButton;


	/** Progress Dialog **/
	ProgressDialog progressDialog;
	/** original hashMap for parsing the data **/
	private static ArrayList<HashMap<String, String>> ChangePasswordHashmap;
	/**
	 * Snapshots of the three fields taken in onPreExecute so that the background thread never
	 * reads views.
	 */
	String oldPassword,newPassword,confirmPassword;
	/** defining string variable **/
	String status = "0";
	/**
	 * Default result; doInBackground only overwrites it once a status is parsed.
	 */
	String message = "Error updating data";

	/** onclick listener for the back and update buttons **/
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.profileBack:
				finish();
				break;
			case R.id.ProfileUpdateBtn:
				// Checks run in order and stop at the first failure, so only one field gets an
				// error and focus at a time. The current password is checked only when
				// password_bool is set.
				if (Singleton.getInstance().password_bool && !validateCurrentPassword()) {
					return;
				}else if (!validateNewPassword()) {
					return;
				}
				else if (!validateConfirmPassword()) {
					return;
				}
				// Without a connection no task starts and a dialog is shown instead.
				if (Connectivity.isConnected(this))
					new ChangePasswordJsonData().execute();
				else
					Connectivity.showNoConnectionDialog(this);
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_edit_activities);
		SettingsUtils.init(this);

		pwdLayout = findViewById(R.id.ProfilePwdLayout);
		oldPwdField = findViewById(R.id.profile_old_pwd);
        oldPwdLabel = findViewById(R.id.textViewold);
		newPwdField = findViewById(R.id.profile_new_pwd);
		confirmPwdField = findViewById(R.id.profile_confirm_pwd);
		updateButton = findViewById(R.id.ProfileUpdateBtn);
		titleView= findViewById(R.id.profileTitle);
		backIcon = findViewById(R.id.profileBack);
		pwdLayout.setVisibility(View.VISIBLE);
		titleView.setText("Change Password");
		updateButton.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		// The list is static, so it is replaced with an empty one each time the activity is
		// created.
		ChangePasswordHashmap = new ArrayList<HashMap<String, String>>();

		// The old-password label and field are hidden entirely when password_bool is false, which
		// matches the empty old_password sent later.
		if(Singleton.getInstance().password_bool)
		{
            oldPwdLabel.setVisibility(View.VISIBLE);
			oldPwdField.setVisibility(View.VISIBLE);
		}else{
            oldPwdLabel.setVisibility(View.GONE);
			oldPwdField.setVisibility(View.GONE);
		}
	}
	private boolean validateCurrentPassword()
	{
		// Whitespace-only input counts as empty because of trim().
		if (oldPwdField.getText().toString().trim().isEmpty()) {
			oldPwdField.setError(getString(R.string.err_ct_password));
			requestFocus(oldPwdField);
			return false;
		}
		return true;
	}

	private boolean validateNewPassword() {
		if (newPwdField.getText().toString().trim().isEmpty()) {
			newPwdField.setError(getString(R.string.err_new_password));
			requestFocus(newPwdField);
			return false;
		}
		return true;
	}
	private boolean validateConfirmPassword() {
		if (confirmPwdField.getText().toString().trim().isEmpty()) {
			confirmPwdField.setError(getString(R.string.err_confirm_password));
			requestFocus(confirmPwdField);
			return false;
		}
		else{
			// A match needs identical untrimmed text. For example "abc1" and "abc1 " differ in
			// length, so the mismatch error is shown even though both pass the trimmed empty
			// check.
			if ((newPwdField.getText().toString().length() == confirmPwdField.getText().toString().length()) && (newPwdField.getText().toString().equals(confirmPwdField.getText().toString())))
				return true;
			else{
				confirmPwdField.setError(getString(R.string.err_confirmmatch_password));
				requestFocus(confirmPwdField);
				return false;
			}
		}
	}

	/**
	 * The soft keyboard is forced visible only when the view actually accepted focus.
	 */
	private void requestFocus(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
	/** AsyncTask class - This is an abstract class and it must be subclassed to be used **/
	public class ChangePasswordJsonData extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			/** Showing progress dialog **/
			progressDialog = new ProgressDialog(ProfileChangePwd.this);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			/** get the value from edittext view **/
			oldPassword = oldPwdField.getText().toString();
			newPassword = newPwdField.getText().toString();
			confirmPassword = confirmPwdField.getText().toString();
			// Resetting here keeps a result from an earlier run from leaking into this one.
			status = "0";
			message = "Error updating data";
		}
		/** making service call to communicate with the server to fetch data from server **/
		@Override
		protected String doInBackground(Void... arg0)
		{
			try
			{
				/** Creating service handler class instance tp use the class **/
				ServiceHandler sh	= new ServiceHandler();
				String imeii = SettingsUtils.getInstance().getValue("imei", "");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Sends an empty old_password when the old-password field is hidden.
				if(Singleton.getInstance().password_bool)
					params.add(new BasicNameValuePair("old_password", oldPassword));
				else
					params.add(new BasicNameValuePair("old_password", ""));
				params.add(new BasicNameValuePair("new_password", newPassword));
				params.add(new BasicNameValuePair("confirm_new_password", confirmPassword));
				params.add(new BasicNameValuePair("imei", imeii));
				final String id = SettingsUtils.getInstance().getValue("id", "");
				// The user id from settings is appended to the ChangePassword base URL.
				final String URL = SettingsUtils.ChangePassword + id;
				/** Making a request to url and getting response  **/
				String jsonStr	= sh.makeServiceCall(URL, 2, params);
				LogUtil.d(TAG, "result::" + jsonStr);
				// A null body leaves status at "0", so onPostExecute shows the default "Error
				// updating data" toast.
				if(jsonStr != null)
				{
					try
					{
						/** creating new Json Object **/
						JSONObject  jsonObj =  new JSONObject(jsonStr.trim());
						/** getting Json Object node **/
						Iterator<String> iter = jsonObj.keys();
						// A response without "status" throws here. The catch below then leaves
						// status "0" and the default message.
						status = jsonObj.getString(TAG_STATUS);
						// "1" and "3" both count as success. The keys are scanned for "data",
						// whose user fields are copied into the list and into SettingsUtils.
						// status is already set before the copy, so an exception while copying
						// still ends in the success branch of onPostExecute.
						if(status.equals("1") || status.equals("3"))
						{
							message = jsonObj.getString(TAG_MSG);//message
							while (iter.hasNext())
							{
								// jsonStr is reused to hold the current key name.
								jsonStr = iter.next();
								if (jsonStr.equals("data"))
								{
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject c = (JSONObject) jsonObj.get(jsonStr);
									map.put("id", c.getString("id"));
									map.put("first_name", c.getString("first_name"));
									map.put("last_name", c.getString("last_name"));
									map.put("email", c.getString("email"));
									map.put("mobile", c.getString("mobile"));
									map.put("city", c.getString("city"));
									map.put("state", c.getString("state"));
									map.put("pin_code", c.getString("pin_code"));
									map.put("image", c.getString("image"));
									map.put("address", c.getString("address"));
									map.put("status", c.getString("status"));
									map.put("confirmed", c.getString("confirmed"));
									map.put("role", c.getString("role"));
									ChangePasswordHashmap.add(map);

									SettingsUtils.getInstance().putValue("id", c.getString("id"));
									SettingsUtils.getInstance().putValue("first_name", c.getString("first_name"));
									SettingsUtils.getInstance().putValue("last_name", c.getString("last_name"));
									SettingsUtils.getInstance().putValue("email", c.getString("email"));
									SettingsUtils.getInstance().putValue("mobile", c.getString("mobile"));
									SettingsUtils.getInstance().putValue("city", c.getString("city"));
									SettingsUtils.getInstance().putValue("state", c.getString("state"));

								}
							}

						}else if (status.equals("0"))
						{
							message = jsonObj.getString(TAG_MSG);
						}else if (status.equals("2"))
						{
							// For status "2", msg is an object that maps field names to arrays of
							// errors, and only the first error of each is used. With no
							// old_password entry, message still starts from the default. For
							// example, a single confirm_new_password error gives "Error updating
							// data\n" followed by that error.
							jsonObj = jsonObj.getJSONObject(TAG_MSG);
							if (jsonObj.toString().contains("old_password")) {
								if (jsonObj.getJSONArray("old_password").length() > 0)
									message = (String) jsonObj.getJSONArray("old_password").get(0);
							}
							if (jsonObj.toString().contains("confirm_new_password")) {
								if (jsonObj.getJSONArray("confirm_new_password").length() > 0)
									message += "\n" + (String) jsonObj.getJSONArray("confirm_new_password").get(0);
							}
							if (jsonObj.toString().contains("new_password")) {
								if (jsonObj.getJSONArray("new_password").length() > 0)
									message += "\n" + (String) jsonObj.getJSONArray("new_password").get(0);
							}
						}
						else if (status.equals("5"))
						{
							// Status "5" carries the text for the session-expired dialog.
							message = jsonObj.getString(TAG_MSG);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					/** Can't get the response from the server log, hence certain issues like no network etc. **/
					LogUtil.e(TAG, "ServiceHandlerCouldn't get any data from the url");
				}
			}
			catch (Exception e)
			{
				// Any other failure is only logged, and the current status is returned.
				LogUtil.d(TAG, "InputStream" + e.toString());
			}
			// The string returned here becomes the statuss argument of onPostExecute.
			return status;
		}
		@Override
		/** once the response is parsed, handles the status and clears the stored session on success **/
		protected void onPostExecute(String statuss)
		{
			// Closes the dialog first, so every branch below ends with it gone.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On success the activity finishes and all local session data is wiped before routing
			// to SignUpActivity. Editor.clear() is applied before puts when committing, so the
			// "Roto" file ends up holding only Id="0".
			if (statuss.equals("1") || statuss.equals("3")) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				finish();
				SharedPreferences sharedPref = getSharedPreferences("Roto", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("Id", "0");
				editor.clear();
				editor.commit();
				// Dropping the singleton forces a fresh instance, so the password_bool value of
				// the old session is discarded.
				Singleton.instance = null;
				SettingsUtils.getInstance().clear();
				SettingsUtils.getInstance().putValue("key_logged_in", "false");
				Intent signout = new Intent(ProfileChangePwd.this, SignUpActivity.class);
				// NEW_TASK with CLEAR_TOP together with the "signout" extra opens the sign-up
				// screen for a signed-out user.
				signout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				signout.putExtra("signout", "true");
				startActivity(signout);
			}
			else if (statuss.equals("0") || statuss.equals("2")) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
			else if (statuss.equals("5")) {
				progressDialog.dismiss();
				SessionExpired session = new SessionExpired();
				session.showSessionDialog(message,ProfileChangePwd.this);
			}
			else {
				Toast.makeText(getApplicationContext(), R.string.errormsgs, Toast.LENGTH_LONG).show();
			}
		}
	}
}
