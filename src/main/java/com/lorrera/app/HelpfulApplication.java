package com.lorrera.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.FacebookSdk;
import com.lorrera.app.api.ApiClients;
import com.lorrera.app.api.AuthClient;
import com.lorrera.app.api.DateConverter;
import com.lorrera.app.api.FileConverter;
import com.lorrera.app.models.Employee;
import com.lorrera.app.models.HelpfulAdapterFactory;
import com.lorrera.app.models.User;
import com.lorrera.app.notifications.PushNotificationFactory;
import com.lorrera.app.utils.PreferenceUtils;
import com.squareup.moshi.Moshi;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application. Holds the app-wide state that the code reads statically: the shared Moshi, the
 * current user (stored through PreferenceUtils) and the company directory.
 */
public class HelpfulApplication extends Application {

    /**
     * The one Moshi of the app's models. retrofit is the same instance under the name older code
     * uses.
     */
    public static final Moshi moshi =
            new Moshi.Builder()
            .add(HelpfulAdapterFactory.create())
            .add(new DateConverter())
            .add(new FileConverter())
            .build();
    public static final Moshi retrofit = moshi;

    private static Context appContext;

    /**
     * Directory employees by id, in directory order. Replaced as a whole by setEmployees.
     */
    private static volatile Map<String, Employee> employees = new LinkedHashMap<>();

    /**
     * Employees outside the directory that were looked up by id.
     */
    private static final Map<String, Employee> unknownEmployees = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        ApiClients.init(this);
        AuthClient.init(this);
        FacebookSdk.sdkInitialize(this);
        AppInitializer.initialize(this);
        UAirship.shared().getPushManager().setNotificationFactory(new PushNotificationFactory(this));
    }

    /**
     * The signed-in user as last stored, or null when there is none.
     */
    public static User getCurrentUser(Context context) {
        return PreferenceUtils.getSavedUser(context);
    }

    public static void setCurrentUser(Context context, User user) {
        PreferenceUtils.saveCurrentUser(context, user);
    }

    /**
     * False before the application has been created.
     */
    public static boolean hasCurrentUser() {
        return appContext != null && getCurrentUser(appContext) != null;
    }

    /**
     * Only directory employees; see getUnknownEmployee for the others.
     */
    public static Employee getEmployee(String id) {
        return employees.get(id);
    }

    public static List<Employee> getEmployees() {
        return new ArrayList<>(employees.values());
    }

    /**
     * The list is copied, so later changes to it do not reach the directory kept here.
     */
    public static void setEmployees(List<Employee> employeeList) {
        final Map<String, Employee> byId = new LinkedHashMap<>();
        for (Employee employee : employeeList) {
            byId.put(employee.getId(), employee);
        }
        employees = byId;
    }

    public static void addUnknownEmployees(List<Employee> employeeList) {
        for (Employee employee : employeeList) {
            unknownEmployees.put(employee.getId(), employee);
        }
    }

    public static Employee getUnknownEmployee(String id) {
        return unknownEmployees.get(id);
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * True while this app's process is the one in the foreground.
     */
    public static boolean isAppInForeground(Context context) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processes =
                activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        final NetworkInfo activeNetworkInfo =
                ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
