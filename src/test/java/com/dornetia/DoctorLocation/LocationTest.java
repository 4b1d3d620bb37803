/*
 * Tests location_doctorLocation, the screen that takes a GPS fix for the doctor named in the
 * "V_Doc" extra. A shadow geocoder answers every lookup with one fixed address, and location
 * permissions are granted before each test. The locate helper feeds a fix through Robolectric's
 * LocationManager shadow. The first test follows a fix from display to save, with the server both
 * up and down, then back to home. The second checks that the GPS request is removed when the
 * screen is destroyed.
 */
package com.dornetia.DoctorLocation;

import static com.dornetia.DoctorLocation.TestApp.click;
import static com.dornetia.DoctorLocation.TestApp.loginAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dornetia.DoctorLocation.Activity.home_Home;
import com.dornetia.DoctorLocation.Activity.location_doctorLocation;
import com.dornetia.DoctorLocation.Class.DataTable;
import com.dornetia.DoctorLocation.Database.DoctorDB;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.NileGeocoder.class)
public class LocationTest {

    /** The device's geocoder, answering one address for any place. */
    @Implements(Geocoder.class)
    public static class NileGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "12 Nile Street");
            address.setCountryName("Egypt");
            return Collections.singletonList(address);
        }
    }

    @Rule
    public final ExternalResource server = TestApp.server();

    @Before
    public void grantLocation() {
        // With both permissions granted, setup registers one GPS request, as the second test
        // checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Opens the screen for a doctor and gives the GPS a fresh fix. */
    private static location_doctorLocation locate(String doctor, double lat, double lng) {
        location_doctorLocation screen = Robolectric.buildActivity(location_doctorLocation.class,
                new Intent().putExtra("V_Doc", doctor)).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The accuracy and time feed the screen's accuracy and age text.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the registered listener, and idling the main looper
        // runs whatever that listener posts.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(location_doctorLocation screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aFixIsShownSavedAndSent_orKeptAsChangedWhenTheServerIsDown_backReturnsHome() throws Exception {
        loginAndSync();
        location_doctorLocation screen = locate("D101", 30.05, 31.24);
        // D101 has no location after sync, so its stored lat and lng read 0.
        assertEquals(" Doctor : D101-Adam Smith\n Lat : 0\t Lng : 0", text(screen, R.id.tvDoctor));
        assertEquals("last location : \nlat = 30.05, lng = 31.24", text(screen, R.id.tvLoc));
        // The age is matched by pattern, which accepts 17 to 19 seconds.
        assertTrue(text(screen, R.id.tvAddr).matches("Location , Accuracy : 5.0m\n1[7-9] Seconds Ago"));
        assertEquals(Color.BLACK, ((TextView) screen.findViewById(R.id.tvAddr)).getCurrentTextColor());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnSave).getVisibility());

        // Get address replaces the accuracy text with the address line and country, joined by a
        // comma.
        screen.findViewById(R.id.btnGetAddr).performClick();
        assertEquals("12 Nile Street,Egypt", text(screen, R.id.tvAddr));

        // A successful save sends the fix as UpdDoctorLoc and writes it to the local row, leaving
        // nothing pending.
        assertEquals("Doctor Located and updated", click(screen, R.id.btnSave));
        assertEquals(1, TestApp.callsOf("UpdDoctorLoc {DoctorCode=D101, lat=30.05, lng=31.24"));
        DoctorDB db = new DoctorDB(RuntimeEnvironment.getApplication());
        assertEquals("D101,Adam Smith,A1,Surgery,GP,30.05,31.24,;", new DataTable(db.getDoctor("D101")).ToString());
        assertEquals(0, new DataTable(db.getUpdatedDoctors()).GetRowCount());

        // With the server stopped, the save gives a shorter toast and D103 stays in the changed
        // list for home_Home to send.
        TestApp.stopServer();
        assertEquals(" Doctor Located ", click(locate("D103", 30.2, 31.3), R.id.btnSave));
        assertEquals("D103", new DataTable(db.getUpdatedDoctors()).GetField("DoctorCode")[0]);

        screen = locate("D101", 30.05, 31.24);
        // Back starts home_Home, which next then checks.
        screen.onBackPressed();
        TestApp.next(screen, home_Home.class);
    }

    @Test
    public void leavingTheScreenStopsItsGpsUpdates() throws Exception {
        loginAndSync();
        ActivityController<location_doctorLocation> screen = Robolectric.buildActivity(location_doctorLocation.class,
                new Intent().putExtra("V_Doc", "D101")).setup();
        LocationManager gps = (LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // Setup runs through resume. Pausing, stopping and destroying the screen drop the count of
        // GPS requests from one to zero.
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }
}
