package com.dornetia.DoctorLocation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dornetia.DoctorLocation.Activity.home_Home;
import com.dornetia.DoctorLocation.Activity.login_Login;
import com.dornetia.DoctorLocation.Class.Service;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test helpers: the clinic stand-in started the README's way, and the app driven as a user drives it. */
class TestApp {

    /** The lines the stand-in printed, one a call. */
    static final List<String> serverCalls = Collections.synchronizedList(new ArrayList<>());
    private static Process server;

    /** The port of the clinic's address that the app is given (clinic.url). */
    static int clinicPort() throws Exception {
        return new URL(System.getProperty("clinic.url")).getPort();
    }

    static void startServer() throws Exception {
        startServer(clinicPort());
    }

    static void startServer(int port) throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ClinicService.java",
                String.valueOf(port), "stubs/server/clinic-data.txt").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String first = out.readLine();
        if (first == null || !first.startsWith("ClinicService on"))
            throw new IllegalStateException("clinic stand-in did not start: " + first);
        serverCalls.clear();
        Thread reader = new Thread(() -> {
            try {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    System.out.println("server: " + line);
                    serverCalls.add(line);
                }
            } catch (IOException stopped) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    static void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
    }

    /** A fresh stand-in for each test, and no server cached by the app from an earlier one. */
    static ExternalResource server() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                Service.WIP = "";
                startServer();
            }

            @Override
            protected void after() {
                try {
                    stopServer();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** How many lines the stand-in printed that start so, once its output of the last reply is read. */
    static long callsOf(String start) throws InterruptedException {
        Thread.sleep(200);
        synchronized (serverCalls) {
            return serverCalls.stream().filter(line -> line.startsWith(start)).count();
        }
    }

    /** Clicks a view and waits for the task it starts, which shows a progress dialog; returns the last toast. */
    static String click(Activity activity, int id) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(id).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 600 && progress != before && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Builds the next screen that the activity started, skipping the permission request. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent.getComponent() == null)
            intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static login_Login typeLogin(String user, String password) {
        login_Login login = Robolectric.buildActivity(login_Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserNo)).setText(user);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
        return login;
    }

    /** Logs in as supervisor 1001 and syncs his areas and doctors. */
    static home_Home loginAndSync() throws InterruptedException {
        login_Login login = typeLogin("1001", "alpha");
        click(login, R.id.btnLogin);
        home_Home home = next(login, home_Home.class);
        assertEquals("succeeded", click(home, R.id.btnSync));
        return home;
    }
}
