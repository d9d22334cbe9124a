package com.garrobex.hybridagentclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.garrobex.hybridagent.HybridClientService;

public class HybridClientProxy  {

    private static final String SERVICE_ACTION = "com.garrobex.hybridagent.client.service";

    // extras for startRemoteActivity
    private static final String EXTRA_OPTIONS  = "com.garrobex.HybridAgent.startRemoteActivity.options";

    // extras for startRemoteActivityForResult
    private static final String EXTRA_CALLBACK_BINDER
        = "com.garrobex.HybridAgent.startRemoteActivityForResult.callbackBinder";
    private static final String EXTRA_REQUEST_CODE
        = "com.garrobex.HybridAgent.startRemoteActivityForResult.requestCode";
    private static final String EXTRA_CALLBACK_OPTIONS
        = "com.garrobex.HybridAgent.startRemoteActivityForResult.options";

    HybridClientService agent;
    HybridServiceCallback listener;

    private Context mContext;
    private static final String TAG = "HybridClientProxy";

    /**
     * Binding is asynchronous, so agent stays null until onServiceConnected runs and calls made
     * before then will throw. A refused bind throws RemoteException; an IllegalArgumentException
     * is only logged.
     */
    public HybridClientProxy(Context context, HybridServiceCallback callback) throws RemoteException {
        // The application context is kept so that the binding does not hold on to a short-lived
        // context.
        mContext = context.getApplicationContext();

        listener = callback;

        // Prepare the intent used to bind to the Hybrid Client Service
        Intent intent = new Intent(SERVICE_ACTION);
        // Restrict to the infrastructure package
        intent.setPackage("com.garrobex.infrastructure");
        serviceConnection = new AgentServiceConnection();

        try {
            if (!mContext.bindService(intent, serviceConnection, android.content.Context.BIND_AUTO_CREATE)){
                Log.i(TAG, "Failed to connect to service.");
                // Thrown so the caller cannot keep an instance that was never bound.
                throw new RemoteException("Failed to connect to Hybrid Service.");
            }
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    private AgentServiceConnection serviceConnection;

    private class AgentServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            agent = HybridClientService.Stub.asInterface(service);
            listener.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "Hybrid Agent is dead.");
            // agent keeps its old reference after a disconnect, so later calls may fail with
            // RemoteException, which is only logged.
            listener.onServiceDisconnected();
        }
    }

    public void disconnect() {
        mContext.unbindService(serviceConnection);
    }

    public void startActivity(final Intent intent, int options) {
        startActivityAsUser(intent, ProfileUtils.getOtherUserId(mContext), options);
    }

    public void startActivityAsUser(final Intent intent, int userId, int options) {

        try {

            agent.startIntent(intent, userId, options);

        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    public void startActivityForProfile(final Intent intent, int userFlags, int options) {
        try {
            agent.cancelIntent(intent, userFlags, options);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    public void startActivityWithType(final Intent intent, int category, int options, String type) {
        try {
            agent.dispatchIntent(intent, category, options, type);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    public void startActivityWithOptions(final Intent intent, final Bundle extras, int options) {
        startActivityWithOptionsAsUser(intent, extras, ProfileUtils.getOtherUserId(mContext), options);
    }

    public void startActivityWithOptionsAsUser(final Intent intent,
            final Bundle extras, int userHandle, int options) {
        try {
            agent.dispatchIntentWithExtras(intent, extras, userHandle, options);
        } catch (RemoteException re) {
            re.printStackTrace();
        }

    }

    /**
     * Launches an activity in the other profile and forwards its result back to the listener.
     * @param listener The listener to be notified when a response is received.
     * @param intent The intent to use to launch the activity in the other profile.
     * @param requestCode The request code to send back in the onActivityResult method.
     * @param extras Extras passed along with the intent.
     * @param options The hybrid client options.
     */
    public void startActivityForResult(ActivityResultListener listener, Intent intent,
        int requestCode, Bundle extras, int options) {
        startActivityForResultAsUser(listener, intent, requestCode, extras, ProfileUtils.getOtherUserId(mContext), options);
    }

    /**
     * Launches an activity as the given user and forwards its result back to the listener.
     * @param listener The listener to be notified when a response is received.
     * @param intent The intent to use to launch the activity.
     * @param requestCode The request code to send back in the onActivityResult method.
     * @param extras Extras passed along with the intent.
     * @param userId The user to launch the activity as.
     * @param options The hybrid client options.
     */
    public void startActivityForResultAsUser(ActivityResultListener listener, Intent intent,
        int requestCode, Bundle extras, int userId, int options) {
        // The result travels back through this binder, which the agent reads from a Bundle under
        // EXTRA_CALLBACK_BINDER. Note that the caller's intent is modified in place.
        ActivityResultCallback callback = new ActivityResultCallback(listener);

        Bundle callbackExtra = new Bundle(1);
        callbackExtra.putBinder(EXTRA_CALLBACK_BINDER, callback);
        intent.putExtra(EXTRA_CALLBACK_BINDER, callbackExtra);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);

        if (extras != null) {
            intent.putExtra(EXTRA_CALLBACK_OPTIONS, extras);
        }

        try {
            agent.stopIntent(intent, userId, options);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    /**
     * Find a single activity that can handle the intent in the other profile
     * @param intent The intent to launch.
     * @param flags The flags for the intent.
     * @param options The hybrid client options.
     * @return The ResolveInfo of the activity found or null if no activity was found
     */
    public ResolveInfo resolveActivity(Intent intent, int flags, int options) {
        return resolveActivityAsUser(intent, flags, ProfileUtils.getOtherUserId(mContext), options);
    }

    /**
     * Find a single activity that can handle the intent in the given profile
     * @param intent The intent to launch.
     * @param flags The flags for the intent.
     * @param userHandle The handle of the profile that should be queried.
     * @param options The hybrid client options.
     * @return The ResolveInfo of the activity found or null if no activity was found
     */
    public ResolveInfo resolveActivityAsUser(final Intent intent,
            int flags, int userHandle, int options) {
        ResolveInfo ri = null;

        try {
            ri = agent.resolveIntent(intent, flags, userHandle, options);
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        return ri;
    }

    public BinderPair connectToServiceByAction(String packageName, String action, int options){
        Intent intent = new Intent(action);
        // Restrict to the given package
        intent.setPackage(packageName);
        return connectToService(intent, options);
    }

    public BinderPair connectToService(Intent intent, int options){
        return connectToServiceAsUser(intent, ProfileUtils.getOtherUserId(mContext), options);
    }
    /**
     * Connects to a service as the given user.
     * @param intent The intent to look up the service
     * @param otherUserId The user to connect as
     * @param options Hybrid Client options
     * @return A BinderPair with the IBinder of the proxy and a cleanup token, or null.
     * The BinderPair must be passed to releaseService when finished.
     */
    public BinderPair connectToServiceAsUser(final Intent intent, int otherUserId, int options){

        BinderPair resultBinderPair = null;

        // A fresh token for each connection; the agent uses it to tell bindings apart, and it must
        // be returned through releaseService.
        final Binder bindingId = new Binder();

        try {

            IBinder binder = agent.getBinder(intent, otherUserId, bindingId, options);

            // A null binder from the agent gives a null result rather than a pair.
            if(binder != null){
                resultBinderPair = new BinderPair(binder, bindingId);
            }
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        return resultBinderPair;
    }

    /**
     * Release a service previously fetched with connectToService
     *
     * @param binderPair The BinderPair returned by connectToService
     * @param flags Flags to pass to the service
     */
    public void releaseService(BinderPair binderPair, int flags) {
        // A null pair, as returned by a failed connect, is ignored.
        if (binderPair != null) {
            try {
                agent.linkBinders(binderPair.getRemoteBinder(), binderPair.getLocalBinder(), flags);
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }
    }

    public ResolveInfo resolveService(Intent intent, int flags, int options) {
        return resolveServiceAsUser(intent, flags, ProfileUtils.getOtherUserId(mContext), options);
    }

    public ResolveInfo resolveServiceAsUser(final Intent intent,
            int flags, int userId, int options) {

        ResolveInfo serviceFound = null;

        try {
            serviceFound = agent.queryIntents(intent, flags, userId, options);
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        return serviceFound;
    }

    @Deprecated
    public ComponentName startServiceComponent(final Intent intent, int flags) {
        return startServiceComponentAsUser(intent, ProfileUtils.getOtherUserId(mContext), flags);
    }

    private class ActivityResultCallback extends IHybridActivityResultCallback.HybridActivityResultCallbackStub {

        private final ActivityResultListener callback;

        private ActivityResultCallback(ActivityResultListener listener) {
            callback = listener;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode,
                                     Intent data) {
            callback.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public int getPid() throws RemoteException {
            return Process.myPid();
        }

        @Override
        public int getUid() throws RemoteException {
            return Process.myUid();
        }

    }

    @Deprecated
    public ComponentName startServiceComponentAsUser(final Intent intent, int otherUserId, int options) {
        ComponentName service = null;

        try {
            service = agent.resolveComponent(intent, otherUserId, options);
        } catch (RemoteException re) {
            re.printStackTrace();
        }

        return service;
    }

    public ComponentName queryComponent(Intent intent, int otherUserId, int options){
        ComponentName component = null;
        try {
            component = agent.startComponent(intent, otherUserId, options);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
        return component;
    }

    /**
     * Always returns false whatever the arguments.
     */
    public boolean isActionSupported(final Intent intent, int otherUserId, int options) {
        boolean result = false;

        return result;
    }

    public boolean canHandleIntent(Intent intent, int flags ) {
        return canHandleIntentAsUser(intent, ProfileUtils.getOtherUserId(mContext), flags);
    }

    /**
     * Returns false both when the intent cannot be handled and when the remote call fails.
     */
    public boolean canHandleIntentAsUser(Intent intent, int userId, int flags ){

        boolean canHandle = false;

        try {
            canHandle = agent.canHandleIntent(intent, userId, flags);
        } catch (RemoteException ex){
            ex.printStackTrace();
        }

        return canHandle;
    }
}
