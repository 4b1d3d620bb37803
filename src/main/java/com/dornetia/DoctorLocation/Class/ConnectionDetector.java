/*
 * Checks whether the device can reach the app's web service, in three stages. The first stage asks
 * ConnectivityManager whether any network is connected, the second sends an HTTP request to a
 * public site and expects status 200, and the third asks Service.init for a working SOAP server.
 * hasActiveInternetConnection runs the stages in that order and stops at the first one that fails.
 * It records a status text in the public Error field, which callers read after the boolean result.
 */
package com.dornetia.DoctorLocation.Class;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionDetector
{
    /**
     * Used only to look up the connectivity system service.
     */
    private Context _context;
    /**
     * Stays null until hasActiveInternetConnection runs; after that it holds one of the CalcError
     * texts, including "No" on success.
     */
    public String Error = null;
    public ConnectionDetector(Context context){
        this._context = context;
    }
    //ตรวจสอบการเชื่อต่ออินเตอร์เน็ต
    public boolean isConnectingToInternet()
    {
        ConnectivityManager manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // Returns true as soon as any listed network reports CONNECTED; a null manager, a null
            // array or no connected network all give false.
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //ตรวจสอบทางเข้าเว็บไซต์ Google
    public boolean canAccessGoogle()
    {
        boolean _canAccessGoogle = false;
        try {
            // Any IOException while connecting or reading the status leaves the result false; only
            // an exact 200 response counts as access.
            HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com")
                    .openConnection());
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
//first check timeout to 1500(1.5s)
            urlc.setConnectTimeout(1500);
            urlc.connect();
            if (urlc.getResponseCode() == 200) {
                _canAccessGoogle = true;
            }
            urlc.disconnect();
        } catch (IOException e) {
        }
        return _canAccessGoogle;
    }
    //เช็คทั้ง3 ข้อ
    public boolean hasActiveInternetConnection()
    {
        if (isConnectingToInternet())
        {
            if (canAccessGoogle()) {
                try {
                    // Service.init returns an empty string when no server answered, and that case
                    // maps to code 3, as does any exception thrown during the call.
                    if(Service.init().equals("")) {
                        Error = CalcError(3);
                        return false;
                    }
                    else {
                        Error = CalcError(0);
                        return true;
                    }
                } catch (Exception e) {
                    Error = CalcError(3);
                    return false;
                }
            } else {
                Error = CalcError(2);
                return false;
            }
        }
        else
        {
            Error =CalcError(1);
            return false;
        }
    }
    /**
     * Maps a stage code to the text stored in Error: 0 success, 1 no connected network, 2 public
     * site unreachable, 3 SOAP server unavailable; any other code yields an empty string.
     */
    private String CalcError(int i)
    {
       String s="";
        switch (i)
        {
            case 0:
                s = "No";
                break;
            case 1:
                s = "Disabled";
                break;
            case 2:
                s = "No Access";
                break;
            case 3:
                s = "Server is Offline";
                break;
        }
        return s;
    }
}
