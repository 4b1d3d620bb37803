/*
 * Screen that records a GPS position for one doctor, whose code arrives in the "V_Doc" intent
 * extra. On create it shows the doctor's stored name and coordinates and registers a GPS listener.
 * The latest fix is kept in static fields that the static listener and the helper methods share.
 * Each update redraws the fix text and shows Save only when the fix is at most 180 seconds old;
 * the address button reverse-geocodes the fix and also reveals Save once an address is found.
 * Saving writes the coordinates to the local database, then sends them with the address to the
 * server, and the screen closes whatever the reply.
 */
package com.dornetia.DoctorLocation.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dornetia.DoctorLocation.Class.DataTable;
import com.dornetia.DoctorLocation.Class.MyApplication;
import com.dornetia.DoctorLocation.Class.Service;
import com.dornetia.DoctorLocation.Database.DoctorDB;
import com.dornetia.DoctorLocation.R;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class location_doctorLocation extends Activity {
	/**
	 * Static so that MyLocationListener, a static class, and the static helpers can reach the
	 * views; each onCreate rebinds them.
	 */
	static TextView tvLoc, tvAddr,tvDoctor;
	/**
	 * Last reverse-geocoded address, which UpdateDoctor sends as GoogleAddress.
	 */
	static String V_GAddress = "";
	static Button btnGetAddr, btnSave;
	static Location loc;
	static LocationManager manager;
	static StringBuilder SB;
	static String provider;
	static MyLocationListener listener;
	String V_Doc;
	DataTable Doctor;
	/**
	 * Set to true by getAddr1 or getAddr when a geocoder result was used.
	 */
	static boolean located;
	static boolean saved;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);

		Bundle extras = getIntent().getExtras();
		// Doctor code used for the local lookup, the local update and the server request.
		V_Doc = extras.getString("V_Doc");
		Initialize_Views();

		getDoctor();
	}

	private void Initialize_Views() {
		// The address and located are static, so each doctor starts without the last one's.
		V_GAddress = "";
		located = false;
		tvLoc = (TextView) findViewById(R.id.tvLoc);
		tvAddr = (TextView) findViewById(R.id.tvAddr);
		
		tvDoctor = (TextView) findViewById(R.id.tvDoctor);

		btnGetAddr = (Button) findViewById(R.id.btnGetAddr);
		btnGetAddr.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Geocoding runs on the UI thread here, and located is checked right after it, so
				// Save appears if this lookup or an earlier one on this screen found an address.
				getAddr1(MyApplication.getAppContext());
				if (located)
					btnSave.setVisibility(View.VISIBLE);
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new SaveLocation().execute();
			}
		});
		// Save stays hidden until locationString shows a usable fix or getAddr1 finds an address.
		btnSave.setVisibility(View.INVISIBLE);

		// location manager for GPS updates
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		Refresh();
	}

	public class SaveLocation extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;
		protected Context applicationContext;
		/**
		 * Created together with the task; onPostExecute uses it to reset the saved doctor.
		 */
		DoctorDB DB=new DoctorDB(getApplicationContext());
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(location_doctorLocation.this, "Please wait...", "Saving...", true);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
		 // The reply goes into a field while the method returns null, so onPostExecute reads
		 // response, not msg.
		 response = UpdateDoctor();
			
			return null;
		}
		String response="";
		
		@Override
		protected void onPostExecute(String msg) {
			
			// Only the exact reply "true" resets the doctor, as home_Home does after a successful
			// send; any other reply or error message keeps the local coordinates written by
			// UpdateDoctor and still closes the screen.
			if (response.equals("true")){
			
				saved = true;
				DB.ResetDoctor(V_Doc);
				finish();
				Toast.makeText(getApplicationContext(), "Doctor Located and updated", Toast.LENGTH_SHORT).show();
				
			}
			else {
				
				saved = false;
				
				finish();
				Toast.makeText(getApplicationContext(), " Doctor Located ", Toast.LENGTH_SHORT).show();
				
			}
			
			dialog.dismiss();
			
			super.onPostExecute(msg);
		}
		
		
	}

	/**
	 * The local write comes first, so the coordinates are stored locally even if the server call
	 * throws; on an exception its message is returned in place of a reply.
	 */
	private String UpdateDoctor() {

		try {
			
			DoctorDB DB=new DoctorDB(getApplicationContext());
			DB.UpdateDoctorloc(V_Doc, Double.toString(loc.getLatitude()), Double.toString(loc
					.getLongitude()));
			
			String strResult = "";
			Service.WIP = GetWorkingIP();
			strResult=Service.ServerAccess("UpdDoctorLoc", "DoctorCode" , V_Doc , "lat" , Double.toString(loc.getLatitude()) , "lng" , Double.toString(loc
					.getLongitude()) , "GoogleAddress" ,V_GAddress );
			
			UpdateWorkingIP(Service.WIP);
			
			return strResult;

		} catch (Exception e) {
			saved = false;
			

			return e.getMessage();

		}
	}

	@Override
	protected void onDestroy() {
		// Refresh registered in onCreate, so GPS updates stop here.
		manager.removeUpdates(listener);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Starts home_Home explicitly, because home_Home calls finish() when it opens the
		// selection screens.
		startActivity(new Intent(getApplicationContext(), home_Home.class));
		finish();
		super.onBackPressed();
	}

	private String GetWorkingIP() {
		SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String strWIP = preferences.getString("WIP" , "");
		return strWIP;
	}
	
	private void UpdateWorkingIP(String WIP) {

		SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		preferences.edit().putString("WIP", WIP).commit();

	}

	private void getDoctor() {

		DoctorDB DB = new DoctorDB(getApplicationContext());
		Doctor = new DataTable(DB.getDoctor(V_Doc));
		// Uses row 0 only, looking up each field by column name.
		tvDoctor.setText(" Doctor : " + V_Doc + "-" + Doctor.GetField("DoctorName")[0]
				+ "\n Lat : " +Doctor.GetField("Lat")[0]+ "\t Lng : "+Doctor.GetField("Lng")[0]);

	}

	public static class MyLocationListener implements LocationListener {

		/**
		 * Ignores the passed location and rereads the last known GPS fix, then redraws the fix
		 * text from the static fields.
		 */
		public void onLocationChanged(Location location) {
			loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			locationString();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}

	private static void Refresh() {
		try {
			// Asks for GPS updates at most every 1000 ms and after 1 m of movement; the listener
			// is kept in a static field so that onDestroy can remove it.
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1,
					listener = new MyLocationListener());
			// Seeds loc with the last known fix, so a fix may exist before the first callback
			// arrives.
			loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			
		} catch (Exception ex) {
			// An error from the registration is shown in the fix text instead of ending the
			// screen.
			tvLoc.setText(ex.getMessage());

		}
		}

	/**
	 * Age in whole seconds, computed as (now + 17000 ms − fix time) / 1000; for example, a fix 164
	 * s old gives 181 and counts as old. With no fix, the exception path returns 9999999, which is
	 * above every threshold used here.
	 */
	private static long locationAge() {
		try {
			long l = 0, all;

			l = loc.getTime();
			all = (new Date().getTime() + 17000) - l;

			return all / 1000;

		} catch (Exception ex) {

			return 9999999;
		}

	}

	private  static void locationString() {
		// No fix is shown while GPS is disabled, even if loc holds an older one.
		if (loc != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		
			tvLoc.setText("last location : " + "\n" + "lat = "
					+ loc.getLatitude() + ", lng = " + loc.getLongitude());

			String strPrefix = "";

			// Over 180 hides Save, exactly 0 marks the fix as new, and anything in between shows
			// Save with no prefix.
			if (locationAge() > 180) {
				tvAddr.setTextColor(Color.RED);
				btnSave.setVisibility(View.INVISIBLE);

				strPrefix = "Old ";
			} else if (locationAge() == 0) {
				tvAddr.setTextColor(Color.GREEN);
				btnSave.setVisibility(View.VISIBLE);

				strPrefix = "New ";
			} else {
				tvAddr.setTextColor(Color.BLACK);
				btnSave.setVisibility(View.VISIBLE);

				strPrefix = "";
			}
			
			// locationAge is computed again here, so the seconds shown can differ from the value
			// that chose the colour.
			tvAddr.setText(strPrefix
					+ "Location , Accuracy : " + loc.getAccuracy() + "m\n" + locationAge()
					+ " Seconds Ago");

		} else {
			tvAddr.setText("can't get Location ");
			btnSave.setVisibility(View.INVISIBLE);
		}
		
	}

	private void getAddr1(Context context) {

		if (loc != null) {
			double longitude = loc.getLongitude();
			double latitude = loc.getLatitude();
			// Geocoder results are requested in Arabic.
			Locale aLocale = new Locale("ar");

			Geocoder geocoder = new Geocoder(this, aLocale);
			try {
				List<Address> addresses = geocoder.getFromLocation(
						latitude, longitude, 1);
				StringBuilder builder = new StringBuilder();
				if (addresses.size() > 0) {
					Address address = addresses.get(0);
					builder.append(address.getAddressLine(0));
					builder.append(",");
					builder.append(address.getCountryName());
					located = true;
				}
				// Assigned even when no result came back, in which case V_GAddress becomes empty
				// and located keeps its earlier value.
				V_GAddress = builder.toString();
				tvAddr.setText(V_GAddress);
			} catch (IOException e) {
				tvAddr.setText(e.getMessage());
			}
		}
	}

	/**
	 * Static variant that uses the default locale and returns the address text or an error string
	 * instead of updating the views.
	 */
	private static String getAddr(Context context) {
		if (loc != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		
			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			StringBuilder builder = new StringBuilder("");
			try {
				List<Address> address = geocoder.getFromLocation(
						loc.getLatitude(), loc.getLongitude(), 1);
			
				if (address != null) {
					Address a = address.get(0);

					// Appends address lines from index 0 up to but not including
					// getMaxAddressLineIndex, each followed by a comma.
					for (int i = 0; i < a.getMaxAddressLineIndex(); i++)
					{builder.append(a.getAddressLine(i));
					builder.append(",");
					}
					located = true;
					V_GAddress = builder.toString();
					
					
					return V_GAddress;
				}
				
				
				
				
			} catch (IOException e) {
				located = false;
				return e.getMessage();
			}
			return SB.toString();
		
		}
		else{
			located = false;
		return " Error ";
		}

	}

	/**
	 * Runs getAddr1 off the UI thread, then redraws the fix text on the UI thread in
	 * onPostExecute.
	 */
	public class GeoTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;
		protected Context applicationContext;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(location_doctorLocation.this, "Please wait...", "Getting Location...", true);
		}

		@Override
		protected String doInBackground(Void... params) {
			getAddr1(MyApplication.getAppContext());

			return null;
		}

		@Override
		protected void onPostExecute(String msg) {
			locationString();
			
			dialog.dismiss();
			
			super.onPostExecute(msg);
		}
	}
}
