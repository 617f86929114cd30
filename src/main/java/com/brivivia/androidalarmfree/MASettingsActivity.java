/*
 * Preference screen that shows its preferences layout when created; a private helper fills the
 * location field from the app-private "Location" preferences unless the field already holds a
 * non-empty value.
 */
package com.brivivia.androidalarmfree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.brivivia.GoodMorningAlarmFree.R;

public class MASettingsActivity extends PreferenceActivity {
	
	private static String LOCATIONFILE = "Location";  //name of the file that stores the location.
	String location;  //the location
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mrpreferences);
	}
	
	private void getPrefs() {
			
		if(!location.equals("")) return;
			
		System.out.println("Loading Location from preferences.");
		SharedPreferences settings = getApplicationContext().getSharedPreferences(LOCATIONFILE,MODE_PRIVATE);
		// An unset "location" key yields the empty string, so a later call reads the preferences
		// again.
		location = settings.getString("location", "");
	}

}
