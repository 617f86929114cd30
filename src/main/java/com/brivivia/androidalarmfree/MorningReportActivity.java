/*
 * Shows a full-screen morning dashboard with the clock and date, the next system alarm, the next
 * calendar appointment and the current weather, whose background image is picked from a condition
 * code and the time of day. onCreate registers a once-a-minute tick receiver and calls update(),
 * which refreshes every panel, and onResume and each tick call it again. Weather comes from the
 * inner WeatherRetriever in two chained background downloads: a place lookup that yields a whoid,
 * town and province, then an RSS feed that yields the condition, code, temperature, sunrise and
 * sunset. Each download's onPostExecute sends the text to the matching parser, and the RSS parser
 * ends by calling updateWeatherUI. Parsed weather values live in static fields that both classes
 * read and write, while the typed location and the unit choice persist in the SharedPreferences
 * file named by LOCATIONFILE.
 */
package com.brivivia.androidalarmfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivia.GoodMorningAlarmFree.R;
import com.brivivia.alarmclockfree.AlarmClock;
import com.brivivia.androidalarmfree.retreivers.DateTimeRetriever;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.Format;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Morning Report is a dynamic alarm clock with weather updates and a widget feel.
 * This activity is the main page that displays the weather and other info and
 * allows the user to set up their location(s) and select alarm parameters.
 */

public class MorningReportActivity extends Activity {
    
    /**
     * Time-of-day buckets computed in updateWeatherUI from the parsed sunrise and sunset strings.
     * SUNRISE and SUNSET each cover twenty minutes centred on the event. NIGHT also switches the
     * alarm and location icons to their white versions.
     */
    public enum TOD {
        SUNRISE, DAY, SUNSET, NIGHT
    }


    /**
     * Weather text from the feed, empty until the first successful RSS parse. updateWeather and
     * updateWeatherUI both read empty as "no data yet", so this field gates the whole weather
     * display. Being static, it is shared by every instance of the activity in the process.
     */
    private static String condition = "";
    /**
     * Numeric condition from the feed that selects the background image in updateWeatherUI. It
     * starts at 3200, which the switch maps to no image change.
     */
    private static int conditionCode = 3200;
    /**
     * Temperature as text in Celsius, because the feed URL asks for u=c. It may carry a leading
     * minus, and updateWeatherUI converts it only when Fahrenheit is chosen.
     */
    private static String temperature = "";
    private static boolean fahrentarded;
    /**
     * Raw times such as "7:39 am" from the feed's astronomy element. updateWeatherUI reads the
     * hour and minute by character position and am/pm from the last two characters, so that layout
     * must hold.
     */
    private static String sunrise = "";
    private static String sunset = "";
    /**
     * Place id parsed from the lookup reply. downloadWeather does nothing while it is empty, so
     * the RSS download can only follow a successful parseWhoid.
     */
    private static String whoid = "";
    /**
     * Location text as typed, with spaces replaced by %20. It is cached here and mirrored under
     * the preference key "location" by setLocation.
     */
    private static String location = "";
    /**
     * Display name parts set by parseWhoid and joined by getPrettyLocation.
     */
    private static String town = "";
    private static String province = "";
    /**
     * Name of the preferences file that holds both the "location" and "fahrentarded" keys, opened
     * with MODE_PRIVATE.
     */
    private static String LOCATIONFILE = "Location";
    /**
     * Brightness toggle state for the background image tap. It is static, so it is shared across
     * activity instances while the process lives.
     */
    private static boolean dim = false;
    /**
     * Keeps getLocationFromUser to one dialog at a time. It is set just before show() and cleared
     * by both the Ok and Cancel handlers.
     */
    private boolean alertIsShowing = false;

    /**
     * One retriever per activity. It is an inner class, so it can call getApplicationContext and
     * updateWeatherUI on this activity and reach the static weather fields.
     */
    public WeatherRetriever wR = new WeatherRetriever();
        
    /**
     * Holds whichever calendar query updateAppointment last ran. Each branch that reads it closes
     * it afterwards.
     */
    private Cursor mCursor = null;
	 
 
	/**
	 * The order matters: the window features are set, then the tick receiver is registered, then
	 * the layout is inflated, then the views are filled, then the listeners are attached. Both
	 * update() and setUpButtons call findViewById, so both need setContentView to have run first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
        // requestWindowFeature must run before setContentView adds content; Android throws if it
        // is called later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //This intent filter updates the display when the time ticks, 
        //which happens once per minute; 
        //that's all that's needed.
        
        IntentFilter filter = new IntentFilter();
        // ACTION_TIME_TICK is sent once a minute and only reaches receivers registered in code
        // like this one, not ones declared in the manifest.
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, filter);
        
        //sets the view
        setContentView(R.layout.main);
        
        //updates all the displayed info
        update();
                                
        //sets the buttons to run when pressed
        setUpButtons();
                        
	}
    
    /**
     * onResume also runs right after onCreate on first launch, so update(), and with it a weather
     * download when a location is saved, runs twice at startup.
     */
    @Override
    public void onResume(){
        super.onResume();
                
        //This call updates all data in case the day has changed
        //and upon opening for the first time and when the app
        //becomes visible again
        update();
    }
    
