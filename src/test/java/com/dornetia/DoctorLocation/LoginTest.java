package com.dornetia.DoctorLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dornetia.DoctorLocation.Activity.login_Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void startAsksPermissionsAndFillsInTheRememberedUser() {
        login_Login first = Robolectric.buildActivity(login_Login.class).setup().get();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(first).getNextStartedActivity().getAction());
        assertEquals("No User No and Password saved", ShadowToast.getTextOfLatestToast());

        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("UserNo", "1001").putString("Password", "SECRET").commit();
        login_Login login = Robolectric.buildActivity(login_Login.class).setup().get();
        assertEquals("1001", ((EditText) login.findViewById(R.id.etUserNo)).getText().toString());
        assertEquals("SECRET", ((EditText) login.findViewById(R.id.etPass)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.cbRemember)).isChecked());
    }

    @Test
    public void emptyUserOrPasswordIsRefused() {
        login_Login login = Robolectric.buildActivity(login_Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserNo)).setText("1001");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please Enter the User No and Password!!", ShadowToast.getTextOfLatestToast());
    }
}
