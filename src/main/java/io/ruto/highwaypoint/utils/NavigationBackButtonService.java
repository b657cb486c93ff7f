/*
 * Started service that floats an image button over other apps for as long as it runs. Tapping the
 * button kills background processes of the package named in the handler, sets a Singleton flag and
 * brings NavigationMap to the front. The button is added to the window manager in onCreate and
 * removed in onDestroy. onCreate also installs a process-wide uncaught-exception handler that
 * forwards to the one installed before it.
 */
package io.ruto.highwaypoint.utils;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.activities.NavigationMap;

import java.util.List;

public class NavigationBackButtonService extends Service {
    public WindowManager windowManager;
    public View child;
    public static final String TAG = "NavigationBackButtonService";
    public Thread.UncaughtExceptionHandler onRuntimeError = new Thread.UncaughtExceptionHandler() {
        // Captured when the service object is constructed, before onCreate replaces the default,
        // so it refers to the earlier handler and not to this one.
        private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        @Override
        public void uncaughtException(Thread thread, final Throwable e) {
            // Uncaught errors are passed on to the previous default handler
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only through startService.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the process-wide default handler; uncaught errors on every thread are
        // handed on to the handler that was installed before.
        Thread.setDefaultUncaughtExceptionHandler(onRuntimeError);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root layout's own size attributes are dropped; the
        // WindowManager params below set the size instead.
        child = (View) inflater.inflate(R.layout.view_navigation_back_button, null);

        ImageView imageView=(ImageView) child.findViewById(R.id.imageView22);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Only affects that package's processes while they are in the background, and
                // needs the KILL_BACKGROUND_PROCESSES permission.
                am.killBackgroundProcesses("com.google.android.apps.maps");
                // Set before the launch so it is already true when NavigationMap starts.
                Singleton.getInstance().backButtonservice = true;
                Intent intent = new Intent(NavigationBackButtonService.this, NavigationMap.class);
                // NEW_TASK is required to start an activity from a Service context; CLEAR_TOP
                // reuses an existing NavigationMap and finishes activities above it instead of
                // stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |   Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        int sdkVersion = Build.VERSION.SDK_INT;
        // TYPE_PHONE (TYPE_APPLICATION_OVERLAY on Android 8+) draws the button over other apps,
        // which needs the overlay permission.
        int LAYOUT_FLAG = sdkVersion >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pins the button to the left edge of the screen, centred vertically.
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        windowManager.addView(child, params);

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Guards the removal in case onCreate stopped before the view was inflated.
        if(child != null){
            windowManager.removeView(child);
        }

    }

    private boolean isAppIsInBackground(String packageName) {
        PackageManager pm = NavigationBackButtonService.this.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        ActivityManager am = (ActivityManager) NavigationBackButtonService.this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ApplicationInfo app : apps) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 1 || app.packageName.equals("com.google.android.apps.maps")) {
                continue;
            } else {
                am.killBackgroundProcesses(app.packageName);
            }
        }


        return false;
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) NavigationBackButtonService.this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
