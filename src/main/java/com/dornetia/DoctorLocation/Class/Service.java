/*
 * Static helpers for a SOAP web service, plus several device checks. init probes candidate servers
 * with the CHECK_3G call and caches the first one answering "true" in WIP. ServerAccess calls init
 * before every request, so each call probes the server first; it then reuses the shared static
 * envelope and sends the given name/value pairs. The remaining methods are independent utilities:
 * GZIP decoding of a Base64 payload, phone and SIM details, location provider and mock-location
 * settings, and the list of installed apps.
 */
package com.dornetia.DoctorLocation.Class;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Service extends Application {

    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Server address read from the clinic.url system property, with a built-in default.
     */
    private static String URL0 = System.getProperty("clinic.url", "https://www.clinic-server.example/Service.asmx");
    /**
     * Last server that answered CHECK_3G; an empty string means none has.
     */
    public static String WIP= "";
    /**
     * Created by init and reused by ServerAccess for its own request, so every call shares this
     * one envelope.
     */
    private static SoapSerializationEnvelope envelope;
    private static String initMethodName = "CHECK_3G";

    //ตรวจสอบ Server ปลายทาง
    public static String init() {
        String _Result = "";
        String[] _Server;
        // With no cached server, only URL0 is tried; otherwise the cached server is tried first
        // and URL0 is the fallback.
        if(WIP.equals(""))
        {
            _Server=new String[]{URL0};
        }
        else
        {
            _Server = new String[]{WIP,URL0};
        }
        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        SoapObject request = new SoapObject(NAMESPACE, initMethodName);
        envelope.setOutputSoapObject(request);
        for(int i =0;i<_Server.length;i++)
        {
            AndroidHttpTransport transportSE = new AndroidHttpTransport(_Server[i]);
            try {
                transportSE.call(NAMESPACE + initMethodName, envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                String status = response.toString();
                // A server is accepted only if the response is a primitive whose text is exactly
                // "true". Any exception, including a cast failure on a non-primitive response, is
                // printed and the next server is tried.
                if(status.equals("true")){
                    _Result = _Server[i];
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // WIP is overwritten even with an empty result, so a round in which no server answers
        // clears the cached server.
        WIP = _Result;
        return WIP;
    }

    public static String ServerAccess(String MethodName,String... tags) {
        String _Server = init();
        Log.i("ZWL","IP "+_Server);
        String status = "";
        // init returns the same "" literal object when no server answered, so this reference
        // comparison catches that case and the method returns "error".
        if(_Server=="")
            return "error";
        else{
            SoapObject request = new SoapObject(NAMESPACE, MethodName);
            PropertyInfo[] pro = new PropertyInfo[tags.length];

            // Tags are read as alternating name and value. For example, ("id","5","name","x")
            // gives j = 2 properties, id=5 and name=x; an odd trailing tag is ignored.
            int j = tags.length / 2;
            for (int i = 0; i < j; i++) {
                pro[i] = new PropertyInfo();
                pro[i].setName(tags[(i * 2) ]);
                pro[i].setValue(tags[(i * 2) + 1]);
                request.addProperty(pro[i]);
            }
            envelope.setOutputSoapObject(request);
            AndroidHttpTransport transportSE = new AndroidHttpTransport(_Server);
            try {
                transportSE.call(NAMESPACE + MethodName, envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                status = response.toString();
                Log.i("ZWL","Result " +status);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("ZWL", "Error  "+e);
            }
            // A failed call returns an empty string, not "error".
            return status;
        }


    }


    /**
     * Skips the first 4 decoded bytes before GZIP-decompressing the rest, one byte at a time, into
     * a UTF-8 string. Input that decodes to 4 bytes or fewer returns an empty string.
     */
    public static String decompress(String base64String) throws IOException{
        byte[] b = Base64.decode(base64String);
        String decompressed = "";

        if (b.length > 4){
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b, 4, b.length - 4));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int x = 0;
            while (x != -1){
                x = in.read();
                if (x != -1){
                    out.write(x);
                }
            }
            in.close();
            out.close();

            decompressed = new String(out.toByteArray(),"UTF-8");}
        return decompressed;
    }

    public static String[] GetPhoneInfo(Context cons) {

        // Index 0 holds the device id, 1 the SIM serial and 2 the network operator name; 1 and 2
        // are "No" when CheckSim reports no SIM.
        String[] str = new String[3];
        TelephonyManager telephonyManager = (TelephonyManager) cons.getSystemService(Context.TELEPHONY_SERVICE);
        str[0] = telephonyManager.getDeviceId();
        if (CheckSim(cons)) {
            str[1] = telephonyManager.getSimSerialNumber();
            str[2] = telephonyManager.getNetworkOperatorName();
        } else {
            str[1] = "No";
            str[2] = "No";
        }
        return str;
    }

    public static boolean CheckSim(Context cons) {
        TelephonyManager telephonyManager = (TelephonyManager) cons.getSystemService(Context.TELEPHONY_SERVICE);
        //ตรวจสอบ SIMMT
        boolean SIM = !(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT);
        return SIM;
    }

    public static boolean CheckLocProvider(Context ctx,String provider) {
        boolean result;
        try {
            //check whether the provider is in the allowed list
            int ival = (" " + Settings.System.getString(ctx.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED)).indexOf(provider, 0);
            if (ival > 0) {
                result = true;
            } else {
                result = false;
            }
        }
        catch(Exception ex)
        {
            Toast.makeText(ctx,ex.getMessage(),Toast.LENGTH_LONG).show();
            result = false;}
        return result;
    }

    public static boolean checkMock(Context ctx)
    {
        // Returns false only when the setting is exactly "0"; any other value returns true.
        if (Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION).contentEquals("0"))
            return false;
        else
            return true;
    }

    public static String[] getInstalledApp(Context ctx) {
        final PackageManager pm = ctx.getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        List<ApplicationInfo> listApp = new ArrayList<>() ; //ใส่ List ไว้

        // Updated system apps are kept. FLAG_SYSTEM has the bit value 1, so the ==1 test matches
        // the remaining system apps, which are skipped; all other apps are kept as user apps.
        for (ApplicationInfo packageInfo : packages) {
            //เช็ก updated system app
            if((packageInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0)
            {listApp.add(packageInfo);}
            //เช็ก User App
            else if((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM)==1)
            { continue;}
            else
            {listApp.add(packageInfo);}
        }
        String[] appNames = new String[listApp.size()];
        for (int i=0;i<listApp.size(); ++i){
            // Labels are loaded, so the array holds display names rather than package names.
            appNames[i] = listApp.get(i).loadLabel(ctx.getPackageManager()).toString();}
        return appNames;
    }
}
