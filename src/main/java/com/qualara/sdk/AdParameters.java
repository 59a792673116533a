/*
 * Holds the targeting values for ad requests in static fields shared by every caller in the
 * process, with plain getters and setters and no checks; passing null to a setter clears that
 * value.
 */
package com.qualara.sdk;

import java.util.Calendar;

/**
 * The settings that go with every ad request. They are static, so a value stays in place until it
 * is set again.
 */
public final class AdParameters {

    public enum Gender {
        male, female
    }

    /**
     * Fixed value; it has a getter and no setter.
     */
    private static final String version = "1.0";

    /**
     * Each field is null, or false for testMode, until its setter runs, and it keeps the last
     * value set.
     */
    private static String appId;
    private static boolean testMode;
    private static Gender gender;
    private static String postalCode;
    private static String areaCode;
    private static Calendar birthday;

    private AdParameters() {
    }

    public static String getVersion() { return version; }

    public static String getAppId() { return appId; }
    public static void setAppId(String appId) { AdParameters.appId = appId; }

    public static boolean isTestMode() { return testMode; }
    public static void setTestMode(boolean testMode) { AdParameters.testMode = testMode; }

    public static Gender getGender() { return gender; }
    public static void setGender(Gender gender) { AdParameters.gender = gender; }

    public static String getPostalCode() { return postalCode; }
    public static void setPostalCode(String postalCode) { AdParameters.postalCode = postalCode; }

    public static String getAreaCode() { return areaCode; }
    public static void setAreaCode(String areaCode) { AdParameters.areaCode = areaCode; }

    public static Calendar getBirthday() { return birthday; }
    public static void setBirthday(Calendar birthday) { AdParameters.birthday = birthday; }
}
