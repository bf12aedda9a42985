/*
 * Small helpers for random numbers, permission checks, external storage state and scanning
 * installed packages. The random generator is shared by all callers and seeded once from the clock
 * when the class loads.
 */
package com.rentania.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.util.List;
import java.util.Random;

public class PaCommonUtils {
	
	/**
	 * Seeded from the current time, so values differ from run to run.
	 */
	private static final Random timeRandom = new Random(System.currentTimeMillis());

	
    public final static int findRandomNum(int count) {
        // Returns 0 to count-1; count must be positive, or nextInt throws
        // IllegalArgumentException.
        return timeRandom.nextInt(count);
    }
    public static boolean checkPermission(final Context context, final String permission) {
        // Anything other than PERMISSION_DENIED counts as granted, and the check covers both the
        // calling process and this app.
        return context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_DENIED;
    }


    public static boolean getExternalStorageState(final Context context){
        // True only when storage is mounted read-write and WRITE_EXTERNAL_STORAGE is held.
        return android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && checkPermission(context,"android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static void checkInstalledPackages(Context context){
        // The match count stays local; the method returns nothing and reports no result.
        int appCount=0;

        try {
            String  namePrefix ="com.blue";
            final PackageManager packageManager = context.getPackageManager();
            final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            for(int i = 0; i < pinfo.size(); i++)
            {
                // A Throwable from one entry, such as a null applicationInfo, is caught so the
                // scan continues with the next package.
                try {
                    PackageInfo pi = pinfo.get(i);
                    String pname = pi.packageName;

                    // Only packages flagged as system apps are compared.
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        // The name is trimmed and lower-cased before an exact match against the
                        // prefix joined to a fixed suffix.
                        if (pname.trim().toLowerCase().equals(namePrefix.trim()  +"stacks.appsettings")) {
                            appCount++;
                        }
                        // The loop stops early once more than two matches have been counted.
                        if (appCount > 2) {
                            break;
                        }
                    }
                } catch (Throwable e) {
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * 判断应用程序是否安装
     * */
    public static boolean isInstalledPackage(Context context , String name) {
        // Scans every installed package for an exact, case-sensitive name match, returning true at
        // the first hit.
        try {
            final PackageManager packageManager = context.getPackageManager();
            final List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            for(int i = 0; i < pinfo.size(); i++)
            {
                try {
                    PackageInfo pi = pinfo.get(i);
                    String pname = pi.packageName;
                    if (pname.equals(name)) {
                            return true;
                    }
                } catch (Throwable e) {
                }
            }
        } catch (Exception e) {}
        // Also reached when getInstalledPackages throws, so a failure reads as "not installed".
        return false;
    }
}
