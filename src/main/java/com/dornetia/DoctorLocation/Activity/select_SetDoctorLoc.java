/*
 * Lets the user pick an area and then a doctor from DoctorDB through two spinners backed by
 * DataTable rows, then opens location_doctorLocation for the chosen doctor code and finishes.
 * onStart rebuilds views and adapters, choosing an area reloads the doctor spinner through GetDoc,
 * and choosing a doctor sets V_Doc, which the button needs. Spinner positions index straight into
 * the DataTable field arrays, so adapter order and table order must stay the same.
 */
package com.dornetia.DoctorLocation.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornetia.DoctorLocation.Class.DataTable;
import com.dornetia.DoctorLocation.Database.DoctorDB;
import com.dornetia.DoctorLocation.R;

public class select_SetDoctorLoc extends Activity implements AdapterView.OnItemSelectedListener {
	TextView tvArea, tvDoctor;
	Button btnSync,btnLoc,back,home;
	Spinner spDoctor, spArea;
	int SyncStatus,DBversion;
	DataTable spAreaTable, spDoctorTable;
	String V_Area, V_Doc,ALL;
	boolean SyncDone = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.select);
	}

	@Override
	protected void onStart() {
		// Rebuilding on every start makes the lists reflect the current database contents after
		// returning to this screen.
		Initialize_Views();
		super.onStart();
	}

	private void Initialize_Views() {
		tvArea = (TextView) findViewById(R.id.tvArea);
		tvDoctor = (TextView) findViewById(R.id.tvDoctor);
		btnLoc = (Button) findViewById(R.id.btnLoc);
		
		btnLoc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button does nothing until a doctor has been selected.
				if (V_Doc == null)
					return;
				Intent i = new Intent(getBaseContext(),location_doctorLocation.class);
				i.putExtra("V_Doc", V_Doc);
				startActivity(i);
		
		        // Finishing means back from the location screen does not return here.
		        finish();
			}
		});

		DoctorDB db = new DoctorDB(getBaseContext());

		spArea = (Spinner) findViewById(R.id.spArea);
		spArea.setOnItemSelectedListener(this);
		spDoctor = (Spinner) findViewById(R.id.spDoctor);
		spDoctor.setOnItemSelectedListener(this);

		// The adapter shows the AreaName column; AreaCode is later read from the same table by
		// position.
		spAreaTable = new DataTable(db.getAreas());
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				spAreaTable.GetField("AreaName"));
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spArea.setAdapter(arrayAdapter);
		// Doctors for the first area load at once; with no areas the doctor spinner gets no
		// adapter.
		if (spAreaTable.GetRowCount() > 0)
			GetDoc(spAreaTable.GetField("AreaCode")[0]);
		db.close();
	}

	private void GetDoc(String AreaCode) {
		DoctorDB db = new DoctorDB(getBaseContext());
		// Setting a new adapter resets the doctor selection, and V_Doc changes when the spinner
		// reports its new selection.
		spDoctorTable = new DataTable(db.getDoctorByArea(AreaCode));
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				spDoctorTable.GetField("DoctorName"));
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDoctor.setAdapter(arrayAdapter);
		db.close();
	}

	@Override
	public void onBackPressed() {
		// Back always goes to home_Home and closes this screen.
		Intent home = new Intent(getApplicationContext(), home_Home.class);
		startActivity(home);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		// One listener serves both spinners, told apart by view id.
		int i = parent.getId();
		switch (i) {
		case R.id.spArea:

			// Position 2, for example, picks the third AreaCode.
			V_Area = spAreaTable.GetField("AreaCode")[position];
			GetDoc(V_Area);
			break;

		case R.id.spDoctor:
			V_Doc = spDoctorTable.GetField("DoctorCode")[position];
			
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
}
