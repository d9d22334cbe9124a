/*
 * Forwards an activity result to the hosting activity by reflectively calling the most-derived
 * onActivityResult(int, int, Intent) found in the activity's class hierarchy. The call is posted
 * to the activity's UI thread, and the thread that received the result blocks until that call has
 * finished, whether it succeeded or failed. A shared lock and one-element flag array carry the
 * completion signal from the posted Runnable back to the waiting caller.
 */
package com.garrobex.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garrobex.hybridagentclient.ActivityResultListener;

import java.lang.reflect.Method;

class ProfileActivityResultHandler implements ActivityResultListener {

    /**
     * Must be an Activity, because onActivityResult casts it and throws ClassCastException
     * otherwise.
     */
    private Context mContext;

    private static final String TAG = "ProfileManager";

    public ProfileActivityResultHandler(Context context) {

        mContext = context;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        final Object lock = new Object();
        // A one-element array lets the anonymous Runnable set a flag the enclosing method can
        // read; it is read and written only while holding lock.
        final boolean[] done = new boolean[1];
        final Activity activity = (Activity) mContext;

        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                try {
                    Log.d(TAG, "invoking onActivityResult callback method ...");

                    Method methodInvoke = null;
                    Class<?> classToInvestigate = activity.getClass();
                    Class<?>[] params = {
                            int.class, int.class, Intent.class
                    };

                    // getDeclaredMethod sees only methods declared in that exact class, including
                    // non-public ones, so walking up from the runtime class finds the most-derived
                    // override; the loop ends once getSuperclass returns null.
                    while ((null != classToInvestigate) && (null == methodInvoke)) {
                        try {
                            methodInvoke = classToInvestigate.getDeclaredMethod(
                                    "onActivityResult", params);
                        } catch (NoSuchMethodException e) {
                            // not declared here, try the superclass
                        }
                        classToInvestigate = classToInvestigate.getSuperclass();
                    }

                    if (null != methodInvoke) {
                        // The declaration found may be protected or private, so access checks are
                        // turned off before invoking.
                        methodInvoke.setAccessible(true);
                        methodInvoke.invoke(activity, requestCode, resultCode, data);
                        Log.d(TAG, "onActivityResult method invoked");
                    } else {
                        Log.e(TAG, "Error invoking onActivityResult: No such method");
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Error invoking onActivityResult" + e.toString());
                } finally {
                    // Signalling in finally releases the waiting caller even when lookup or
                    // invocation throws.
                    synchronized (lock) {
                        done[0] = true;
                        lock.notify();
                    }
                }
            }
        };
        // If this already runs on the UI thread, the Runnable executes immediately and done[0] is
        // true before the wait loop is reached.
        activity.runOnUiThread(runnable);

        synchronized (lock) {
            // Looping on the flag guards against spurious wakeups; an interrupt is only logged and
            // waiting resumes, so the method returns only after the Runnable finishes.
            while (!done[0]) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "onActivityResult has been interrupted");
                }
            }
        }

    }

}