    /**
     * Coming back after onStop: the minute receiver that onStop removed is registered again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }
    
    
    /**
     * This is where we stop the receiver so that it doesn't continue
     * to update when not being used.
     */
    @Override 
    protected void onStop() { 
        //stop the reciever 
        try { 
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The catch below absorbs it, for example on a second onStop.
            unregisterReceiver(receiver); 
        } catch(Exception e) { 
            //May throw error if tries to unregister an unregisted receiver. 
            System.out.println("tried to unregister an unregistered reciever. Just silly."); 
        } 
         
        //continue to finish this call 
        super.onStop(); 
    }
    

    
    //--------------- Set up
    //----------- Buttons
    
    
    
    
    /**
     * Set up buttons to perform their described tasks
     */
    private void setUpButtons() {
        
        //sets up facebook button
        ImageView fbButton = (ImageView)findViewById(R.id.facebookImageView);      

        // Launches the social app by an explicit package and activity name. If that component is
        // missing, startActivity throws ActivityNotFoundException and the catch shows the toast
        // instead.
        fbButton.setOnClickListener( new View.OnClickListener() {
    	                public void onClick(View v) {
                            try {
                                // Perform action when facebook button is clicked
                                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                ComponentName cn = new ComponentName("com.facebook.katana", "com.facebook.katana.LoginActivity");
                                intent.setComponent(cn);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }  catch(Exception e) {
                                    Toast toast = Toast.makeText(getApplicationContext(), "You don't have Facebook installed on your phone.", Toast.LENGTH_SHORT);
                                    toast.show();
                            }
    	                }
    	    } );

        //sets up twitter button
        ImageView twitterButton = (ImageView)findViewById(R.id.twitterImageView);      
        
        // getLaunchIntentForPackage returns null when the package isn't installed. Any exception
        // from the launch that follows is turned into the toast.
        twitterButton.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // Perform action when twitter button is clicked
                                Intent intent = getPackageManager().getLaunchIntentForPackage("com.twitter.android");
                                startActivity(intent);
                            } catch (Exception e) {
                                    Toast toast = Toast.makeText(getApplicationContext(), "You don't have Twitter installed on your phone.", Toast.LENGTH_SHORT);
                                    toast.show();
                            }
                        }
            } );
        
        //sets up mail button
        ImageView emailButton = (ImageView)findViewById(R.id.mailImageView);      

        emailButton.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                            // makeMainSelectorActivity builds a launcher intent whose selector
                            // matches apps in the CATEGORY_APP_EMAIL category, so the system opens
                            // the device's mail app.
                            Intent emailIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
                            startActivity(emailIntent);
                        }
            } );
        
        //sets up text message button
        ImageView smsButton = (ImageView)findViewById(R.id.messagesImageView);      

        smsButton.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                            try {
                                // Opens the messaging package by name. getLaunchIntentForPackage
                                // returns null when that package is absent, and the toast is shown.
                                Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.mms");
                                startActivity(intent);
                            } catch (Exception e) {
                                    Toast toast = Toast.makeText(getApplicationContext(), "You don't have Messages installed on your phone.", Toast.LENGTH_SHORT);
                                    toast.show();
                            }
                        }
            } );
        
        
        //sets up appointemnt test view box
        RelativeLayout apptViewGroup = (RelativeLayout)findViewById(R.id.apptsViewGroup);      
        
        // Tapping anywhere on the appointment panel opens the calendar app through a
        // CATEGORY_APP_CALENDAR selector intent.
        apptViewGroup.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent calIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
                            startActivity(calIntent);
                        }
            } );
        
        
        TextView cond = (TextView)findViewById(R.id.condition);

        // Shows placeholders and restarts the download chain. If a condition is already cached,
        // updateWeather redraws the old values right away, so "Loading.." lasts only an instant.
        // If no location is saved, the location dialog opens instead and the placeholders stay.
        cond.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v){
                                
                                TextView conditionView = (TextView)findViewById(R.id.condition);
                                TextView temperatureView = (TextView)findViewById(R.id.temperature);
                                
                                //update the text to look like we're working on it.
                                conditionView.setText("Loading.."); 
                                temperatureView.setText("Loading..");                                
                                
                                updateWeather();
                        }
        } );
            
            TextView temperat = (TextView)findViewById(R.id.temperature);

            // Same as the condition handler, except the temperature is blanked rather than set to
            // "Loading..".
            temperat.setOnClickListener( new View.OnClickListener() {
                            public void onClick(View v){
                                    TextView conditionView = (TextView)findViewById(R.id.condition);
                                    TextView temperatureView = (TextView)findViewById(R.id.temperature);
                                
                                    //update the text to look like we're working on it.
                                    conditionView.setText("Loading.."); 
                                    temperatureView.setText("");                                
                                    
                                    updateWeather();
                            }
            } );
        
        TextView tempunit = (TextView)findViewById(R.id.temperatureUnit);      
        
        // Flips the saved unit choice and redraws from cached data without downloading. The stored
        // temperature stays in Celsius and is only converted for display.
        tempunit.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                                if (wR.getFahrentarded()) {
                                    wR.setFahrentarded(false);
                                } else {
                                    wR.setFahrentarded(true);
                                }
                                
                                //update the weather object
                                updateWeatherUI();
                        }
            } );
        
        TextView alrmTxt = (TextView)findViewById(R.id.alarmTextView);      
        
        // Opens the AlarmClock activity from this app's other package. The alarm icon below does
        // the same.
        alrmTxt.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                                 Intent myIntent = new Intent(MorningReportActivity.this, AlarmClock.class);
                                 startActivity(myIntent);
                        }
            } );
        
        ImageView alrmIcn = (ImageView)findViewById(R.id.alarmImage);      
        
        alrmIcn.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                                Intent myIntent = new Intent(MorningReportActivity.this, AlarmClock.class);
                                startActivity(myIntent);
                            
                        }
            } );
        
        
        //---- set location on the first two items
        TextView locationTextV = (TextView)findViewById(R.id.locationTextView);      
        
        // The location text and the location icon below both open the location dialog, which
        // overwrites the saved place.
        locationTextV.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                                getLocationFromUser();
                        }
            } );
        
        ImageView locationIcon = (ImageView)findViewById(R.id.locationImage);      
        
        locationIcon.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                            getLocationFromUser();                    
                        }
            } );
        
        ImageView backgroundImage = (ImageView)findViewById(R.id.weatherImage);      
        
        // Changes only this window's brightness override. 0.004f sets it close to the minimum, and
        // BRIGHTNESS_OVERRIDE_NONE hands control back to the system setting. The static dim flag
        // records which state was set last.
        backgroundImage.setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                            if (dim) {
                                //make the background lighter
                                WindowManager.LayoutParams WMLP = getWindow().getAttributes();
                                WMLP.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                                getWindow().setAttributes(WMLP);
                                dim = false;                                
                                        
                            } else {
                                //make the background darker
                                WindowManager.LayoutParams WMLP = getWindow().getAttributes();
                                WMLP.screenBrightness = 0.004f ;
                                getWindow().setAttributes(WMLP);
                                dim = true;
                            }
                        }
            } );
    } 
        

    
    
    //----------- update      

    
    
    
    /**
     * updates weather, time, appointment, and alarm UI upon call of this 
     * function
     */
	private void update() {
            
        //---- weather
        updateWeather();

        //---- time
        updateTime();
        
        //---- appointment
        updateAppointment();
        
        //---- alarm
        updateAlarm();
        
        //---- update weather images
        updateWeatherUI();
    }

    
    
    
    /**
     * show the current time and date 
     */
    private void updateTime() {
        
        // Refreshes the static helper first, then copies its time, am/pm and date getters into the
        // three views.
        DateTimeRetriever.updateDateTime();
        
        TextView timeView = (TextView)findViewById(R.id.time);
        TextView amPmView = (TextView)findViewById(R.id.amPm);
        TextView dateView = (TextView)findViewById(R.id.date);

        timeView.setText(DateTimeRetriever.getTime());
        amPmView.setText(DateTimeRetriever.getAmPm());
        dateView.setText(DateTimeRetriever.getDate());
    }
    
    /**
     * Show the users next alarm in the view 
     */
    private void updateAlarm(){
        
        // NEXT_ALARM_FORMATTED is a system setting holding the formatted time of the next alarm.
        // TextUtils.isEmpty covers both a null and an empty value and shows the prompt instead.
        String nextAlarm = Settings.System.getString(getContentResolver(),
                Settings.System.NEXT_ALARM_FORMATTED);
        
        TextView alarmText = (TextView) findViewById(R.id.alarmTextView);
        
        if(!TextUtils.isEmpty(nextAlarm)) {
            alarmText.setText(nextAlarm);
        } else {
            alarmText.setText("Click here to set an alarm");
        }
    }
    
    
    /**
     * This allows us to get a new place name when the location button is pressed.
     * This overwrites old place names
     */
    private void getLocationFromUser() {
        
        // Returns without doing anything while a dialog is already showing. This also stops the
        // nested call from updateWeather in the Ok handler from opening a second dialog.
        if (!alertIsShowing) {
                        
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("Location Set Up");
            alert.setMessage("Type in your location.");

            // Set an EditText view to get user input 
            final EditText input = new EditText(this);
            // The EditText takes free text with no checks. setLocation encodes spaces before
            // saving.
            alert.setView(input);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Saves the text, then starts a download. An empty entry stores "", so
                // updateWeather calls getLocationFromUser; alertIsShowing is still true at that
                // point, so no dialog reopens, and the flag is cleared on the next line.
                wR.setLocation(input.getText().toString());
                updateWeather();
                alertIsShowing = false;
              }
            });

            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alertIsShowing = false;
              }
            });
            // Set before show(), so a second tap while the dialog is open is ignored.
            alertIsShowing = true;
                alert.show();
        }
        
    }
    
    
    /**
     * update the weather
     */
    private void updateWeather() {
        
        // getLocation also reads the saved preference when the static copy is empty, so a saved
        // location survives a process restart. The dialog opens only when both are empty.
        if (wR.getLocation().equals("")) {
            
            getLocationFromUser();
        
        } else {
            
            //download new whoid and weather
            wR.downloadWoeidXML();
            
            //update the UI if we already have the info
            if (!wR.getCondition().equals("")) {
                // Redraws with the previous download's data at once. The new data redraws again
                // when parseWeatherRSS finishes.
                updateWeatherUI();
            }
        } 
        
    }
    
    

    /**
     * update user interface ui elements that concern weather 
     */
    public void updateWeatherUI() {
        
        // Check for a non-empty condition to make sure that this 
        // function is called after weather data has been downloaded.
        if (!wR.getCondition().equals("")) { 
            
            TextView locationTxtView = (TextView)findViewById(R.id.locationTextView);
            TextView conditionView = (TextView)findViewById(R.id.condition);
            TextView temperatureView = (TextView)findViewById(R.id.temperature);
            TextView temperatureUnitView = (TextView)findViewById(R.id.temperatureUnit);
            ImageView weather = (ImageView)findViewById(R.id.weatherImage);
            
            
            // Location
            locationTxtView.setText(wR.getPrettyLocation());            
            
            //Condition
            conditionView.setText(wR.getCondition());
            
            // Temperature
            if (wR.getFahrentarded()) {
                // The stored value is Celsius and is converted as C×1.8+32, then rounded. For
                // example, "-5" gives 23, and "21" gives 69.8, which rounds to 70.
                double temp = Integer.parseInt(wR.getTemperature());
                temperatureView.setText(String.valueOf(Math.round((temp*1.8)+32)));
                temperatureUnitView.setText("°F");
            } else {
                // Celsius is shown exactly as received.
                temperatureView.setText(wR.getTemperature());
                temperatureUnitView.setText("°C");
            }
            

            // Change icon set based on time of day
            //find sunrise time
            Calendar sunriseDate = new GregorianCalendar();
            // The Calendar starts at the current moment, so only the time-of-day fields below
            // change and the date stays today.
            int sunriseHour;
            int sunriseMin;
           
            // The colon position tells one-digit hours from two-digit hours. "7:39 am" has ':' at
            // index 1, giving hour 7 and minute "39". "10:05 am" gives hour 10 and minute "05".
            if (sunrise.charAt(1) == ':') {
                sunriseHour = Integer.parseInt(sunrise.substring(0,1));
                sunriseMin = Integer.parseInt(sunrise.substring(2,4));
            } else {
                sunriseHour = Integer.parseInt(sunrise.substring(0,2));
                sunriseMin = Integer.parseInt(sunrise.substring(3,5));
            }

            // The last two characters decide am or pm. For pm, 12 is added, so "6:02 pm" becomes
            // hour 18 in the HOUR_OF_DAY field.
            if (sunrise.substring(sunrise.length()-2, sunrise.length()).equals("pm")) {
                sunriseDate.set(Calendar.AM_PM, Calendar.PM);
                //keeps hour from capping at twelve
                sunriseDate.set(Calendar.HOUR, sunriseHour);
                //convert it to military time
                sunriseHour += 12;
                //set the hour to be in military time
                sunriseDate.set(Calendar.HOUR_OF_DAY, sunriseHour);
            } else {
                sunriseDate.set(Calendar.AM_PM, Calendar.AM);
                //keeps hour from capping at twelve
                sunriseDate.set(Calendar.HOUR, sunriseHour);
                //set the hour to be in military time
                sunriseDate.set(Calendar.HOUR_OF_DAY, sunriseHour);
            }

            // HOUR_OF_DAY is set last. Calendar resolves the hour from the most recently set
            // field, so the 24-hour value overrides the earlier AM_PM and HOUR calls.
            sunriseDate.set(Calendar.HOUR_OF_DAY, sunriseHour);
            sunriseDate.set(Calendar.MINUTE, sunriseMin);
            // Seconds and milliseconds are zeroed so the bucket edges fall exactly on the minute.
            sunriseDate.set(Calendar.SECOND, 0);
            sunriseDate.set(Calendar.MILLISECOND, 0);
            
            //do the same for sunset
            Calendar sunsetDate = new GregorianCalendar();
            int sunsetHour;
            int sunsetMin;
           
            // Sunset is parsed the same way. There is no separate HOUR_OF_DAY call after the
            // branch here because each branch already sets that field last.
            if (sunset.charAt(1) == ':') {
                sunsetHour = Integer.parseInt(sunset.substring(0,1));
                sunsetMin = Integer.parseInt(sunset.substring(2,4));
            } else {
                sunsetHour = Integer.parseInt(sunset.substring(0,2));
                sunsetMin = Integer.parseInt(sunset.substring(3,5));
            }

            if (sunset.substring(sunset.length()-2, sunset.length()).equals("pm")) {
                sunsetDate.set(Calendar.AM_PM, Calendar.PM);
                //keeps hour from capping at twelve
                sunsetDate.set(Calendar.HOUR, sunsetHour);
                //convert it to military time
                sunsetHour += 12;
                //set the hour to be in military time
                sunsetDate.set(Calendar.HOUR_OF_DAY, sunsetHour);
            } else {
                sunsetDate.set(Calendar.AM_PM, Calendar.AM);
                //keeps hour from capping at twelve
                sunsetDate.set(Calendar.HOUR, sunsetHour);
                //set the hour to be in military time
                sunsetDate.set(Calendar.HOUR_OF_DAY, sunsetHour);
            }          
            
            sunsetDate.set(Calendar.MINUTE, sunsetMin);
            sunsetDate.set(Calendar.SECOND, 0);
            sunsetDate.set(Calendar.MILLISECOND, 0);
            
            //Find the current time
            Calendar now = new GregorianCalendar();
            
            //figure out the time of day
            TOD ToD; 
            
            // 600000 ms is ten minutes. With sunrise at 7:39, times before 7:29 are NIGHT, 7:29 to
            // 7:49 inclusive are SUNRISE, and times after 7:49 up to ten minutes before sunset are
            // DAY. Sunset plus or minus ten minutes is SUNSET, and anything later is NIGHT.
            if (now.getTimeInMillis() < sunriseDate.getTimeInMillis() - 600000) {
                ToD = TOD.NIGHT;
            } else if (sunriseDate.getTimeInMillis() - 600000 <= now.getTimeInMillis() 
            && now.getTimeInMillis() <= sunriseDate.getTimeInMillis() + 600000) {
                ToD = TOD.SUNRISE;
            } else if(sunriseDate.getTimeInMillis() + 600000 < now.getTimeInMillis() 
            && now.getTimeInMillis() < sunsetDate.getTimeInMillis() - 600000) {
                ToD = TOD.DAY;
            } else if(sunsetDate.getTimeInMillis() - 600000 <= now.getTimeInMillis() 
            && now.getTimeInMillis() <= sunsetDate.getTimeInMillis() + 600000) {
                ToD = TOD.SUNSET;
            } else if (sunsetDate.getTimeInMillis() + 600000 < now.getTimeInMillis()) {
                ToD = TOD.NIGHT;
            } else {
                ToD = TOD.DAY;
            }
                    

            //reset alarm and weather icons: set white for night time
            if (ToD == TOD.NIGHT) {
                ImageView alarmIcn = (ImageView)findViewById(R.id.alarmImage);
                alarmIcn.setImageResource(R.drawable.whitealarm); 
                ImageView locIcn = (ImageView)findViewById(R.id.locationImage);
                locIcn.setImageResource(R.drawable.whitelocationicon);
            } else {
                ImageView alarmIcn = (ImageView)findViewById(R.id.alarmImage);
                alarmIcn.setImageResource(R.drawable.alarm);
                ImageView locIcn = (ImageView)findViewById(R.id.locationImage);
                locIcn.setImageResource(R.drawable.blacklocationicon);
            }
                
            
            
            // The condition code picks the background image. Some groups swap to a night image
            // only for NIGHT, others switch at SUNSET, and some ignore the time of day. Codes with
            // no matching case leave the previous image in place.
            switch (conditionCode) {
            case 0: //tornado
            case 1: //tropical storm
            case 2: //hurricane
                
                if (ToD == TOD.SUNRISE) {
                    weather.setImageResource(R.drawable.tropicalstorm);
                } else if (ToD == TOD.DAY) {
                    weather.setImageResource(R.drawable.tropicalstorm);
                } else if (ToD == TOD.SUNSET) {
                    weather.setImageResource(R.drawable.tropicalstorm);
                } else if (ToD == TOD.NIGHT) {
                    weather.setImageResource(R.drawable.tropicalstormnight);
                }
                break;
            case 3: //severe thunderstorms
            case 4: //thunderstorms
            case 37: //isolated thunderstorms
            case 38: //scatttered thunderstorms
            case 39: //scatttered thunderstorms
                weather.setImageResource(R.drawable.thunderstorm);
                break;
            case 5: //mixed rain and snow
                weather.setImageResource(R.drawable.sleet);
                break;
            case 6: //mixed rain and sleet
                weather.setImageResource(R.drawable.rainsleet);
                break;
            case 7: //mixed snow and sleet
            case 18: //sleet
                weather.setImageResource(R.drawable.sleet);     // This is sleet
                break;
            case 8: //freezing drizzle
            case 9: //drizzle
            case 10: //freezing rain
            case 11: //showers
            case 12: //showers
            case 40: //scattered showers
                
                if (ToD == TOD.SUNRISE) {
                    weather.setImageResource(R.drawable.rain2);
                } else if (ToD == TOD.DAY) {
                    weather.setImageResource(R.drawable.rain2);
                } else if (ToD == TOD.SUNSET) {
                    weather.setImageResource(R.drawable.rain2);
                } else if (ToD == TOD.NIGHT) {
                    weather.setImageResource(R.drawable.rain3);
                }
                
                // Rain images force white icons at every time of day, replacing the choice made
                // above from the bucket.
                ImageView alarmIcn = (ImageView)findViewById(R.id.alarmImage);
                alarmIcn.setImageResource(R.drawable.whitealarm); 
                ImageView locIcn = (ImageView)findViewById(R.id.locationImage);
                locIcn.setImageResource(R.drawable.whitelocationicon);
                
                break;
                            
            case 13: //snow flurries
            case 41: //heavy snow
            case 42: //scattered snow showers
            case 46: //snow showers
            case 14: //light snow showers
                  
                if (ToD == TOD.SUNRISE) {
                    weather.setImageResource(R.drawable.snowyday);
                } else if (ToD == TOD.DAY) {
                    weather.setImageResource(R.drawable.snowyday);
                } else if (ToD == TOD.SUNSET) {
                    weather.setImageResource(R.drawable.snowynight);
                } else if (ToD == TOD.NIGHT) {
                    weather.setImageResource(R.drawable.snowynight);
                }
                break; 

            case 15: //blowing snow
            case 16: //snow
            case 25: //cold
                if (ToD == TOD.SUNRISE) {
                    weather.setImageResource(R.drawable.snowyday);
                } else if (ToD == TOD.DAY) {
                    weather.setImageResource(R.drawable.snowyday);
                } else if (ToD == TOD.SUNSET) {
                    weather.setImageResource(R.drawable.snowynight);
                } else if (ToD == TOD.NIGHT) {
                    weather.setImageResource(R.drawable.snowynight);
                }
                break;
                    
                
            case 17: //hail
            case 35: //mixed rain and hail
                if (ToD == TOD.SUNRISE) {
                    weather.setImageResource(R.drawable.hail);
                } else if (ToD == TOD.DAY) {
                    weather.setImageResource(R.drawable.hail);
                } else if (ToD == TOD.SUNSET) {
                    weather.setImageResource(R.drawable.hail);
                } else if (ToD == TOD.NIGHT) {
                    weather.setImageResource(R.drawable.hailnight);
                }
                break; 

            case 19: //dust
            case 20: //foggy
            case 21: //haze

                    if (ToD == TOD.SUNRISE) {
                        weather.setImageResource(R.drawable.foggyday);
                    } else if (ToD == TOD.DAY) {
                        weather.setImageResource(R.drawable.foggyday);
                    } else if (ToD == TOD.SUNSET) {
                        weather.setImageResource(R.drawable.foggynight);
                    } else if (ToD == TOD.NIGHT) {
                        weather.setImageResource(R.drawable.foggynight);
                    }
                    break;
                    
            case 22: //smoky

            if (ToD == TOD.SUNRISE) {
                weather.setImageResource(R.drawable.smoky2);
            } else if (ToD == TOD.DAY) {
                weather.setImageResource(R.drawable.smoky2);
            } else if (ToD == TOD.SUNSET) {
                weather.setImageResource(R.drawable.smoky2);
            } else if (ToD == TOD.NIGHT) {
                weather.setImageResource(R.drawable.smokynight);
            }
            break;
                
            case 23: //blustery
            case 24: //windy
                weather.setImageResource(R.drawable.windy);
                break;
            // Codes 26 and 27 fall through and share the branch for 28.
            case 26: //cloudy
            case 27: //mostly cloudy (night)
                    
            case 28: //mostly cloudy (day)
                if (ToD == TOD.SUNRISE) {
                    weather.setImageResource(R.drawable.cloudyday3);
                } else if (ToD == TOD.DAY) {
                    weather.setImageResource(R.drawable.cloudyday3);
                } else if (ToD == TOD.SUNSET) {
                    weather.setImageResource(R.drawable.mixofsunandclouds);
                } else if (ToD == TOD.NIGHT) {
                    weather.setImageResource(R.drawable.nightsky2);
                }
                
                break;
                    
            case 29: //partly cloudy (night)
            case 30: //partly cloudy (day)
            case 44: //partly cloudy
                    
                if (ToD == TOD.SUNRISE) {
                    weather.setImageResource(R.drawable.mixofsunandclouds);
                } else if (ToD == TOD.DAY) {
                    weather.setImageResource(R.drawable.partlycloudyday);
                } else if (ToD == TOD.SUNSET) {
                    weather.setImageResource(R.drawable.mixofsunandclouds);
                } else if (ToD == TOD.NIGHT) {
                    weather.setImageResource(R.drawable.nightsky2);
                }
                break;

            // From here to 768, codes with fixed images ignore the time-of-day bucket.
            case 31: //clear (night)
                weather.setImageResource(R.drawable.nightsky);
                break;
            case 32: //sunny
                weather.setImageResource(R.drawable.sunny);
                break;
            case 33: //fair (night)
                weather.setImageResource(R.drawable.nightsky2);
                break;
            case 34: //fair (day)
                weather.setImageResource(R.drawable.sunny);
                break;
            case 36: //hot
                weather.setImageResource(R.drawable.sunny);
                break;
            case 43: //heavy snow
                if (ToD == TOD.SUNRISE) {
                    weather.setImageResource(R.drawable.snowyday);
                } else if (ToD == TOD.DAY) {
                    weather.setImageResource(R.drawable.snowyday);
                } else if (ToD == TOD.SUNSET) {
                    weather.setImageResource(R.drawable.snowynight);
                } else if (ToD == TOD.NIGHT) {
                    weather.setImageResource(R.drawable.snowynight);
                }
                break;
            case 45: //thundershowers
            case 47: //isolated thundershowers
                weather.setImageResource(R.drawable.thunderstorm3);        
                break;
            // Matches the starting value of conditionCode. Like default, it leaves the image
            // unchanged.
            case 3200: //not available
                break;
            default:
                break;
        }
        }
    }
    

    /**
     * This function queries the calendar and updates the user interface with 
     * information on the next upcoming appointment 
     */
    private void updateAppointment() {
    
        //---- Date / time (now)
        GregorianCalendar now = (GregorianCalendar) GregorianCalendar.getInstance();
        // Time format that follows the device's 12- or 24-hour setting. It is used for the
        // appointment time shown below.
        Format tf = DateFormat.getTimeFormat(this);
        
        //---- set up cursor
        //this cursor gets the next meeting time in milliseconds
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances content URI needs the begin and end of a search window, appended as
        // millisecond path segments. The window here starts now.
        ContentUris.appendId(builder, GregorianCalendar.getInstance().getTimeInMillis());
        ContentUris.appendId(builder, GregorianCalendar.getInstance().getTimeInMillis() + 24*60*60*10000);
        
        
        // Keeps only instances whose begin is later than now, sorted earliest first, so
        // moveToFirst lands on the soonest instance that hasn't started yet. Events already under
        // way are skipped. Reading the calendar provider needs the READ_CALENDAR permission.
        mCursor = getContentResolver().query(builder.build(), 
                //define which values I want returned for each event (columns)
                new String[] { "title", "begin", "event_id"}, 
                //only instances that haven't started yet
                "begin>" + now.getTimeInMillis(), 
                null,
            "begin ASC");
    
        //run the result
        if (!mCursor.moveToFirst()) {
            //no upcoming appointments :)
            mCursor.close();
            
            //---- Set up screen
            TextView inXMinutesView = (TextView)findViewById(R.id.inXMinutes);
            // With no upcoming instance, all four appointment views show "N/A".
            TextView appointmentTitleView = (TextView)findViewById(R.id.eventTitle);
            TextView appointmentLocationView = (TextView)findViewById(R.id.eventLocation);
            TextView appointmentTimeView = (TextView)findViewById(R.id.eventTime);
            
            //put N/A when no appointments
            inXMinutesView.setText("N/A");
            appointmentTitleView.setText("N/A");
            appointmentLocationView.setText("N/A");
            appointmentTimeView.setText("N/A");

        } else {
            //there's an upcoming event :(
            
            String nextEventTitle = mCursor.getString(0);
            // Columns are read by their position in the projection: 0 is the title, 1 is the begin
            // time in millis, and 2 is the event id.
            Long start = mCursor.getLong(1);
            Long eventID = mCursor.getLong(2);
            mCursor.close();

            // A second query looks up the parent event by id to get eventLocation. The title and
            // start time come from the instance row read above.
            mCursor = getContentResolver().query(CalendarContract.Events.CONTENT_URI, 
                    //define which values I want returned for each event (columns)
                    new String[] { "title", "dtstart", "eventLocation"}, 
                 
                    //only the event of the next instance
                    "_id=" + eventID, 
                   null,
                   null
                );
            //run the result
            if (!mCursor.moveToFirst()) {
                //event not found
                mCursor.close();
                
                //---- Set up screen
                TextView inXMinutesView = (TextView)findViewById(R.id.inXMinutes);
                // The event row was not found, so the panel gets the same "N/A" text as when there
                // is no appointment.
                TextView appointmentTitleView = (TextView)findViewById(R.id.eventTitle);
                TextView appointmentLocationView = (TextView)findViewById(R.id.eventLocation);
                TextView appointmentTimeView = (TextView)findViewById(R.id.eventTime);
                
                //put N/A when no appointments
                inXMinutesView.setText("N/A");
                appointmentTitleView.setText("N/A");
                appointmentLocationView.setText("N/A");
                appointmentTimeView.setText("N/A");
    
            } else {
                // Index 2 is eventLocation in this projection. It may be null, which the check
                // further down handles.
                String nextEventLocation = mCursor.getString(2);
                //---- Set up screen
                TextView inXMinutesView = (TextView)findViewById(R.id.inXMinutes);
                TextView appointmentTitleView = (TextView)findViewById(R.id.eventTitle);
                TextView appointmentLocationView = (TextView)findViewById(R.id.eventLocation);
                TextView appointmentTimeView = (TextView)findViewById(R.id.eventTime);
                
                // Skips the countdown when begin is not positive. The label then keeps whatever
                // text it showed before.
                if (start > 0) {
                    
                    //---- Get time until next meeting
                    
                    GregorianCalendar appointmentTime = (GregorianCalendar) GregorianCalendar.getInstance();
                    appointmentTime.setTimeInMillis(start);
                    
                    
                    //returns the difference in milliseconds.
                    long millisUntilNextMeeting = appointmentTime.getTimeInMillis() - now.getTimeInMillis();                    
    
                    // Integer division truncates. 9,000,000 ms is 150 minutes, giving "In 2 hours
                    // and 30 minutes:". 90 minutes gives "In 1 hour and 30 minutes:", and 45 gives
                    // "In 45 minutes:".
                    long minutesTillNextEvent = millisUntilNextMeeting/1000/60;
                    
                    
                    if (minutesTillNextEvent >= 120) {
                        inXMinutesView.setText("In " + minutesTillNextEvent/60 + " hours and " + minutesTillNextEvent%60 + " minutes:");
                    } else if (minutesTillNextEvent >= 60 && minutesTillNextEvent < 120) {
                        inXMinutesView.setText("In " + minutesTillNextEvent/60 + " hour and " + minutesTillNextEvent%60 + " minutes:");
                    } else {
                        inXMinutesView.setText("In " + minutesTillNextEvent + " minutes:");
                    }
                }

                //---- Cut off text that won't fit
                //just a safety net to catch nulls
                if (nextEventTitle == null || nextEventTitle.isEmpty()) {
                    // A null or empty title shows "N/A".
                    nextEventTitle = "N/A";
                } else if (nextEventTitle.length() > 21) {
                    // Titles longer than 21 characters keep their first 18 plus "...", so the
                    // result is exactly 21 characters.
                    nextEventTitle = nextEventTitle.substring(0, 18) + "...";
                }
                
                //just a safety net to catch nulls
                if (nextEventLocation == null || nextEventLocation.isEmpty()) {
                    nextEventLocation = "N/A";
                } else if (nextEventLocation.length() > 12) {
                    // Locations longer than 12 characters keep their first 11 plus "...", giving
                    // 14 characters.
                    nextEventLocation = nextEventLocation.substring(0, 11) + "...";
                }

                
                //---- Appointment Title                	
                appointmentTitleView.setText(nextEventTitle);

                //---- Appointment Location
                appointmentLocationView.setText(nextEventLocation);
                
                //---- Appointment time
                if (start > 0) {
                    // java.text DateFormat.format accepts a Number as epoch millis, so the Long
                    // start is formatted in the device's time style.
                    appointmentTimeView.setText(tf.format(start));
                } else {
                    appointmentTimeView.setText("N/A");
                }
                
                
                // Closes the event cursor once its values have been copied out.
                mCursor.close();
            }
        } 

    }

    

    
