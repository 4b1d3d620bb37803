/*
 * Drives home_Home against the clinic server that TestApp starts for each test, after logging in
 * as supervisor 1001 and syncing. The tests cover what a sync stores and that a sync is refused
 * while a locally changed doctor is unsent. They also cover a sync failing with no server, sending
 * every changed doctor, and the start-up version check.
 */
package com.dornetia.DoctorLocation;

import static com.dornetia.DoctorLocation.TestApp.click;
import static com.dornetia.DoctorLocation.TestApp.loginAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.dornetia.DoctorLocation.Activity.home_Home;
import com.dornetia.DoctorLocation.Class.DataTable;
import com.dornetia.DoctorLocation.Database.DoctorDB;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public final ExternalResource server = TestApp.server();

    @Test
    public void syncStoresTheUsersAreasAndDoctors_refusedWhileChangesAreUnsent_failsWithNoServer() throws Exception {
        // A successful sync makes both location buttons visible.
        home_Home home = loginAndSync();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnSetLoc).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnUpdLoc).getVisibility());
        DoctorDB db = new DoctorDB(RuntimeEnvironment.getApplication());
        // The rows come from the server's data file: three doctors and two areas, with columns in
        // DoctorDB's order.
        DataTable doctors = new DataTable(db.getReadableDatabase().rawQuery("select * from Doctor order by DoctorCode", null));
        assertEquals("[D101, D102, D103]", Arrays.toString(doctors.GetField("DoctorCode")));
        assertEquals("D102,Basil Jones,A1,Dentistry,Clinic,30.0444,31.2357,;", new DataTable(db.getDoctor("D102")).ToString());
        DataTable areas = new DataTable(db.getReadableDatabase().rawQuery("select * from Area order by AreaCode", null));
        assertEquals("A1,North,;A2,South,;", areas.ToString());

        db.UpdateDoctorloc("D101", "30.1", "31.2");
        home = Robolectric.buildActivity(home_Home.class).setup().get();
        // With D101 changed and unsent, Sync is refused with this toast.
        assertEquals(" Sync updated doctors first", click(home, R.id.btnSync));

        // Resetting D101 removes the refusal, so the stopped server is what makes this sync end
        // with "Failed".
        db.ResetDoctor("D101");
        TestApp.stopServer();
        home = Robolectric.buildActivity(home_Home.class).setup().get();
        assertEquals("Failed", click(home, R.id.btnSync));
    }

    @Test
    public void sendSendsEachChangedDoctorAndShowsWhatIsLeft() throws Exception {
        loginAndSync();
        DoctorDB db = new DoctorDB(RuntimeEnvironment.getApplication());
        db.UpdateDoctorloc("D101", "30.1", "31.2");
        db.UpdateDoctorloc("D103", "30.3", "31.4");
        home_Home home = Robolectric.buildActivity(home_Home.class).setup().get();
        Button send = home.findViewById(R.id.btnSendUpdated);
        // The send button shows the count of changed doctors after two spaces.
        assertEquals("  2", send.getText().toString());

        // One UpdDoctorLoc call is made per changed doctor. Afterwards the button is hidden and
        // nothing is pending.
        assertEquals("2 Doctor Updated", click(home, R.id.btnSendUpdated));
        assertEquals(2, TestApp.callsOf("UpdDoctorLoc"));
        assertEquals(View.INVISIBLE, send.getVisibility());
        assertEquals(0, new DataTable(db.getUpdatedDoctors()).GetRowCount());
    }

    @Test
    public void versionCheckShowsNothingWhenTheStoreCannotBeReached() throws Exception {
        home_Home home = Robolectric.buildActivity(home_Home.class).setup().get();
        // There is no login here. Fifty 20 ms waits, idling the main looper each time, let posted
        // results of the check run before the test asserts there is no dialog and the screen is
        // still open.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(home.isFinishing());
    }
}
