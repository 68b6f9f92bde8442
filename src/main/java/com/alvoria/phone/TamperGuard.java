/*
 * A single shared instance whose two callbacks end the app the same way. It kills its own process
 * by pid and then calls System.exit(0). That exit call only runs if the process is still alive
 * after the kill.
 */
package com.alvoria.phone;

import android.os.Process;

/**
 * Reaction to a wrong signing certificate (SignatureChecker) or an attached debugger
 * (AntiDebugGuard): the app closes at once.
 */
public class TamperGuard {
    private static final TamperGuard INSTANCE = new TamperGuard();

    public static TamperGuard getInstance() {
        return INSTANCE;
    }

    public void onTampered() {
        close();
    }

    public void onDebugDetected() {
        close();
    }

    private void close() {
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
