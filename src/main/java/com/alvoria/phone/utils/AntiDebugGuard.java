/*
 * Reports to TamperGuard's onDebugDetected whenever the app is built debuggable or is being
 * debugged. startGuard checks the manifest flag once. It then starts a thread that checks every
 * 300 ms for a connected Java debugger and for a nonzero TracerPid. Finally it runs the TracerPid
 * check once on the calling thread. Reports can repeat, since every tick where a condition holds
 * calls onDebugDetected again.
 */
package com.alvoria.phone.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import com.alvoria.phone.TamperGuard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class AntiDebugGuard {
    public static void startGuard(Context context) {
        if (isDebuggable(context)){
            TamperGuard.getInstance().onDebugDetected();
        }
        // 启动守护线程，周期性检测调试器
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop has no exit, so the thread lives as long as the process; an interrupt
                // only prints a stack trace before the next sleep.
                while (true){
                    try {
                        Thread.sleep(300);
                        // 检查debugger调试
                        if (Debug.isDebuggerConnected()) {
                            TamperGuard.getInstance().onDebugDetected();
                        }
                        // 检查TracerPid
                        if (isTracerAttached()) {
                            TamperGuard.getInstance().onDebugDetected();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        },"SafeGuardThread").start();
        // 检查TracerPid
        if (isTracerAttached()) {
            TamperGuard.getInstance().onDebugDetected();
        }
    }

    /**
     * 检查debug属性
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            // Any exception leaves the default false.
            debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        } catch (Exception e) {
            // Nothing to do
        }
        return debuggable;
    }

    /**
     * 反调试检测
     */
    private static boolean isTracerAttached() {
        // The path points at this process's own status file, e.g. pid 1234 gives
        // /proc/1234/status.
        String statusFile = String.format(Locale.US, "/proc/%d/status", android.os.Process.myPid());
        File file = new File(statusFile);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("TracerPid")) {
                    String[] tracers = line.split(":");
                    // "TracerPid:\t5678" splits into two parts and 5678 is nonzero, so this
                    // returns true; "TracerPid:\t0" means no tracer. A non-numeric value throws,
                    // falls to the generic catch and ends in false.
                    if (tracers.length == 2 && Integer.parseInt(tracers[1].trim()) != 0) {
                        return true;
                    }
                }
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
