/*
 * Runs the library's barcode capture screen unchanged; onCreate only calls the parent.
 */
package io.ruto.highwaypoint.activities;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureCustomActivity extends CaptureActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
