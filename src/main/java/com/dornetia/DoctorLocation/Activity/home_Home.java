/*
 * Home screen that shows which actions are open, based on stored preferences and the local
 * database, and runs two background jobs against the server. A full sync downloads areas and
 * doctors for Global_Variables.UserNo, rebuilds the local tables and stores "Sync" = "1" in
 * "MyPrefsFile". Until that flag is stored, the set and update location buttons stay hidden. On
 * each onStart the screen counts doctors whose locations were changed locally, and the send button
 * pushes those doctors one by one, resetting each one the server accepts. Sync is refused while
 * any such doctor is pending, and the working server address "WIP" is loaded into Service.WIP
 * before each server call and saved back after a success.
 */
package com.dornetia.DoctorLocation.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.androidquery.service.MarketService;
import com.dornetia.DoctorLocation.Class.ConnectionDetector;
import com.dornetia.DoctorLocation.Class.DataTable;
import com.dornetia.DoctorLocation.Class.Global_Variables;
import com.dornetia.DoctorLocation.Class.Service;
import com.dornetia.DoctorLocation.Database.DoctorDB;
import com.dornetia.DoctorLocation.R;

public class home_Home  extends Activity implements View.OnClickListener {

	Button btnSetLoc, btnUpdLoc, btnSendUpdated, btnSync;
	int SyncStatus;
	boolean SyncDone=false;

