/*
 * Signs a user in by comparing the typed password, upper-cased, with a value fetched from a remote
 * service for the typed user number, and falls back to the pair saved in the SharedPreferences
 * file "MyPrefsFile" when no remote value comes back. onCreate asks for location and storage
 * permissions and wires the button, onStart prefills any saved pair, and a click starts the Login
 * AsyncTask, which fetches in the background and decides in onPostExecute. The activity fields
 * carry input, saved and server values between the UI thread and the task. On success it sets
 * Global_Variables.UserNo, opens home_Home with the user number and finishes.
 */
package com.dornetia.DoctorLocation.Activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dornetia.DoctorLocation.Class.ConnectionDetector;
import com.dornetia.DoctorLocation.Class.Global_Variables;
import com.dornetia.DoctorLocation.Class.Service;
import com.dornetia.DoctorLocation.R;

import java.util.Locale;

public class login_Login extends Activity {

	/**
	 * UserNo and Pass hold the last submitted input, PrefUser and PrefPass the saved pair read in
	 * onStart, and ServerPass is written by the background task and read in onPostExecute.
	 */
	String UserNo, Pass, ServerPass = null, PrefUser, PrefPass;
	EditText etUserNo, etPass;
	Button btnLogin;
	CheckBox cbRemember;

	/**
	 * Lets onRequestPermissionsResult recognise the answer to the request made in
	 * requestPermission.
	 */
	private static final int PERMISSION_REQUEST_CODE = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Views are set up whether or not the request is made, so the screen works while the
		// permission dialog is pending.
		if (!checkPermission())
		{
			requestPermission();
		}
		// This must run here, before onStart, because onStart writes into etUserNo, etPass and
		// cbRemember.
		InitializeViews();
	}

	private boolean checkPermission() {
		// Returns true only when the camera permission is granted.
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		return result == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onStart() {

		// Missing keys come back as "", so PrefUser and PrefPass are never null afterwards, which
		// the Login task relies on when it calls equals on them.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		PrefUser = settings.getString("UserNo", "");
		PrefPass = settings.getString("Password", "");

		// Both values must be non-empty to prefill; the checkbox is ticked to show the pair was
		// remembered.
		if (!PrefUser.equals("") && !PrefPass.equals("")) {

			etUserNo.setText(PrefUser);
			etPass.setText(PrefPass);
			cbRemember.setChecked(true);
		} else
			Toast.makeText(getBaseContext(), "No User No and Password saved", Toast.LENGTH_SHORT).show();

		super.onStart();
	}

	private void requestPermission() {
		// All three permissions go in one request, so a single callback carrying
		// PERMISSION_REQUEST_CODE answers them.
		ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION , WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				// Only grantResults[0], the fine-location answer, decides; an empty array, as when
				// the request is cancelled, counts as denied.
				boolean locationAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

				if (locationAccepted )
					Toast.makeText(getApplicationContext(), "Permission Granted",  Toast.LENGTH_SHORT).show();
				else {

					Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();

					// On API 23 and later, while the camera permission is still not granted, a
					// dialog is shown whose OK repeats the request.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							showMessageOKCancel("You need to allow access permissions",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
												requestPermission();
											}
										}
									});
						}
					}
				}
				break;
		}
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		// OK runs the caller's listener; Cancel has no listener and only dismisses the dialog.
		new AlertDialog.Builder(login_Login.this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	private void InitializeViews() {
		etUserNo = (EditText) findViewById(R.id.etUserNo);
		etPass = (EditText) findViewById(R.id.etPass);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		cbRemember = (CheckBox) findViewById(R.id.cbRemember);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				UserNo = etUserNo.getText().toString();
				// Locale.US keeps upper-casing independent of the device language; the server
				// value is upper-cased the same way, so "abc1" typed matches "ABC1" returned.
				Pass = etPass.getText().toString().toUpperCase(Locale.US);

				// An empty field stops here and no task is started.
				if (UserNo.equals("") || Pass.equals("")) {
					Toast.makeText(getBaseContext(),
							"Please Enter the User No and Password!!",
							Toast.LENGTH_SHORT).show();
				} else {
					new Login().execute();
				}

			}
		});
	}

	/**
	 * Returns the service reply for UserNo, or "" when there is no connection, the call throws, or
	 * the reply is "error", so callers treat "" as no server answer.
	 */
	private String getPass(String UserNo) {
		String str="";

		ConnectionDetector con = new ConnectionDetector(getApplicationContext());

		Boolean isConnected = con.isConnectingToInternet();

		if (isConnected) {
			try {
				str = Service.ServerAccess("GetPass", "MyUser", UserNo);
			} catch (Exception ex) {
				str="";
			}
		}

		if (str.equals("error"))
			str = "";

		return str;
	}

	/**
	 * True only when the saved Sync flag is "1" and the saved pair equals the given pair.
	 */
	private boolean GetSyncStatus(String UserNo, String Pass) {

		Boolean SyncDone = false;

		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		String PrefUser = settings.getString("UserNo", "");
		String PrefPass = settings.getString("Password", "");
		String Sync = settings.getString("Sync", "");

		if (Sync.equals("1") && PrefUser.equals(UserNo)
				&& PrefPass.equals(Pass))
			SyncDone = true;

		return SyncDone;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs the lookup off the UI thread; the progress dialog from onPreExecute is dismissed on
	 * every branch of onPostExecute.
	 */
	private class Login extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress = null;

		protected void onPreExecute() {
			progress = ProgressDialog.show(login_Login.this, null,
					"Please wait ...");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// When the input matches the saved pair, the server is asked only if
			// hasActiveInternetConnection reports true, otherwise ServerPass is "" and the offline
			// path is taken; any other pair always goes to getPass.
			if (PrefUser.equals(UserNo) && PrefPass.equals(Pass)) {

				ConnectionDetector con = new ConnectionDetector(getApplicationContext());

				Boolean isInternetPresent = con
						.hasActiveInternetConnection();

				// check for Internet status
				if (isInternetPresent) {
					ServerPass = getPass(UserNo);
					ServerPass = ServerPass.toUpperCase(Locale.US);
				} else
					ServerPass = "";

			} else {
				ServerPass = getPass(UserNo);
				ServerPass = ServerPass.toUpperCase(Locale.US);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// No server answer: login succeeds only against the saved pair, e.g. saved "12"/"PW",
			// offline, typing 12 and pw gives Pass "PW", which matches.
			if ("".equals(ServerPass) || ServerPass == null) {
				if (PrefUser.equals(UserNo) && PrefPass.equals(Pass)) {
					Global_Variables.UserNo=UserNo;
					Toast.makeText(getBaseContext(), "Login Successfull",
							Toast.LENGTH_SHORT).show();
					Intent main = new Intent(getApplicationContext(),
							home_Home.class);
					main.putExtra("UserNo", UserNo);
					startActivity(main);
					progress.dismiss();
					finish();
				} else {
					Toast.makeText(getBaseContext(), "Authentication Falied",
							Toast.LENGTH_SHORT).show();
					progress.dismiss();
				}
			} else {
				// The server answered, so only the upper-cased server value is accepted.
				if (Pass.equals(ServerPass)) {

					// Saves the pair with Sync "0" only when Remember is ticked and the pair is
					// not already stored with Sync "1", so an already synced record keeps its
					// flag.
					if ((cbRemember.isChecked()) && !GetSyncStatus(UserNo, Pass)) {
						SharedPreferences settings = getSharedPreferences(
								"MyPrefsFile", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("UserNo", UserNo);
						editor.putString("Password", Pass);
						editor.putString("Sync", "0");

						// Commit the edits!
						editor.commit();
					}

					Global_Variables.UserNo=UserNo;
					Toast.makeText(getBaseContext(), "Login Successfull",
							Toast.LENGTH_SHORT).show();
					Intent main = new Intent(getApplicationContext(),
							home_Home.class);
					main.putExtra("UserNo", UserNo);
					startActivity(main);
					super.onPostExecute(result);
					progress.dismiss();
					finish();

				} else {

					// A wrong password against a server answer clears the saved pair, so the
					// offline path can no longer accept it.
					SharedPreferences settings = getSharedPreferences(
							"MyPrefsFile", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("UserNo", "");
					editor.putString("Password", "");
					editor.putString("Sync", "0");

					// Commit the edits!
					editor.commit();

					Toast.makeText(getBaseContext(), "Authentication Falied",
							Toast.LENGTH_SHORT).show();
					progress.dismiss();
				}
			}

			super.onPostExecute(result);
		}
	}
}