/**
     * Set up and create the menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflates the options menu resource. Its item ids are handled in onOptionsItemSelected.
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.menu, menu);
        return true;
    }
     
    /**
     * main broadcast reciever that updates the view every time the time ticks,
     * which happens once per minute
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any TIME_TICK runs the full update(), so every minute also restarts the two-step
            // weather download while a location is saved, as well as the calendar query.
            if(intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                update();
            }
        }
    };
    
    /**
     * This makes the menu do stuff when a menu item is pressed
     * Meaning it performs actions regarding menu navigation
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	//Perform particular action based on which item is clicked
        switch (item.getItemId()) {
        // The alarm item opens the same AlarmClock screen as the alarm text and icon.
        case R.id.alarm:
        	Intent myIntent = new Intent(MorningReportActivity.this, AlarmClock.class);
			startActivity(myIntent);
            break;
            
        // The location item opens the same dialog as the location text and icon.
        case R.id.location:
            getLocationFromUser();
            break;
            
        }
        // Returns true for every id, unknown ones included, so no item is passed on for further
        // handling.
        return true;
    }
   
    
    
    
/**
 * Downloads and parses weather into the activity's static fields. It calls the outer activity's
 * getApplicationContext and updateWeatherUI, so it only works through an enclosing activity
 * instance such as wR.
 */