	/**
	 * Rows from DB.getUpdatedDoctors, refilled by GetUpdatedDoctor; SendUpdatedTask reads their
	 * DoctorCode, Lat and Lng columns by row index.
	 */
	DataTable updatedDoctors;
	/**
	 * Row count of updatedDoctors; it is both the bound of the send loop and the gate on btnSync.
	 */
	int updatedCount ;
	/**
	 * Decompressed server reply from the last SyncFunction run, which SyncTask.onPostExecute
	 * compares with "error".
	 */
	String ALL;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.home);
	}

 

	@Override
	protected void onStart() {
		// Views are rebound in onStart, not onCreate, so coming back to this screen recomputes the
		// sync state and the pending count.
		Initialize_Views();
		
		MarketService ms=new MarketService(this);
		// Runs AQuery's market version check at MINOR level each time the screen starts.
		ms.level(MarketService.MINOR).checkVersion();
		super.onStart();
	}


	private void Initialize_Views() {
		
		btnSetLoc =(Button) findViewById(R.id.btnSetLoc);
		btnUpdLoc =(Button) findViewById(R.id.btnUpdLoc);
		btnSendUpdated =(Button) findViewById(R.id.btnSendUpdated);
		btnSync =(Button) findViewById(R.id.btnSync);
		
		btnSetLoc.setOnClickListener(this);
		btnUpdLoc.setOnClickListener(this);
		btnSendUpdated.setOnClickListener(this);
		btnSync.setOnClickListener(this);
		
		btnSendUpdated.setVisibility(View.INVISIBLE);
		
		// Location buttons appear only after a completed sync has stored "Sync" = "1"; a missing
		// key reads as "" and keeps them hidden.
		if (!GetSyncStatus())
		{
			btnSetLoc.setVisibility(View.INVISIBLE);
			btnUpdLoc.setVisibility(View.INVISIBLE);
		}
		else
		{
			btnSetLoc.setVisibility(View.VISIBLE);
			btnUpdLoc.setVisibility(View.VISIBLE);
			
		}
		// Also refills updatedDoctors, which SendUpdatedTask iterates.
		updatedCount=GetUpdatedDoctor();
		
		if (updatedCount>0)
		{
			btnSendUpdated.setVisibility(View.VISIBLE);
			btnSendUpdated.setText("  "+updatedCount);
		}
		else
		{
			btnSendUpdated.setVisibility(View.INVISIBLE);
			btnSendUpdated.setText("");
		}
		
		
		
		
	}

	@Override
	public void onClick(View v) {
		boolean isInternetPresent;
		// CHECK FOR INTERNET CONNECTIVITY
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		switch (v.getId()) {
		case R.id.btnSync:

			// Any pending local change blocks sync; for example, with updatedCount 2 only the
			// warning shows until those two doctors are sent.
			if (updatedCount==0)
			{
			if (isInternetPresent) {
				new SyncTask().execute();
			} else {

				Toast.makeText(getBaseContext(), " No Connection !",
						Toast.LENGTH_SHORT).show();
			}
			}else
			{
				Toast.makeText(getBaseContext(), " Sync updated doctors first",
						Toast.LENGTH_SHORT).show();	
			}

			break;
			
		case R.id.btnSetLoc:
			// finish() runs first, so this screen is not left on the back stack beneath the
			// selection screen.
			finish();
			startActivity(new Intent(getBaseContext(), select_SetDoctorLoc.class));

			break;

			

		case R.id.btnUpdLoc:
			finish();
			startActivity(new Intent(getBaseContext(), select_UpdDoctorLoc.class));
			break;
			
		case R.id.btnSendUpdated:
			// Runs without the connectivity check used for sync; rows the server does not accept
			// are not reset and are counted again on the next onStart.
			new SendUpdatedTask().execute();
			break;
			
		}

	}

	/**
	 * Reads the flag written by UpdateSyncStatus; only the exact string "1" counts as synced.
	 */
	private boolean GetSyncStatus() {
		boolean res = true;


		SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String strSync = preferences.getString("Sync", "");

		if (strSync.equals("1"))
			res = true;
		else
			res = false;

		return res;

	}

	/**
	 * Server address kept between calls under "WIP"; it is an empty string when nothing was ever
	 * stored.
	 */
	private String GetWorkingIP() {
		SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String strWIP = preferences.getString("WIP" , "");
		return strWIP;
	}
	
	private void UpdateWorkingIP(String WIP) {

		SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		preferences.edit().putString("WIP", WIP).commit();

	}
	
	/**
	 * Stores the flag as the string "1" or "0" so that GetSyncStatus can compare it; commit writes
	 * synchronously.
	 */
	private void UpdateSyncStatus(boolean b) {

		SharedPreferences preferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);

		if (b)
			preferences.edit().putString("Sync", "1").commit();
		else
			preferences.edit().putString("Sync", "0").commit();

	}



	private class SendUpdatedTask extends AsyncTask<Void, Void, Void> {
		int count=0;
		DoctorDB DB=new DoctorDB(getApplicationContext());	
		private ProgressDialog progress = null;
		@Override
		protected Void doInBackground(Void... arg0) {
			
			// The bound comes from the last Initialize_Views, so updatedDoctors must have been
			// filled by GetUpdatedDoctor before this task starts.
			for (int i=0; i<updatedCount ; i++)
			{
				String DoctorCode = updatedDoctors.GetField("DoctorCode")[i];
				String Lat = updatedDoctors.GetField("Lat")[i];
				String Lng = updatedDoctors.GetField("Lng")[i];
				
				// Each doctor is sent separately, so a failure skips only that doctor, and count
				// ends as the number accepted.
				if (sendDoctor(DoctorCode, Lat,Lng))
				{
					DB.ResetDoctor(DoctorCode);
					count++;
				}
			}
			

			return null;
		}
	

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(home_Home.this, null,
					"Sending Updated Doctors  ...");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			
			
				
				Toast.makeText(getBaseContext(), count + " Doctor Updated", Toast.LENGTH_SHORT).show();
				
				// Rereads the database, so the send button shows only the doctors not yet reset,
				// or hides when none are left.
				Initialize_Views();
			
			progress.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
	



	private int GetUpdatedDoctor() {
		int count=0;
		DoctorDB DB=new DoctorDB(getApplicationContext());	
		updatedDoctors = new DataTable(DB.getUpdatedDoctors());
		count=updatedDoctors.GetRowCount();
		
		return count;
	}
	
    /**
     * Posts one doctor's coordinates with an empty GoogleAddress; only the exact reply "true"
     * counts as success, and only then is Service.WIP saved back to preferences.
     */
    private boolean sendDoctor(String DoctorCode , String lat, String lng) {
		
		
    	Service.WIP = GetWorkingIP();
    	String strSync = Service.ServerAccess("UpdDoctorLoc", "DoctorCode" , DoctorCode , "lat" , lat , "lng" , lng, "GoogleAddress", "");
		if (strSync.equals("true")) {
			UpdateWorkingIP(Service.WIP);
			return true;
			
		}else
			return false;
	
    }

	private class SyncTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress = null;

		@Override
		protected Void doInBackground(Void... arg0) {
			
			SyncFunction();

			return null;
		}

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(home_Home.this, null,
					"Synchronizing Data ...");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Needs both the stored flag and a reply other than "error"; an "error" reply fails
			// even when an earlier sync left the flag set.
			if (GetSyncStatus() && !ALL.equals("error")) {
				Toast.makeText(getBaseContext(), "succeeded",
						Toast.LENGTH_SHORT).show();
				Initialize_Views();

			} else {
				Toast.makeText(getBaseContext(), "Failed",
						Toast.LENGTH_SHORT).show();
			}
			progress.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
	
	private void SyncFunction() {
		try{
		Service.WIP=GetWorkingIP();
		
		DoctorDB DB = new DoctorDB(getBaseContext());

		// The request carries the user number as SuperCode, and the reply is decompressed before
		// it is parsed.
		ALL = Service.ServerAccess("SyncSuperDoctors1", "SuperCode" , Global_Variables.UserNo);
		ALL = Service.decompress(ALL);
		if (!ALL.equals("error")) {
			// The reply is split into areas, then "#", then doctors; each part is parsed by
			// DataTable and given the column headers that DoctorDB defines.
			String[] all = ALL.split("#");
			String strAreas = all[0];
			String strDoctors = all[1];
			DataTable areas = new DataTable(strAreas);
			areas.SetHeader(DoctorDB.AreaHeader);
			DataTable doctors = new DataTable(strDoctors);
			doctors.SetHeader(DoctorDB.DoctorHeader);

			// Local tables are rebuilt only when both parts have rows, so an empty list leaves the
			// old data and the flag unchanged.
			if (doctors.GetRowCount() > 0 && areas.GetRowCount() > 0) {
				// DB.Upgrade runs before any insert, and areas are inserted ahead of doctors.
				DB.Upgrade();
				for (int i = 0; i < areas.GetRowCount(); i++) {
					DB.InsertRow("Area", areas.ToContentValues(i));
				}

				for (int i = 0; i < doctors.GetRowCount(); i++) {
					DB.InsertRow("Doctor", doctors.ToContentValues(i));
				}
				
				// Address and flag are stored only after every row is inserted; an exception part
				// way through goes to the catch, which stores "0".
				UpdateWorkingIP(Service.WIP);
				UpdateSyncStatus(true);
				
			}
		}}catch(Exception x){
			
			UpdateSyncStatus(false);
			// runs on the background thread, so the toast is posted to the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getBaseContext(), "Sync Failed",
							Toast.LENGTH_SHORT).show();
				}
			});

		}
	}


}
