package com.dornetia.DoctorLocation.Class;

/**
 * Values shared between screens: login_Login sets UserNo, home_Home sends it as SuperCode.
 */
public class Global_Variables {
    public static String UserNo = "";
}