public class WeatherRetriever {
    
    /**************************************
      GETTERS  & SETTERS for condition and 
      * temperature
    *************************************/
    public String getCondition() {
        // Returns the shared static field. An empty string means no feed has been parsed yet.
        return condition;
    }

    public String getTemperature() {
        return temperature;
    }
    
    //Condition Code
    public int getConditionCode() {
        return conditionCode;
    }
    
    
    /**************************************
       GETTERS FOR CITY AND PROVINCE
      *************************************/

    /**
     * @return prettified location with town name and province
     */
    public String getPrettyLocation() {
        // Before the first successful parseWhoid, both parts are empty and this returns ", ".
        return town + ", " + province;
    }
    
    

    /**************************************
   GETTER AND SETTER FOR FAHRENTARDED "C" OR "F"
    *************************************/
    /**
     * set whether of not the temperature units should be fahrentarded or not
     * i.e. not fahrentarded -> celsius, fahrentarded -> fahrenheit
     */
    public void setFahrentarded(boolean fahren) {
        //set the preferences to that
        //initiate the preferences
            SharedPreferences settings = getApplicationContext().getSharedPreferences(LOCATIONFILE, MODE_PRIVATE);
            // commit writes the change to disk synchronously on the calling thread, here the UI
            // thread.
            SharedPreferences.Editor editor = settings.edit();
            
            //store the unit choice with key=fahrentarded
            editor.putBoolean("fahrentarded", fahren);
            // The boolean result of commit is ignored, and getFahrentarded rereads the file each
            // time.
            editor.commit();
    }

