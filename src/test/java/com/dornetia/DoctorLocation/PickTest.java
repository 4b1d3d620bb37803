/*
 * Walks from home_Home to the two pick screens, select_SetDoctorLoc and select_UpdDoctorLoc, each
 * listing areas in spArea and the selected area's doctors in spDoctor. The pick helper checks both
 * lists after a sync, presses Location and returns the doctor code passed on in "V_Doc". The last
 * test opens both screens with nothing synced.
 */
package com.dornetia.DoctorLocation;

import static com.dornetia.DoctorLocation.TestApp.loginAndSync;
import static com.dornetia.DoctorLocation.TestApp.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;

import com.dornetia.DoctorLocation.Activity.home_Home;
import com.dornetia.DoctorLocation.Activity.location_doctorLocation;
import com.dornetia.DoctorLocation.Activity.select_SetDoctorLoc;
import com.dornetia.DoctorLocation.Activity.select_UpdDoctorLoc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PickTest {

    @Rule
    public final ExternalResource server = TestApp.server();

    /**
     * Each spinner item is joined with a trailing ";", so two areas read "North;South;".
     */
    private static String items(Activity screen, int spinner) {
        Spinner s = screen.findViewById(spinner);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < s.getCount(); i++)
            items.append(s.getItemAtPosition(i)).append(';');
        return items.toString();
    }

    /** Opens the pick screen, checks its lists, and returns the doctor that Location opens. */
    private static String pick(int homeButton, Class<? extends Activity> screen, String areas, String doctors)
            throws Exception {
        home_Home home = loginAndSync();
        home.findViewById(homeButton).performClick();
        Activity select = next(home, screen);
        // Idling runs main-looper work queued while the screen was set up, before the spinners are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(areas, items(select, R.id.spArea));
        assertEquals(doctors, items(select, R.id.spDoctor));
        select.findViewById(R.id.btnLoc).performClick();
        return next(select, location_doctorLocation.class).getIntent().getStringExtra("V_Doc");
    }

    @Test
    public void setLocationListsAreasAndDoctorsWithNoLocation() throws Exception {
        // Both areas are offered, and the one doctor listed for the first area, D101, has no
        // location.
        assertEquals("D101", pick(R.id.btnSetLoc, select_SetDoctorLoc.class, "North;South;", "Adam Smith;"));
    }

    @Test
    public void updateLocationListsAreasAndDoctorsWithALocation() throws Exception {
        // Only North has a located doctor, D102, so it is the single area and doctor listed.
        assertEquals("D102", pick(R.id.btnUpdLoc, select_UpdDoctorLoc.class, "North;", "Basil Jones;"));
    }

    @Test
    public void bothScreensOpenEmptyBeforeAnySync_andLocationThenOpensNothing() {
        for (Class<? extends Activity> screen : Arrays.asList(select_SetDoctorLoc.class, select_UpdDoctorLoc.class)) {
            // Built without login or sync, the screen has no areas, and Location starts no
            // activity.
            Activity select = Robolectric.buildActivity(screen).setup().get();
            assertEquals("", items(select, R.id.spArea));
            select.findViewById(R.id.btnLoc).performClick();
            assertNull(shadowOf(select).getNextStartedActivity());
        }
    }
}
