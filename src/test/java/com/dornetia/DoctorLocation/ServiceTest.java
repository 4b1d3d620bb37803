/*
 * Tests Service's static helpers and ConnectionDetector against the clinic server from TestApp and
 * Robolectric shadows of the device. It covers GZIP decoding of Base64 replies, the name-value
 * call format, and how init picks a server address and caches it in Service.WIP. It also covers
 * the error names ConnectionDetector records and the checks of SIM, location providers, mock
 * locations and installed apps.
 */
package com.dornetia.DoctorLocation;

import static com.dornetia.DoctorLocation.TestApp.callsOf;
import static com.dornetia.DoctorLocation.TestApp.clinicPort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dornetia.DoctorLocation.Class.ConnectionDetector;
import com.dornetia.DoctorLocation.Class.Service;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final ExternalResource server = TestApp.server();

    @Test
    public void decompressSkipsFourBytesBeforeTheGzipData() throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Four filler bytes come before the GZIP stream, and decompress skips them before
        // inflating.
        data.write(new byte[] {9, 9, 9, 9});
        try (GZIPOutputStream gzip = new GZIPOutputStream(data)) {
            gzip.write("A1,North;#".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("A1,North;#", Service.decompress(Base64.getEncoder().encodeToString(data.toByteArray())));
        // This short input is expected to give an empty string. The next one is expected to throw
        // IOException because it is not GZIP data.
        assertEquals("", Service.decompress("AQIDBA=="));
        try {
            Service.decompress("AQIDBAUGBwg=");
            fail("not GZIP");
        } catch (IOException expected) {
        }
    }

    @Test
    public void serverAccessSendsNameValuePairsIgnoringAnOddLastTag_orSaysErrorWithNoServer() throws Exception {
        // Arguments after the method name pair up as tag and value. The unpaired last one is left
        // out, as the server's log line shows.
        assertEquals("alpha", Service.ServerAccess("GetPass", "MyUser", "1001", "Extra"));
        assertEquals(1, callsOf("GetPass {MyUser=1001} -> alpha"));
        TestApp.stopServer();
        // With no server, the call returns the text "error" instead of throwing.
        assertEquals("error", Service.ServerAccess("GetPass", "MyUser", "1001"));
    }

    @Test
    public void initTriesTheCachedServerFirst_thenURL0_andForgetsItWhenNoneAnswers() throws Exception {
        String cached = "http://127.0.0.1:" + clinicPort() + "/Cached.asmx";
        // A cached address on the live server's port answers, so init returns it after one
        // CHECK_3G call.
        Service.WIP = cached;
        assertEquals(cached, Service.init());
        assertEquals(1, callsOf("CHECK_3G"));

        // Nothing listens one port higher, so init falls back to the clinic.url address.
        Service.WIP = "http://127.0.0.1:" + (clinicPort() + 1) + "/Service.asmx";
        assertEquals(System.getProperty("clinic.url"), Service.init());

        TestApp.stopServer();
        // With no server, init returns an empty string and clears WIP.
        assertEquals("", Service.init());
        assertEquals("", Service.WIP);
    }

    @Test
    public void connectionDetectorNamesTheFirstStepThatFails() throws Exception {
        ConnectionDetector detector = new ConnectionDetector(app);
        // Error stays null until a check runs, and reads "No" after one passes.
        assertNull(detector.Error);
        assertTrue(detector.hasActiveInternetConnection());
        assertEquals("No", detector.Error);

        TestApp.stopServer();
        assertFalse(detector.hasActiveInternetConnection());
        assertEquals("No Access", detector.Error);

        // Pointing http.proxyPort at a second server on the next port makes the check report
        // "Server is Offline". The finally block restores the old proxy port.
        String proxyPort = System.getProperty("http.proxyPort");
        TestApp.startServer(clinicPort() + 1);
        System.setProperty("http.proxyPort", String.valueOf(clinicPort() + 1));
        try {
            assertFalse(detector.hasActiveInternetConnection());
            assertEquals("Server is Offline", detector.Error);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }

        // With the default network inactive, the check stops at "Disabled".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        assertFalse(detector.hasActiveInternetConnection());
        assertEquals("Disabled", detector.Error);
    }

    /**
     * Builds a minimal installed package whose label is name and whose flags mark it as a system
     * app or an updated system app.
     */
    private static PackageInfo app(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example." + name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = name;
        info.applicationInfo.flags = flags;
        return info;
    }

    @Test
    public void deviceChecksReadTheDevicesState() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setDeviceId("356938035643809");
        phone.setSimSerialNumber("8920100");
        phone.setNetworkOperatorName("Nile Tel");
        // A SIM that needs a PIN still yields the device id, serial and operator name.
        phone.setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertEquals("[356938035643809, 8920100, Nile Tel]", Arrays.toString(Service.GetPhoneInfo(app)));
        // An absent SIM fails CheckSim and turns the serial and operator into "No".
        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(Service.CheckSim(app));
        assertEquals("[356938035643809, No, No]", Arrays.toString(Service.GetPhoneInfo(app)));

        // The allowed-providers setting is a comma list; gps is in it and passive is not.
        Settings.System.putString(app.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, "network,gps");
        assertTrue(Service.CheckLocProvider(app, "gps"));
        assertFalse(Service.CheckLocProvider(app, "passive"));

        // checkMock follows ALLOW_MOCK_LOCATION: "0" gives false and "1" gives true.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        assertFalse(Service.checkMock(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        assertTrue(Service.checkMock(app));

        // getInstalledApp lists the labels of non-system apps and of updated system apps, but not
        // of plain system apps.
        shadowOf(app.getPackageManager()).installPackage(app("Maps", 0));
        shadowOf(app.getPackageManager()).installPackage(app("Dialer", ApplicationInfo.FLAG_SYSTEM));
        shadowOf(app.getPackageManager()).installPackage(app("Browser",
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP));
        List<String> apps = Arrays.asList(Service.getInstalledApp(app));
        assertTrue(apps.contains("Maps") && apps.contains("Browser"));
        assertFalse(apps.contains("Dialer"));
    }
}