    /**
     * @return true if F false C 
     */
    public boolean getFahrentarded() {
        
        // Reads the preference on every call, with false (Celsius) when the key has never been
        // set.
        return 
        getApplicationContext().getSharedPreferences(LOCATIONFILE, MODE_PRIVATE).getBoolean("fahrentarded", false);

        
    }    
    
    
    
    /**************************************
    GETTERS & SETTERS FOR LOCATION CODE
     *************************************/
     /**
      * sets new location for locations with the intent of overwriting the 
      * entire location.
      */
    public void setLocation(String string) {
        // Replaces the cached location completely, with no merging with earlier entries.
        location = string;
        
        // Spaces become %20 before saving, so "San Jose" is stored as "San%20Jose". The text can
        // then go straight into the lookup URL.
        location = location.replaceAll(" ", "%20");
        
        //initiate the preferences
        SharedPreferences settings = getApplicationContext().getSharedPreferences(LOCATIONFILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        //set the new location with key=location
        editor.putString("location", location);
        // Saves the encoded form, so getLocation later returns it already encoded.
        editor.commit();

    }
    
    public String getLocation() {

        // Loads from preferences only when the static copy is empty. After that, the cached value
        // is used.
        if (location.equals("")) {
            //initiate the preferences;
            SharedPreferences settings = getApplicationContext().getSharedPreferences(LOCATIONFILE, MODE_PRIVATE);
            // Returns "" when nothing has been saved, which updateWeather reads as "ask the user".
            location = settings.getString("location", "");
        }
        
        //there's no space chars allowed so we'll replace with %20
        location = location.replaceAll(" ", "%20");
        
        // Running replaceAll again is harmless, because an already-encoded string has no spaces
        // left to replace.
        return location;
    }

    /**************************************
    downloads the whoid 
     *************************************/
    public void downloadWoeidXML() {
        
        // Checks the static field directly rather than getLocation(). updateWeather always calls
        // getLocation first, which fills the field from preferences.
        if (!location.equals("")) {
            // Saves the same value again and keeps the cache and the preference in step.
            setLocation(location); //makes sure location is right for download
            //getting the whoid from xml from yahoo and downloads it.
            //the reason it's done this way is so it will perform it on new thread. 
            //See below for parse. 
            try {
                    // Starts the place lookup on a background thread. The reply comes back in
                    // onPostExecute, which recognises it by "<places" and passes it to parseWhoid.
                    new DownloadFilesTask().execute(new URL("http://where.yahooapis.com/v1/places.q('"+location+"')?appid=[YOUR_YAHOO_APP_ID]"));
            } catch (MalformedURLException e) {
                    // A bad URL is only logged. No download runs, and the previous weather stays
                    // on screen.
                    System.out.println("Whoid download fail.");
                    System.out.print(e);
            }
        }
    }


    /**
     * parses whoid out of xml. And downloads the weather. It does 
     * it this way => async because downloading must be done on another thread. 
     * @param xmls
     */
    private void parseWhoid(String xmls) {
            // Captures the numeric id and the town name of the Town locality. Java's '.' does not
            // match newlines, so the greedy town group only extends to the last "</locality1>" on
            // the same line.
            Pattern woeid = Pattern.compile("type=\"Town\" woeid=\"(\\d+)\">(.+)</locality1>");
            
            Matcher matcher = woeid.matcher(xmls);
            
            // searches for pattern and if found sets Strings for whoid, town and province
            if(matcher.find()){
                    // Group 1 contains only digits, so it can go straight into the feed URL.
                    whoid = matcher.group(1);
                    town = matcher.group(2);

                    //finds the location province for display purposes
                    Pattern provstatePat = Pattern.compile("<admin1.*\">(.+)</admin1>");
                    Matcher locationMatch = provstatePat.matcher(xmls);
                    if (locationMatch.find()) {
                            province = locationMatch.group(1);
                    } else {
                        System.out.println("Location Match: fail.");
                    }
                    
                    // Chains the second download only after an id is found. If the lookup fails to
                    // match, the weather feed is not requested.
                    downloadWeather();
                    
            } else {
                    // No id was found. whoid keeps its previous value, and nothing is redrawn.
                    System.out.println("Woeid Match: fail.");
            }
    }
    

    /**************************************
    downloads rss 
     *************************************/
    
    public void downloadWeather() {
            // Without an id there is nothing to request, so the call is silently ignored.
            if (!whoid.equals("")){
                    try {
                            // u=c asks for Celsius, which is why the display converts only when
                            // Fahrenheit is chosen. The reply is recognised by "rss" in
                            // onPostExecute.
                            new DownloadFilesTask().execute(new URL("http://weather.yahooapis.com/forecastrss?w=" + whoid + "&u=c"));
                    } catch (MalformedURLException e) {
                            System.out.println("Download fail.");
                            System.out.print(e);
                    }
            }

    }

    /**************************************
    Parsing RSS 
     *************************************/

   /**
    * This updates the data in the object of class weatherRetriever for the purposes of 
    * pull from other classes and local methods. 
     * @param rss
     */
    private void parseWeatherRSS(String rss) {
            // Expects text, code and temp attributes in that order, with optional whitespace
            // between them. The temperature group allows a leading minus, for example temp="-12".
            Pattern regex = Pattern.compile("text=\"(.+)\"\\s*code=\"(\\d+)\"\\s*temp=\"(-?\\d+)\"");
            Matcher matcher = regex.matcher(rss);
            
            // searches for pattern and if found sets Strings for condition and temperature
            
            if(matcher.find()){
                    // condition, conditionCode and temperature are replaced together, so the
                    // display never mixes old and new values for these three.
                    condition = matcher.group(1);
                    conditionCode = Integer.parseInt(matcher.group(2));
                    temperature = matcher.group(3);
                    
                    //finds the sunrise and sunset times
                    //<yweather:astronomy sunrise="7:39 am" sunset="6:02 pm"/>
                    Pattern sunriseset = Pattern.compile("astronomy\\s*sunrise=\"(.+)\"\\s*sunset=\"(.+?)\"");
                    Matcher sunMatcher = sunriseset.matcher(rss);
                    if (sunMatcher.find()) {
                            sunrise = sunMatcher.group(1);
                            sunset = sunMatcher.group(2);
                    } else {
                        // When no astronomy match is found, sunrise and sunset keep their earlier
                        // values.
                        System.out.println("Sun Match: fail.");
                }    
                    
                    Pattern locationpattern = Pattern.compile("astronomy\\s*sunrise=\"(.+)\"\\s*sunset=\"(.+?)\"");
                    Matcher locationmatcher = locationpattern.matcher(rss);
                    if (sunMatcher.find()) {
                            sunrise = locationmatcher.group(1);
                            sunset = locationmatcher.group(2);
                    }

                    
                    //update the UI now that the info is updated.
                    updateWeatherUI();

                    
            }
    }
    
    /**************************************
     * Download data in new thread
      *************************************/
    /**
     * Downloads the given URL on a background thread so that the
     * downloading doesn't hold the UI up.
     * doInBackground does the download,
     * onPostExecute is called after it's done downloading and hands
     * the result to the matching parser.
     */
    public class DownloadFilesTask extends AsyncTask<URL, Void, String> {
        /**
         * Both downloads use this task class. The result is routed by its content, not by which
         * URL was requested.
         */
        @Override
        /*
         * Takes incoming URL calls the download method and returns the downloaded string 
         */
        protected String doInBackground(URL... urls) {
            // Downloads only the first URL given and returns whatever Downloader.downloadFile
            // produces, which may be null.
            return Downloader.downloadFile(urls[0]);
        }
        @Override
        /*
         * Once the file has been downloaded this method handles the raw data that has been downloaded
         */
        protected void onPostExecute(String result) {
                
            // A null result means there's nothing to handle
            if (result != null) { 
                
                //if the data is too short the download failed or the location wasn't found.
                if (result.length() < 62) {
                    // Replies under 62 characters show this long toast. Because the checks below
                    // read up to index 62, this guard also keeps those substring calls in range.
                    Toast toast = Toast.makeText(getApplicationContext(), "The weather update failed. You probably have a problem with your internet connection, otherwise Yahoo! weather can't find the location you entered. Try being more specific.", Toast.LENGTH_LONG);
                    toast.show();
                    
                //otherwise if its for getting the location parse the whoid from the xml
                } else if (result.substring(38,45).equals("<places")){

                    //It's for figuring out the whoid so it parses it.
                    parseWhoid(result);

                //otherwise check whether it's the weather rss
                } else if (result.substring(59,62).equals("rss")) {
                    //parses the weather and updates the UI
                    parseWeatherRSS(result);
                }
            }
        }
    }
    
}

}
