/*
 * Lets the user pick a date of birth, sends it to the server, and on success saves it locally. The
 * static nested DatePickerFragment writes the chosen past date into the static dobField, which the
 * user cannot type into. Clicking update sends the value through RutoNetworkController only when
 * it differs from the stored one. The reply arrives in onControlSuccess or onControlFail, and both
 * close the progress dialog that showDialog opened.
 */
package io.ruto.highwaypoint.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.AlertDataModelJs;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfileEditDob extends AppCompatActivity implements View.OnClickListener,RutoControllerListener {

	/**
	 * mDob starts as the stored date and is replaced by the value being sent, so the success
	 * callback saves what was sent.
	 */
	private String mDob,mUser_id;
	private String mGender;
	private ImageView backIcon, Choose_dob;
	/**
	 * Kept static so the static fragment can show toasts without an activity reference.
	 */
	private static Context appContext;
	Button updateButton;
	TextView titleView;
	/**
	 * Static so DatePickerFragment can set its text; onDestroy clears it.
	 */
	public  static EditText dobField;
	ProgressDialog progressDialog;
	LinearLayout dobLayout;
	String statusCode;
	String message;
	/**
	 * The request carries user_id and dob in a Bundle, and the result comes back through this
	 * activity's listener callbacks.
	 */
	private void updateDob()
	{
		mDob = dobField.getText().toString().trim();

		Bundle args = new Bundle();
		args.putString("user_id", mUser_id);
		args.putString("dob", mDob);

		RutoNetworkController networkController = new RutoNetworkController(this);
		networkController.request(RutoNetworkController.API_UPDATE_DOB, this, args, false);
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.choose_dob:
				showDatePickerDialog();
				break;
			case R.id.ProfileUpdateBtn:
				String dob = dobField.getText().toString();
				// matches("") is true only for an empty string, which gets a toast and sends
				// nothing.
				if((dob.matches("")))
				{
					Toast.makeText(this,R.string.emptydob, Toast.LENGTH_SHORT).show();
					return;
				}
				// An unchanged date just closes the screen without a network call.
				if(!dob.equals(mDob)) {
					if (Connectivity.isConnected(this)) {
						showDialog();
						updateDob();
					} else
						Connectivity.showNoConnectionDialog(this);
				}
				else{
					finish();
				}
				break;
			case R.id.profileBack:
				finish();
				break;
		}
	}
	public void showDialog(){
		progressDialog = new ProgressDialog(ProfileEditDob.this);
		progressDialog.setMessage("Loading...");
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.show();
	}

	/**
	 * Expects showDialog to have run; this flow only reaches the callbacks after it has.
	 */
	public void cancelDialog(){
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_edit_activities);
		SettingsUtils.init(this);

		dobLayout = findViewById(R.id.profileDobLayout);
		dobField = findViewById(R.id.profile_dob);
		updateButton = findViewById(R.id.ProfileUpdateBtn);
		Choose_dob = findViewById(R.id.choose_dob);
		titleView= findViewById(R.id.profileTitle);
		backIcon = findViewById(R.id.profileBack);
		appContext = getApplicationContext();
		titleView.setText("Add Date of Birth");
		// Disabled, so the date can only come from the picker.
		dobField.setEnabled(false);
		dobLayout.setVisibility(View.VISIBLE);
		updateButton.setOnClickListener(this);
		Choose_dob.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		mUser_id = SettingsUtils.getInstance().getValue("id", "");
		mDob = SettingsUtils.getInstance().getValue("dob", "");
		// A stored date switches the title to edit mode and pre-fills the field.
		if(!mDob.isEmpty() || !mDob.equals("")){
			titleView.setText("Edit Date of Birth");
			dobField.setText(mDob);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only while it still points at this activity's view, so a
		// newer instance that replaced it keeps its own field.
		if (dobField == findViewById(R.id.profile_dob)) {
			dobField = null;
		}
		super.onDestroy();
	}

	public void showDatePickerDialog() {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * The picker opens on today's date and accepts only dates before now.
	 */
	public static class DatePickerFragment extends DialogFragment
			implements DatePickerDialog.OnDateSetListener {

		// Current date
		private int mCurrentday;
		/**
		 * Captured in onCreateDialog; Calendar.MONTH is zero-based, as DatePickerDialog expects.
		 */
		private int mCurrentmonth;
		private int mCurrentyear;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Get the current date
			Calendar mCal = Calendar.getInstance();
			mCurrentyear = mCal.get(Calendar.YEAR);
			mCurrentmonth = mCal.get(Calendar.MONTH);
			mCurrentday = mCal.get(Calendar.DATE);

			// Define the date picker dialog starting at the current date
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, mCurrentyear, mCurrentmonth, mCurrentday);
			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The month is shifted to one-based and the parts are not zero-padded. For example,
			// year 1990, month index 2 and day 5 give "5/3/1990", which the lenient dd/MM/yyyy
			// parse accepts.
			String dob = day + "/" + (month + 1) + "/" + year; // get the date in this particular format :)
			try {
				DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date getDate = sdf.parse(dob);
				Date date = new Date();
				// The parsed date falls at midnight, so today is accepted and only future dates
				// are rejected with a toast.
				if (getDate.before(date))
					dobField.setText(dob);
				else
					Toast.makeText(appContext, R.string.invalidate, Toast.LENGTH_SHORT).show();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onControlSuccess(int code, Bundle params, Object object) {
		switch(code){
			case RutoNetworkController.API_UPDATE_DOB:
				AlertDataModelJs userData;
				userData = (AlertDataModelJs) object;
				statusCode = String.valueOf(userData.status);
				message = userData.msg;
				if(statusCode.equals("1"))
				{
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					SettingsUtils.getInstance().putServiceValues("dob", mDob);
				}
				else if(statusCode.equals("5"))
				{
					cancelDialog();
					SessionExpired session = new SessionExpired();
					session.showSessionDialog(message,this);
					return;
				}
				else
				{
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
				cancelDialog();
				finish();
				break;
		}
	}

	@Override
	public void onControlFail(int reqcode, Bundle params, String msg, String title, boolean serverError)
	{
		// A failed request closes the dialog and shows a generic error but keeps the screen open
		// so the user can retry.
		cancelDialog();
		switch (reqcode) {
			case RutoNetworkController.API_UPDATE_DOB:
				Toast.makeText(getApplicationContext(), R.string.errormsgs, Toast.LENGTH_LONG).show();
				break;

		}
	}
}
