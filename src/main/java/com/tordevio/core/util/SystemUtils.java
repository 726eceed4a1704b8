/*
 * Static helpers that read device, app, locale and network facts and check simple user input. The
 * fingerprint methods build a MacInfo from an app id, a digit string made from Build field
 * lengths, and the build serial. The one-argument form also makes a UUID from the hash codes of
 * those two strings, while the two-argument form keeps a UUID the caller supplies. The app
 * scanners walk a PackageManager's installed packages, skip the caller's own package and any
 * listed in a comma-separated string, and keep only entries whose label and icon both load.
 * Version, channel and SD-card queries use the application context from FobApp, and the channel is
 * cached in a static field.
 */
package com.tordevio.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.EditText;

import com.tordevio.core.FobApp;
import com.tordevio.core.entity.MacInfo;
import com.tordevio.core.entity.ThirdAppInfo;
import com.tordevio.core.log.LogUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @see #isInstallOnSDCard 是否安装在SD卡上
 */
public class SystemUtils {
   
    /**
     * Read through getmLocalInstallApps but never assigned in this class, so it stays null until
     * other code sets it.
     */
    public static List<ThirdAppInfo> mLocalInstallApps;
    /**
     * Cache for getChannelName; an empty value means the manifest has not yet given a channel, so
     * the next call looks it up again.
     */
    public static String sChannel = "";
    public static MacInfo getUniquePsuedoID(String appid) {
        LogUtils.d("appid:"+appid);

        String m_szDevIDShort = getBuildInfo(appid);
        String m_szSerial = getSerialInfo();
        // A half stays 0 when its source string is empty, so the UUID still forms.
        long m_szLongID = 0;
        long m_szSerialLongID = 0;
        if (!TextUtils.isEmpty(m_szDevIDShort)) {
            m_szLongID = m_szDevIDShort.hashCode();
        }
        if (!TextUtils.isEmpty(m_szSerial)) {
            m_szSerialLongID = m_szSerial.hashCode();
        }
        // Each hash code is an int widened to long, so a negative hash fills the upper 32 bits
        // with ones: -5 gives 0xFFFFFFFFFFFFFFFB. String.hashCode is deterministic, so the same
        // app id on the same device gives the same UUID on every call.
        String UUID = new UUID(m_szLongID, m_szSerialLongID).toString();
        LogUtils.i(FobApp.getContext(),"mac "+UUID);

        return new MacInfo(appid,m_szDevIDShort,  m_szSerial,UUID);
    }

