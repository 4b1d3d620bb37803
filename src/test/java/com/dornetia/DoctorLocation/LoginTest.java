/*
 * Tests login_Login against the clinic server and the "MyPrefsFile" preferences it reads and
 * writes. The tests cover the permission request and prefilled fields at start, refusal of an
 * empty field, and a right and a wrong password. They also cover remembered credentials, which are
 * checked with a GetPass call and accepted unchecked when the server is down.
 */
package com.dornetia.DoctorLocation;

import static com.dornetia.DoctorLocation.TestApp.click;
import static com.dornetia.DoctorLocation.TestApp.next;
import static com.dornetia.DoctorLocation.TestApp.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dornetia.DoctorLocation.Activity.home_Home;
import com.dornetia.DoctorLocation.Activity.login_Login;
import com.dornetia.DoctorLocation.Class.Global_Variables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final ExternalResource server = TestApp.server();

    /**
     * This is the same file the screen reads, as the prefilled fields in the first test show.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    @Test
    public void startAsksPermissionsAndFillsInTheRememberedUser() {
        login_Login first = Robolectric.buildActivity(login_Login.class).setup().get();
        // The permission request appears as a started activity with this action. TestApp.next
        // skips such intents because they have no component.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(first).getNextStartedActivity().getAction());
        assertEquals("No User No and Password saved", ShadowToast.getTextOfLatestToast());

        // commit writes synchronously, so the next screen built sees these values.
        prefs().edit().putString("UserNo", "1001").putString("Password", "SECRET").commit();
        login_Login login = Robolectric.buildActivity(login_Login.class).setup().get();
        assertEquals("1001", ((EditText) login.findViewById(R.id.etUserNo)).getText().toString());
        assertEquals("SECRET", ((EditText) login.findViewById(R.id.etPass)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.cbRemember)).isChecked());
    }

    @Test
    public void emptyUserOrPasswordIsRefused() {
        // Only the user number is set; the empty password alone is enough for a refusal.
        login_Login login = Robolectric.buildActivity(login_Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserNo)).setText("1001");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please Enter the User No and Password!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightPasswordOpensHomeAndIsRemembered_wrongOneIsRefusedAndForgotten() throws Exception {
        login_Login login = typeLogin("1001", "alpha");
        ((CheckBox) login.findViewById(R.id.cbRemember)).setChecked(true);
        assertEquals("Login Successfull", click(login, R.id.btnLogin));
        next(login, home_Home.class);
        assertEquals("1001", Global_Variables.UserNo);
        // The typed "alpha" is saved upper-cased, and Sync is saved as "0".
        assertEquals("1001|ALPHA|0", prefs().getString("UserNo", "") + "|" + prefs().getString("Password", "")
                + "|" + prefs().getString("Sync", ""));

        login = typeLogin("1001", "wrong");
        assertEquals("Authentication Falied", click(login, R.id.btnLogin));
        // The "x" defaults would show for a missing key, so an empty result means both keys are
        // kept with empty values.
        assertEquals("", prefs().getString("UserNo", "x") + prefs().getString("Password", "x"));
    }

    @Test
    public void rememberedCredentialsAreCheckedWithTheServer_orLogInWhenItIsDown() throws Exception {
        prefs().edit().putString("UserNo", "1001").putString("Password", "OLD").commit();
        login_Login login = Robolectric.buildActivity(login_Login.class).setup().get();
        // The saved password differs from the server's, so the single GetPass check fails.
        assertEquals("Authentication Falied", click(login, R.id.btnLogin));
        assertEquals(1, TestApp.callsOf("GetPass"));

        prefs().edit().putString("UserNo", "1001").putString("Password", "OLD").commit();
        TestApp.stopServer();
        login = Robolectric.buildActivity(login_Login.class).setup().get();
        // With no server, the saved credentials log in without a check.
        assertEquals("Login Successfull", click(login, R.id.btnLogin));
        next(login, home_Home.class);
    }
}
