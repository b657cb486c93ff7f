package io.ruto.highwaypoint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;

import io.ruto.highwaypoint.R;

public class GooglePlusV2Activity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so the client outlives this activity instance and is replaced on every sign-in
     * attempt.
     */
    public static GoogleApiClient googleApiClient;

    public static final int RC_SIGN_IN = 9001;


    /**
     * Method for continue the google sign in.
     */
    public void ContinueGoogleSignIn() {
        // Validate that the server_client_id string was correctly generated in res/values/strings.xml
        validateServerClientID();

        // Configure sign-in to request the user's ID, email address, and basic profile. ID and
        // basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .build();

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // RC_SIGN_IN must match the check in onActivityResult, or the sign-in result is ignored.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Method to validate that the server client id string was correctly generated in res/values/strings.xml.
     */
    private void validateServerClientID() {
        String serverClientId = getString(R.string.server_client_id);
        String suffix = ".apps.googleusercontent.com";
        // The check only warns with a toast; sign-in still goes ahead with the configured id.
        if (!serverClientId.trim().endsWith(suffix)) {
            String message = "Invalid server client ID in strings.xml, must end with " + suffix;

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {

            // The result is read whatever resultCode says; a cancelled sign-in shows up as a
            // result that is not a success.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Method to handle the signin result.
     *
     * @param result the sign-in result
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully, show the ID token.
            GoogleSignInAccount acct = result.getSignInAccount();
            Toast.makeText(this.getApplicationContext(), ""+acct.getIdToken(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ContinueGoogleSignIn();
    }
}