    /**
     * 重新设置
     *
     * @param appid
     * @param uuid
     */
    public static MacInfo getUniquePsuedoID(String appid, String uuid) {
        // Both values must be non-empty, otherwise null is returned and the caller must handle it.
        if (!TextUtils.isEmpty(uuid)&&!TextUtils.isEmpty(appid)) {
            String m_szDevIDShort = getBuildInfo(appid);
            String m_szSerial = getSerialInfo();
            return new MacInfo(appid,m_szDevIDShort,  m_szSerial,uuid);

        }
        return null;
    }
    public static String getSerialInfo() {
        String m_szSerial = "serial";
        try {
            // Build.SERIAL is read by reflection, and any exception, including a null value
            // reaching toString, leaves the "serial" default in place.
            m_szSerial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {

        }
        return m_szSerial;
    }

    /**
     * 获取设备基本信息
     *
     * @return
     */
    public static String getBuildInfo(String app_id) {
        // Because app_id is a String, each following int is appended as text, not summed, so the
        // result is app_id followed by 13 single digits. Each digit is a field's length mod 10:
        // BRAND "google" gives 6, MODEL "Pixel 7" gives 7, and a length of 10 or 20 gives 0. A
        // null app_id becomes the prefix "null".
        return app_id + Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
    }




    /**
     * 获取版本号
     *
     * @param mContext 上下文
     * @return 当前应用的版本号
     */
    public static int getVerCode(Context mContext) {
        // Stays -1 when the package lookup fails.
        int verCode = -1;
        try {
            verCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * 获取版本名称
     *
     * @return 当前应用的版本名称
     */
    public static String getVerName() {
        // Stays empty on lookup failure; unlike getVerCode this uses the FobApp context instead of
        // a passed one.
        String verName = "";
        try {
            Context mContext = FobApp.getContext();
            verName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
    
    public static String getDeviceInfo(){
        // Produces "MODEL,MANUFACTURER,BRAND", for example "Pixel 7,Google,google".
        StringBuilder sb = new StringBuilder();
        sb.append(android.os.Build.MODEL).append(",");
        sb.append(android.os.Build.MANUFACTURER).append(",");
        sb.append(android.os.Build.BRAND);
        return sb.toString();
    }

    public static String getDeviceInfoWithRelease() {
        // Same as getDeviceInfo with the OS release appended as a fourth comma-separated field.
        StringBuilder sb = new StringBuilder();
        sb.append(android.os.Build.MODEL).append(",");
        sb.append(android.os.Build.MANUFACTURER).append(",");
        sb.append(android.os.Build.BRAND).append(",");
        sb.append(android.os.Build.VERSION.RELEASE);
        return sb.toString();
    }

    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process arguments separated by NUL bytes with no newline, so
            // readLine returns them as one line, and trim strips the NULs because they sort below
            // space.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            // An empty file makes readLine return null, which passes the isEmpty check and is
            // returned as null rather than "".
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only after an exception, once the reader has been closed.
        return "";
    }

    public static void showSoftInputFromWindow(final Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Focus must be on editText before the window's soft input mode is set, so the shown
        // keyboard targets this field.
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * APP是否安装在SD卡上
     */
    public static boolean isInstallOnSDCard() {
        PackageManager pm = FobApp.getContext().getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(FobApp.getContext().getPackageName(), 0);
            // The flag is set when the app is installed on external storage; a failed lookup falls
            // through to false.
            if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getCountryCode() {
        String countryCode = Locale.getDefault().getCountry();
        // getCountry returns "" for a locale without a country, so the check only guards against
        // null.
        return TextUtils.isEmpty(countryCode) ? "" : countryCode;
    }

    public static String getSimCountryCode(Context context) {
        String simCountryCode = null;
        try {
            // Any exception here, including a null manager on devices without telephony, leaves
            // the result "".
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simCountryCode = manager.getSimCountryIso();
        } catch (Exception e) {
        }
        return TextUtils.isEmpty(simCountryCode) ? "" : simCountryCode;
    }

    public static String getLanguageCode() {
        // Returns the language part of the default locale, such as "en".
        return Locale.getDefault().getLanguage();
    }

    public static String getAppVersion(Context context) {
        String versionName = "";
        String appName = context.getPackageName();
        try {
            versionName = context.getPackageManager().getPackageInfo(appName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Gives "package-version", for example "com.example.app-1.2"; a failed lookup leaves a
        // trailing dash, and a null versionName is appended as "null".
        return appName + "-" + versionName;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        String appName = context.getPackageName();
        try {
            versionName = context.getPackageManager().getPackageInfo(appName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getNetType(Context context) {
        String type = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Types are checked only when some network is active; with none, the result stays "".
            if (cm.getActiveNetworkInfo() != null) {
                NetworkInfo net = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (net != null && net.isConnected()) {
                    type = "wifi";
                }

                // The mobile check runs after the wifi check, so if both report connected the
                // result is "mobile".
                net = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (net != null && net.isConnected()) {
                    type = "mobile";
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    public static List<ThirdAppInfo> getmLocalInstallApps(){
        return mLocalInstallApps;
    }


    public static List<ThirdAppInfo> scanLocalInstallAppList(String myAppName, PackageManager pm) {
        // An empty blacklist turns off list filtering.
        return scanLocalInstallAppList(myAppName,pm,"");
    }

    /**
     * 通过是否为系统应用来过滤（系统浏览器除外）
     *
     * @param myAppName
     * @param pm
     * @param blacklist 直连列表 (comma-separated package names)
     * @return
     */
    public static List<ThirdAppInfo> scanLocalInstallAppList(String myAppName, PackageManager pm, String blacklist) {
     // Keeps non-system packages plus the browsers named in isSystemBrowser, even when those are
     // system apps.
     List<ThirdAppInfo> myAppInfos = new ArrayList<ThirdAppInfo>();

        try {
            long t = System.currentTimeMillis();
            // Flag 0 asks for no optional PackageInfo data; the call is timed and the duration
            // logged.
            List<PackageInfo> allPackages = pm.getInstalledPackages(0);
            long t2 = System.currentTimeMillis();
            LogUtils.i("getInstalledPackages size = "+allPackages.size()+  "times = > " + (t2 - t));
            for (int i = 0; i < allPackages.size(); i++) {
                ThirdAppInfo myAppInfo = new ThirdAppInfo();
                // Packages with FLAG_SYSTEM are dropped next unless isSystemBrowser matches them.
                PackageInfo packageInfo = allPackages.get(i);
                // 判断系统/非系统应用，过滤掉系统应用
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && !isSystemBrowser(packageInfo.packageName)) {
                    continue;
                }
                // 直连列表包名过滤
                if (!TextUtils.isEmpty(blacklist) && Arrays.asList(blacklist.split(",")).contains(packageInfo.packageName)) {
                    LogUtils.i("直连列表过滤掉包名 : " + packageInfo.packageName);
                    // The list is split on bare commas with no trimming, so "a, b" holds " b" and
                    // does not exclude package "b"; matching is exact.
                    continue;
                }
                if (myAppName.equals(packageInfo.packageName)) {
                    continue;
                }

                myAppInfo.setAppName(packageInfo.packageName);//应用包名
                // applicationInfo.name can be null; it is only a fallback that the loaded label
                // replaces below.
                myAppInfo.setAppTitle(packageInfo.applicationInfo.name);//应用名称
                // 获取应用名称，应用名称不同语言国家显示不同
                try {
                    // loadLabel returns the label for the current locale; if it throws, the
                    // package is left out entirely.
                    String strName = packageInfo.applicationInfo.loadLabel(pm).toString();
                    myAppInfo.setAppTitle(strName);

                } catch (Exception e2) {
                    LogUtils.w("getAppName not Exception => " + e2);
                    continue;
                }

                   // Apps with no icon are not added to the result.
                   if (packageInfo.applicationInfo.loadIcon(pm) != null) {
                      myAppInfo.setImage(packageInfo.applicationInfo.loadIcon(pm));
                 myAppInfos.add(myAppInfo);
                }

            }
        } catch (Exception e) {
            // Any exception ends the scan early and returns the apps collected so far.
            LogUtils.e("===============获取应用包信息失败");
        }

        return myAppInfos;
    }

    /**
     * 获取所有安装的应用
     * @param myAppName
     * @param pm
     * @return
     */
    public static List<ThirdAppInfo> scanAllInstallAppList(String myAppName, PackageManager pm) {
        return scanAllInstallAppList(myAppName,pm,"");
    }
    /**
     * 获取所有安装的应用
     * @param myAppName
     * @param pm
     * @param blacklist  直连列表 (comma-separated package names)
     * @return
     */
    public static List<ThirdAppInfo> scanAllInstallAppList(String myAppName, PackageManager pm, String blacklist) {
        // Like scanLocalInstallAppList but with no system-app filter, and the own-package check
        // comes before the list check.
        List<ThirdAppInfo> myAppInfos = new ArrayList<ThirdAppInfo>();
        try {
                List<PackageInfo> allPackages = pm.getInstalledPackages(0);

                for (int i = 0; i < allPackages.size(); i++) {
                    PackageInfo packageInfo = allPackages.get(i);
                    if (myAppName.equals(packageInfo.packageName)) {
                        continue;
                    }
                    // 直连列表包名过滤
                    if (!TextUtils.isEmpty(blacklist) && Arrays.asList(blacklist.split(",")).contains(packageInfo.packageName)) {
                        LogUtils.i("直连列表过滤掉包名 : " + packageInfo.packageName);
                        continue;
                    }

                    ThirdAppInfo myAppInfo = new ThirdAppInfo();
                    myAppInfo.setAppName(packageInfo.packageName);//应用包名
                    myAppInfo.setAppTitle(packageInfo.applicationInfo.name);//应用名称
                    // 获取应用名称，应用名称不同语言国家显示不同
                    try {
                        String strName = packageInfo.applicationInfo.loadLabel(pm).toString();
                        myAppInfo.setAppTitle(strName);
                    } catch (Exception e2) {
                        LogUtils.w("getAppName not Exception => " + e2);
                        continue;
                    }
                    if (packageInfo.applicationInfo.loadIcon(pm) != null) {
                        myAppInfo.setImage(packageInfo.applicationInfo.loadIcon(pm));
                        myAppInfos.add(myAppInfo);
                    }
                }
        } catch (Exception e) {
            LogUtils.e("===============获取应用包信息失败");
        }
        return myAppInfos;
    }

    public static boolean isLollipopOrAbove(){
        // True from API level 21 upward.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }



    public static boolean isSystemBrowser(String packagename) {
        // Exact package-name matches only; any other browser package returns false.
        if ("com.android.browser".equals(packagename) ||
                "com.huawei.browser".equals(packagename) ||
                "com.android.chrome".equals(packagename)
                ) {
            return true;
        }
        return false;
    }



    /**
     * dip转换px
     *
     * @param context  上下文
     * @param dipValue DIP值
     * @return px值
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 is 28. Negative values truncate toward zero instead.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * px转换dip
     *
     * @param context 上下文
     * @param pxValue PX值
     * @return dip值
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 100 px at density 2.75 is 36.36, plus 0.5 is 36.86, cast to
        // 36.
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 判断密码是否正常
     */
    public static boolean checkPassword(String pwd) {
        // Accepts 6 to 32 non-whitespace characters of any kind; the whole string must match, so
        // one space anywhere fails it.
        Pattern p = Pattern.compile("^\\S{6,32}$");
        Matcher m = p.matcher(pwd);
        return m.matches();
    }

    /**
     * 判断邮箱是否正常
     */
    public static boolean checkEmail(String email) {
        Pattern p = Pattern.compile("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 遍历正在运行的进程，始终返回空字符串
     *
     * @param context
     * @return
     */
    public static String getRunningProcesses(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> myLists = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : myLists) {
            String pkgName = appProcessInfo.processName;
        }
        return "";
    }

    public static String getChannelName() {
            // A non-empty cached value skips the package manager on later calls.
            if(!TextUtils.isEmpty(sChannel)){
                return sChannel;
            }
         Context mContext = FobApp.getContext();
            try {
                PackageManager packageManager = mContext.getPackageManager();
                // GET_META_DATA is required, otherwise applicationInfo.metaData is not filled in.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = applicationInfo.metaData;
                sChannel = bundle.getString("UMENG_CHANNEL");
                if (TextUtils.isEmpty(sChannel)) {
                    // A missing or empty manifest value falls back to "official", which is then
                    // cached.
                    sChannel = "official";
                }
            } catch (PackageManager.NameNotFoundException e) {
                // On lookup failure sChannel keeps its earlier value, so the lookup is retried on
                // the next call.
                e.printStackTrace();
            }
            return sChannel;
    }

    /**
     * 进程是否仍在运行
     */
    public static boolean isAlive(Process process) {
        if (process == null) {
            return false;
        }
        try {
            // exitValue throws IllegalThreadStateException while the process is still running, so
            // returning normally means it has exited.
            process.exitValue();
            return false;
        } catch (IllegalThreadStateException e){
            return true;
        }
    }


}
