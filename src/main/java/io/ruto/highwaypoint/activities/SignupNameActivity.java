/*
 * First sign-up step. onClick checks the first name, the last name and then the email, and stops
 * at the first failure with an error on that field. If all three pass, it stores the trimmed
 * values in SettingsUtils under first_name, last_name and email and opens SignupPasswordActivity.
 * Back simply finishes.
 */
package io.ruto.highwaypoint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.utils.SettingsUtils;

/**
 * First sign-up step: collects the first name, last name and email, stores them under the
 * SettingsUtils keys SignupPasswordActivity reads, then opens SignupPasswordActivity.
 */
public class SignupNameActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "SignupNameActivity";
    public EditText firstName, lastName, email;
    public Button NextBtn;
    public Button signupBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_name);
        // init runs here, before any getInstance call in onClick, so the settings store exists
        // when the values are saved.
        SettingsUtils.init(this);
        firstName = findViewById(R.id.reg_first_name);
        lastName = findViewById(R.id.reg_last_name);
        email = findViewById(R.id.reg_email);
        NextBtn = findViewById(R.id.NextBtn);
        signupBack = findViewById(R.id.signupBack);
        NextBtn.setOnClickListener(this);
        signupBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signupBack:
                finish();
                break;

            case R.id.NextBtn:
                // The text is trimmed before the check, so a name of only spaces counts as empty.
                if (firstName.getText().toString().trim().isEmpty()) {
                    firstName.setError(getString(R.string.err_msg_name));
                    firstName.requestFocus();
                    return;
                }
                if (lastName.getText().toString().trim().isEmpty()) {
                    lastName.setError(getString(R.string.err_msg_lastname));
                    lastName.requestFocus();
                    return;
                }
                // The email check uses ForgetPassword.isValidEmail, so both screens accept the
                // same addresses.
                if (!ForgetPassword.isValidEmail(email.getText().toString().trim())) {
                    email.setError(getString(R.string.err_msg_email));
                    email.requestFocus();
                    return;
                }
                // The values are trimmed again when saved, matching what was checked; for example,
                // " Ana " is stored as "Ana".
                SettingsUtils.getInstance().putValue("first_name", firstName.getText().toString().trim());
                SettingsUtils.getInstance().putValue("last_name", lastName.getText().toString().trim());
                SettingsUtils.getInstance().putValue("email", email.getText().toString().trim());
                // This activity is not finished, so pressing back on the password step returns
                // here with the fields still filled.
                startActivity(new Intent(SignupNameActivity.this, SignupPasswordActivity.class));
                break;
        }
    }
}
