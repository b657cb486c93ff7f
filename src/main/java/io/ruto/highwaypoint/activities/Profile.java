/*
 * Shows the signed-in user's profile values, read through SettingsUtils, and two alert toggles
 * kept in the "Roto" SharedPreferences file. Each edit label opens its own editing activity. When
 * the user comes back from one, onResume reads the values again so the screen shows the changes.
 * onCreate has to assign sharedPref and bind the views before loadDataFromPref runs, because both
 * checkbox branches use them.
 */
package io.ruto.highwaypoint.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.SettingsUtils;

/**
 * The activity is the only click and checked-change listener for its views, so both callbacks
 * dispatch on the view id.
 */
public class Profile extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	TextView editNameView,editEmailView,editMobileView,editPasswordView,editPaytmView;
	TextView fnameView,emailView,mobileView,paytmView,dobView,genderView,editDobView,editGenderView;
	Button backButton;
	SharedPreferences sharedPref;
	CheckBox tollBoothCheckBox,accidentCheckBox;

	private String firstName,lastName,email,mobile,paytm,gender,dob;

	/**
	 * Must run after initView; until then every view field is null.
	 */
	private void initListener()
	{
		tollBoothCheckBox.setOnCheckedChangeListener(this);
		accidentCheckBox.setOnCheckedChangeListener(this);
		backButton.setOnClickListener(this);
		editNameView.setOnClickListener(this);
		editEmailView.setOnClickListener(this);
		editMobileView.setOnClickListener(this);
		editPaytmView.setOnClickListener(this);
		editPasswordView.setOnClickListener(this);
		editDobView.setOnClickListener(this);
		editGenderView.setOnClickListener(this);
	}

	private void initView()
	{
		// The password TextView is only looked up locally and is never kept or filled.
		fnameView = findViewById(R.id.profile_fname);
		emailView = findViewById(R.id.profile_emailid);
		mobileView = findViewById(R.id.profile_mobnum);
		TextView passwordView = findViewById(R.id.profile_password);
		paytmView = findViewById(R.id.profile_paytm);
		editNameView = findViewById(R.id.editNameText);
		editEmailView = findViewById(R.id.editEmailText);
		editDobView = findViewById(R.id.editdob);
		editGenderView = findViewById(R.id.editgender);
		dobView = findViewById(R.id.profile_dob);
		genderView = findViewById(R.id.profile_gender);
		editMobileView = findViewById(R.id.editMobileText);
		editPaytmView = findViewById(R.id.editPaytmText);
		editPasswordView = findViewById(R.id.editChangepwdText);
		backButton = findViewById(R.id.ProfileBack);
		tollBoothCheckBox = findViewById(R.id.checkbox_toll);
		accidentCheckBox = findViewById(R.id.checkbox_accident);
	}
	/**
	 * Fills the name, email and mobile views and sets up both alert toggles. Because initListener
	 * has already run, any setChecked call that changes a box also fires onCheckedChanged, which
	 * writes the same value back.
	 */
	private void loadDataFromPref()
	{
		SettingsUtils.init(this);
		final String id = SettingsUtils.getInstance().getValue("id", "");
		firstName = SettingsUtils.getInstance().getValue("first_name", "");
		lastName = SettingsUtils.getInstance().getValue("last_name", "");
		email = SettingsUtils.getInstance().getValue("email", "");
		mobile = SettingsUtils.getInstance().getValue("mobile", "");
		paytm = SettingsUtils.getInstance().getValue("paytm", "");
		dob = SettingsUtils.getInstance().getValue("dob", "");
		gender = SettingsUtils.getInstance().getValue("gender", "");

		// With both name parts empty this shows a single space.
		fnameView.setText(firstName+" "+lastName);
		emailView.setText(email);

		mobileView.setText(mobile);


		// An existing key restores the saved choice. On first run there is no key, so the box is
		// checked and TollBoothAlert=true is committed, which makes the alert on by default.
		if (sharedPref.contains("TollBoothAlert")) {
			boolean tollSetting = sharedPref.getBoolean("TollBoothAlert", false);
			tollBoothCheckBox.setChecked(tollSetting);
		} else {
			tollBoothCheckBox.setChecked(true);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("TollBoothAlert", true);
			// commit() writes synchronously, so the default is stored before any later read.
			editor.commit();
		}

		if (sharedPref.contains("AccidentZoneAlert")) {
			boolean accidentSetting = sharedPref.getBoolean("AccidentZoneAlert", false);
			accidentCheckBox.setChecked(accidentSetting);
		} else {
			accidentCheckBox.setChecked(true);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("AccidentZoneAlert", true);
			editor.commit();
		}

	}
	/**
	 * Persists the new state straight away under the key that matches the box, so the choice
	 * survives without a save button.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		SharedPreferences.Editor editor;
		switch (compoundButton.getId()){
			case R.id.checkbox_toll:
				editor = sharedPref.edit();
				editor.putBoolean("TollBoothAlert", b);
				editor.commit();
				break;

			case R.id.checkbox_accident:
				editor = sharedPref.edit();
				editor.putBoolean("AccidentZoneAlert", b);
				editor.commit();
				break;
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.ProfileBack:
				finish();
				break;
			case R.id.editNameText:
				Intent editNameIntent = new Intent(Profile.this, ProfileEditName.class);
				startActivity(editNameIntent);
				break;
			case R.id.editEmailText:
				Intent editEmailIntent = new Intent(Profile.this, ProfileEditEmail.class);
				startActivity(editEmailIntent);
				break;
			case R.id.editdob:
				Intent editdobIntent = new Intent(Profile.this, ProfileEditDob.class);
				startActivity(editdobIntent);
				break;
			case R.id.editgender:
				Intent editgenderIntent = new Intent(Profile.this, ProfileEditGender.class);
				startActivity(editgenderIntent);
				break;
			case R.id.editMobileText:
				Intent editMobileIntent = new Intent(Profile.this, ProfileEditMobile.class);
				startActivity(editMobileIntent);
				break;
			case R.id.editPaytmText:
				Intent editPaytmIntent = new Intent(Profile.this, ProfileEditPaytm.class);
				startActivity(editPaytmIntent);
				break;
			case R.id.editChangepwdText:
				Intent changePasswordIntent = new Intent(Profile.this, ProfileChangePwd.class);
				startActivity(changePasswordIntent);
				break;
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_screen);
		sharedPref = getSharedPreferences("Roto", Context.MODE_PRIVATE);
		initView();
		initListener();
		loadDataFromPref();
	}
	/**
	 * Repeats the reads from loadDataFromPref and also fills paytm, date of birth and gender.
	 * Because it runs after every return from an edit screen, edits made there show up here.
	 */
	public void onResume()
	{
		super.onResume();
		SettingsUtils.init(this);
		final String idp = SettingsUtils.getInstance().getValue("id", "");
		firstName = SettingsUtils.getInstance().getValue("first_name", "");
		lastName = SettingsUtils.getInstance().getValue("last_name", "");
		email = SettingsUtils.getInstance().getValue("email", "");
		mobile = SettingsUtils.getInstance().getValue("mobile", "");
		paytm = SettingsUtils.getInstance().getValue("paytm", "");
		dob = SettingsUtils.getInstance().getValue("dob", "");
		gender = SettingsUtils.getInstance().getValue("gender", "");

		fnameView.setText(firstName+" "+lastName);
		emailView.setText(email);

		// A stored mobile number relabels the edit link. With no number the link keeps its layout
		// text.
		if(!mobile.isEmpty())
		{
			editMobileView.setText("Edit Phone Number");
		}


		mobileView.setText(mobile);
		paytmView.setText(paytm);
		dobView.setText(dob);
		genderView.setText(gender);

	}
}
