/*
 * A snapshot of the device's build and runtime properties, copied once in the constructor into
 * public fields. The values come from android.os.Build, Build.VERSION and Java system properties.
 * Fields gated by API level keep their defaults on older releases: below M, baseOS and
 * securityPatch stay empty and previewSdkInt stays 0. The constructor is the only code here that
 * fills the fields or the three ABI lists.
 */
package com.valletra.htstudio.snapshot.screenshot;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;

public class DeviceInfo {
    public int sdkInt;
    public String ID;
    public String type;
    public String fingerPrint;
    public String display;
    public String product;
    public String device;
    public String board;
    public String codeName;
    public String incremental;
    public String release;
    public long timeBuild;
    public String manufacture;
    public String brand;
    public String model;
    public String serial;
    public String bootLoader;
    public String hardWare;
    public String user;
    public String host;


    /**
     * These start as empty strings rather than null, so callers below API 23 still get a string.
     */
    public String baseOS = "";
    public String securityPatch = "";
    public String osName;
    public String osVersion;
    public String osArch;
    public String cpu_abi;
    public String cpu_abi2;
    public int previewSdkInt;
    public String radioVersion;

    //SUPPORTED ABIS
    public ArrayList<String> supportABI = new ArrayList<>();
    public ArrayList<String> supportABI32 = new ArrayList<>();
    public ArrayList<String> supportABI64 = new ArrayList<>();



    public DeviceInfo () {
        int sdk = android.os.Build.VERSION.SDK_INT;
        // BASE_OS, SECURITY_PATCH and PREVIEW_SDK_INT exist only from API 23, so they are read
        // only on M and later.
        if (sdk >= android.os.Build.VERSION_CODES.M) {
            baseOS = Build.VERSION.BASE_OS;
            securityPatch = Build.VERSION.SECURITY_PATCH;
            previewSdkInt = Build.VERSION.PREVIEW_SDK_INT;
        }

        codeName = Build.VERSION.CODENAME;
        incremental = Build.VERSION.INCREMENTAL;
        release = Build.VERSION.RELEASE;
        sdkInt = Build.VERSION.SDK_INT;
        ID = Build.ID;
        type = Build.TYPE;
        fingerPrint = Build.FINGERPRINT;
        display = Build.DISPLAY;
        product = Build.PRODUCT;
        device = Build.DEVICE;
        board = Build.BOARD;
        // The CPU_ABI fields are deprecated. If reading them throws, the error is ignored, both
        // stay null and construction continues.
        try {
            cpu_abi = Build.CPU_ABI;
            cpu_abi2 = Build.CPU_ABI2;
        } catch (Exception e) {}
        manufacture = Build.MANUFACTURER;
        brand = Build.BRAND;
        model = Build.MODEL;
        bootLoader = Build.BOOTLOADER;
        hardWare = Build.HARDWARE;
        user = Build.USER;
        host = Build.HOST;
        timeBuild = Build.TIME;
        // From API 28 the code stores the fixed text "unknown" instead of reading Build.SERIAL.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            serial = "unknown";
        } else {
            serial = Build.SERIAL;
        }
        radioVersion = Build.getRadioVersion();

        // Each list keeps the order of its Build array, which puts the most preferred ABI first.
        supportABI.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        supportABI32.addAll(Arrays.asList(Build.SUPPORTED_32_BIT_ABIS));
        supportABI64.addAll(Arrays.asList(Build.SUPPORTED_64_BIT_ABIS));

        // System.getProperty can throw a SecurityException. If it does, the os fields not yet set
        // stay null.
        try {
            osArch = System.getProperty("os.arch");
            osName = System.getProperty("os.name");
            osVersion = System.getProperty("os.version");
        } catch (Exception e) {}


    }
}
