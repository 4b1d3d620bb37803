package com.dornetia.DoctorLocation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dornetia.DoctorLocation.Activity.login_Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the app here, as Android would on a device. It starts the
 * launcher, login_Login, and prints what its screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        login_Login login = Robolectric.buildActivity(login_Login.class).setup().get();
        print(login.findViewById(android.R.id.content));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": \""
                    + text.getText() + "\" hint \"" + (text.getHint() == null ? "" : text.getHint()) + "\""
                    + (view instanceof CheckBox ? " checked " + ((CheckBox) view).isChecked() : ""));
        }
    }
}
