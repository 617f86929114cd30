package com.brivivia.androidalarmfree.retreivers;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

//this class retrieves information about upcoming appointments
//including the time until the next appointment and the appointment name.

public class AppointmentRetriever {
	
	private Cursor mCursor = null;
	
	private static final String[] COLS = {"title","dtstart","eventLocation"};
	
	private static String timeUntilNextAppointment = "";  //string that we will store the time until the next appointment in.
	
	private static String nextAppointmentTitle = "";  //string that stores the title of the next appointment.
	
	private static String nextAppointmentLocation = "";  //the location of the next appointment.
	
	private static String nextAppointmentTime = "";   //the time of the next appointment.
	
	private static DateFormat dateFormatter = new SimpleDateFormat("hh:mm a"); 
	
	public static String getTimeUntilAppointment(){
		return timeUntilNextAppointment;
	}
	
	public static String getNextAppointmentTitle(){
		return nextAppointmentTitle;
	}
	
	public static String getNextAppointmentLocation(){
		return nextAppointmentLocation;
	}
	
	public static String getNextAppointmentTime(){
		return nextAppointmentTime;
	}
	
	@SuppressWarnings("deprecation")
	private void updateAppointment(Context context){
		
		//grab the content resolver and query it for the calander where we get the DTSTART
		mCursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, COLS, null, null, null);

		//Set it to go to the first event.
		mCursor.moveToFirst();
		
		GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
		
		// Set from the first row; with no rows, the catch below clears what is stored and returns.
		Long nextAppointmentStart = 0L;
		String nextAppointmentName;
		String nextAppointmentLocation;
		
		
		
		try{
		// Column indexes follow COLS: 0 is title, 1 is dtstart, 2 is eventLocation.
		nextAppointmentStart = mCursor.getLong(1);
		nextAppointmentName = mCursor.getString(0);
		nextAppointmentLocation = mCursor.getString(2);
		
		while(mCursor.moveToNext()){
			// Only events after now replace the pick: any of them replaces a pick that is not after
			// now, and otherwise only an earlier one does.
			if(cal.getTimeInMillis() < mCursor.getLong(1) && (mCursor.getLong(1) < nextAppointmentStart || nextAppointmentStart <= cal.getTimeInMillis())){
				nextAppointmentStart = mCursor.getLong(1);
				nextAppointmentName = mCursor.getString(0);
				nextAppointmentLocation = mCursor.getString(2);
				System.out.println(nextAppointmentName + " (" + nextAppointmentStart + ") is after ");
			}
		}
		nextAppointmentTitle = nextAppointmentName;
		AppointmentRetriever.nextAppointmentLocation = nextAppointmentLocation;
		
		} catch(Exception e){
			// An empty calendar has no first row: no appointment is stored.
			timeUntilNextAppointment = nextAppointmentTitle = AppointmentRetriever.nextAppointmentLocation = nextAppointmentTime = "";
			return;
		} finally {
			mCursor.close();
		}
		
		GregorianCalendar calStart = (GregorianCalendar) GregorianCalendar.getInstance();
		calStart.setTimeInMillis(nextAppointmentStart);
		
		// Milliseconds until the chosen start; for example 5,400,000 ms is 90 minutes.
		long timeDifference = calStart.getTimeInMillis() - cal.getTimeInMillis();
		
		//now get the time in minutes.
		long timeInMinutes = timeDifference / 1000 / 60;
		timeUntilNextAppointment = Long.toString(timeInMinutes);
		nextAppointmentTime = dateFormatter.format(calStart.getTime());
		
	}

}
