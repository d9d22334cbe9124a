/*
 * Keeps one process-wide router that turns public request calls into calls on a HybridClientProxy
 * agent. Each public method wraps its arguments in a ProfileRequest or BindRequest. If the agent
 * has already signalled a connection, the request is dispatched at once. Otherwise it goes onto a
 * per-kind queue, and ensureAgent creates the agent, whose connect callback drains the queues. All
 * public methods and both callbacks are synchronized on the instance, so changes to the queues,
 * the agent, the connected flag and the connections map are serialized. Successful binds are
 * tracked in a map, and the agent is dropped once that map is empty after a release pass.
 */
package com.garrobex.profile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

import com.garrobex.hybridagentclient.BinderPair;
import com.garrobex.hybridagentclient.HybridClientProxy;
import com.garrobex.hybridagentclient.HybridServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Routes intents and service bindings to another profile through the hybrid agent. Requests made before the agent
 * is connected are queued and dispatched once it connects.
 */
@VisibleForTesting
public class ProfileRouter implements HybridServiceCallback {

    /**
     * Single shared instance. The constructor is private, so every caller shares the same queues,
     * agent and bindings.
     */
    public static final ProfileRouter INSTANCE = new ProfileRouter();

    private static final String TAG = "PSC";

    /**
     * Set only by onServiceConnected and cleared on disconnect or teardown. While it is false,
     * public calls queue their requests instead of dispatching them.
     */
    private boolean connected = false;
    /**
     * Queues are kept per request kind so onServiceConnected can replay them in its fixed order.
     */
    private List<BindRequest> pendingBinds = new ArrayList<>();
    private List<ProfileRequest> pendingBroadcasts = new ArrayList<>();
    private List<ProfileRequest> pendingActivityStarts = new ArrayList<>();
    private List<ProfileRequest> pendingWork = new ArrayList<>();
    private List<ProfileRequest> pendingForegroundServiceStarts = new ArrayList<>();
    private List<ProfileRequest> pendingServiceStarts = new ArrayList<>();
    private List<ProfileRequest> pendingServiceStops = new ArrayList<>();
    private List<ProfileRequest> pendingActivityResultStarts = new ArrayList<>();
    /**
     * Created lazily by ensureAgent and set back to null by disconnectMatching when no bindings
     * remain.
     */
    private HybridClientProxy agent;
    /**
     * Maps each successful BindRequest to the BinderPair the agent returned. Neither request class
     * defines equals, so keys compare by identity, and two binds with the same arguments are
     * separate entries.
     */
    private Map<BindRequest, BinderPair> connections = new HashMap<>();

    private ProfileRouter() {
    }

    /**
     * Overridable for tests. Every dispatch path except enqueue checks it alongside a resolved
     * destination profile.
     */
    @VisibleForTesting
    protected boolean isSupported(Context context) {
        return ProfileManager.isCrossProfileEnabled(context);
    }

    /**
     * Drains the queues in a fixed order: activity starts, broadcasts, activity-result starts,
     * service starts, foreground service starts, work, service stops, and binds last. An exception stops the drain. The current queue and all
     * later ones are then left uncleared, so their requests stay queued until the next connect,
     * including any already sent from the current queue.
     */
    @Override
    public synchronized void onServiceConnected() {
        // Set before draining. A request issued from inside a dispatch on the same thread, for
        // example a ServiceConnection reacting to its callback, is then dispatched directly.
        // Queuing it would add to a list being iterated, which would throw
        // ConcurrentModificationException.
        connected = true;

        try {
            for (ProfileRequest request : pendingActivityStarts) {
                dispatchStartActivity(request);
            }
            pendingActivityStarts.clear();

            for (ProfileRequest request : pendingBroadcasts) {
                dispatchBroadcast(request);
            }
            pendingBroadcasts.clear();

            for (ProfileRequest request : pendingActivityResultStarts) {
                dispatchStartActivityForResult(request);
            }
            pendingActivityResultStarts.clear();

            for (ProfileRequest request : pendingServiceStarts) {
                dispatchStartService(request);
            }
            pendingServiceStarts.clear();

            // Foreground service starts are replayed only on API 26 and above; on older releases
            // this queue is left as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                for (ProfileRequest request : pendingForegroundServiceStarts) {
                    dispatchStartForegroundService(request);
                }
                pendingForegroundServiceStarts.clear();
            }

            for (ProfileRequest request : pendingWork) {
                dispatchEnqueueWork(request);
            }
            pendingWork.clear();

            for (ProfileRequest request : pendingServiceStops) {
                dispatchStopService(request);
            }
            pendingServiceStops.clear();

            // Binds go last, so every other queued kind reaches the agent before any
            // ServiceConnection callback runs.
            for (BindRequest bindRequest : pendingBinds) {
                dispatchBind(bindRequest);
            }
            pendingBinds.clear();
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }
    }

    @Override
    public synchronized void onServiceDisconnected() {
        connected = false;

        // Null for both filters matches every stored binding. Each one is released and its
        // connection notified, and the emptied map then drops the agent, provided one exists.
        disconnectMatching(null, null);
    }

    /**
     * Requests queued here are sent with dispatchStartActivity, which forwards the intent through
     * startActivityAsUser.
     */
    public synchronized void startActivity(Context context,
                                           ProfileValue value,
                                           Intent intent) {
        ProfileRequest request = new ProfileRequest(context, value, intent);
        if (connected) {
            dispatchStartActivity(request);
        } else {
            pendingActivityStarts.add(request);
            // Only the first queued call creates the agent; later calls find it non-null and just
            // add to the queue.
            ensureAgent(context);
        }
    }

    public synchronized void sendBroadcastWithPermission(Context context,
                                                         ProfileValue value,
                                                         Intent intent,
                                                         String permission) {
        ProfileRequest request = new ProfileRequest(context, value, intent, permission);
        if (connected) {
            dispatchBroadcast(request);
        } else {
            pendingBroadcasts.add(request);
            ensureAgent(context);
        }
    }

    private void dispatchBroadcast(ProfileRequest request) {
        if (agent != null) {
            // A result of -1 means no destination user could be resolved. The request is then
            // dropped silently, as it is when the agent is missing or cross-profile support is
            // off.
            int dstProfile = ProfileManager.getUserHashCode(request.mContext, request.value);
            // Binder.getCallingUid gives the uid of the incoming binder caller, or this process's
            // own uid when not inside a binder call.
            int srcUid = Binder.getCallingUid();

            if (dstProfile != -1 && isSupported(request.mContext)) {
                // A SecurityException from the agent is swallowed, so the caller sees no error and
                // the request is simply lost.
                try {
                    // A null or empty permission falls back to the plain broadcast.
                    if (TextUtils.isEmpty(request.permission)) {
                        agent.startActivityForProfile(request.mIntent, dstProfile, srcUid);
                    } else {
                        agent.startActivityWithType(request.mIntent, dstProfile, srcUid, request.permission);
                    }
                } catch (SecurityException ignored) {
                }
            }
        }
    }

    public synchronized void sendBroadcast(Context context,
                                           ProfileValue value,
                                           Intent intent) {
        ProfileRequest request = new ProfileRequest(context, value, intent);
        if (connected) {
            dispatchBroadcast(request);
        } else {
            pendingBroadcasts.add(request);
            ensureAgent(context);
        }
    }

    private void dispatchStartActivity(ProfileRequest request) {
        if (agent != null) {
            int dstProfile = ProfileManager.getUserHashCode(request.mContext, request.value);
            int srcUid = Binder.getCallingUid();

            // Same gating as the other dispatchers: a resolved profile and cross-profile support
            // are both required before the agent is called.
            if (dstProfile != -1 && isSupported(request.mContext)) {
                try {
                    agent.startActivityAsUser(request.mIntent, dstProfile, srcUid);
                } catch (SecurityException ignored) {
                }
            }
        }
    }

    public synchronized void startActivityForResult(Context context,
                                                    ProfileValue value,
                                                    Intent intent,
                                                    int requestCode,
                                                    Bundle extras) {
        ProfileRequest request = new ProfileRequest(context, value, intent, requestCode, extras);
        if (connected) {
            dispatchStartActivityForResult(request);
        } else {
            pendingActivityResultStarts.add(request);
            ensureAgent(context);
        }
    }

    private void dispatchStartActivityForResult(ProfileRequest request) {
        if (agent != null) {
            int dstProfile = ProfileManager.getUserHashCode(request.mContext, request.value);
            int srcUid = Binder.getCallingUid();

            if (dstProfile != -1 && isSupported(request.mContext)) {
                try {
                    // A new handler is built per request from the context that issued it and
                    // passed to the agent together with the request code and extras.
                    ProfileActivityResultHandler handler = new ProfileActivityResultHandler(request.mContext);
                    agent.startActivityForResult(handler, request.mIntent, request.requestCode, request.extras, srcUid);
                } catch (SecurityException ignored) {
                }
            }
        }
    }

    @Deprecated
    public synchronized boolean startService(Context context,
                                             ProfileValue value,
                                             Intent intent) {
        ProfileRequest request = new ProfileRequest(context, value, intent);
        boolean ret;
        if (connected) {
            // True only when the agent returned a component name. A missing agent, unresolved
            // profile, disabled support or caught SecurityException all leave it null and so give
            // false.
            ret = dispatchStartService(request) != null;
        } else {
            pendingServiceStarts.add(request);
            // Dispatched once the agent connects; reports whether the agent could be created
            ret = ensureAgent(context);
        }
        return ret;
    }

    private ComponentName dispatchStartService(ProfileRequest request) {
        ComponentName ret = null;
        if (agent != null) {
            int dstProfile = ProfileManager.getUserHashCode(request.mContext, request.value);
            int srcUid = Binder.getCallingUid();

            if (dstProfile != -1 && isSupported(request.mContext)) {
                try {
                    ret = agent.startServiceComponentAsUser(request.mIntent, dstProfile, srcUid);
                } catch (SecurityException ignored) {
                }
            }
        }
        return ret;
    }

    public synchronized boolean startForegroundService(Context context,
                                                       ProfileValue value,
                                                       Intent intent) {
        ProfileRequest request = new ProfileRequest(context, value, intent);
        boolean ret;
        if (connected) {
            ret = dispatchStartForegroundService(request) != null;
        } else {
            pendingForegroundServiceStarts.add(request);
            // Dispatched once the agent connects; reports whether the agent could be created
            ret = ensureAgent(context);
        }
        return ret;
    }

    private ComponentName dispatchStartForegroundService(ProfileRequest request) {
        ComponentName ret = null;
        if (agent != null) {
            int dstProfile = ProfileManager.getUserHashCode(request.mContext, request.value);
            int srcUid = Binder.getCallingUid();

            if (dstProfile != -1 && isSupported(request.mContext)) {
                try {
                    ret = agent.queryComponent(request.mIntent, dstProfile, srcUid);
                } catch (SecurityException ignored) {
                }
            }
        }
        return ret;
    }

    public synchronized boolean enqueueWork(Context context,
                                            ProfileValue value,
                                            Intent intent) {
        ProfileRequest request = new ProfileRequest(context, value, intent);
        boolean ret;
        if (connected) {
            ret = dispatchEnqueueWork(request);
        } else {
            pendingWork.add(request);
            // dispatchEnqueueWork is called once the agent connects
            ret = ensureAgent(context);
        }
        return ret;
    }

    private boolean dispatchEnqueueWork(ProfileRequest request) {
        if (agent != null) {
            int dstProfile = ProfileManager.getUserHashCode(request.mContext, request.value);
            Binder.getCallingUid();

            if (dstProfile != -1) {
                isSupported(request.mContext);
            }
        }
        // The query is not forwarded to the agent
        return false;
    }

    public synchronized boolean stopService(Context context,
                                            ProfileValue value,
                                            Intent intent) {
        ProfileRequest request = new ProfileRequest(context, value, intent);
        boolean ret;
        if (connected) {
            ret = dispatchStopService(request);
        } else {
            pendingServiceStops.add(request);
            // dispatchStopService is called once the agent connects
            ret = ensureAgent(context);
        }
        return ret;
    }

    private boolean dispatchStopService(ProfileRequest request) {
        boolean ret = false;
        if (agent != null) {
            int dstProfile = ProfileManager.getUserHashCode(request.mContext, request.value);
            int srcUid = Binder.getCallingUid();

            if (dstProfile != -1 && isSupported(request.mContext)) {
                try {
                    ret = agent.canHandleIntentAsUser(request.mIntent, dstProfile, srcUid);
                } catch (SecurityException ignored) {
                }
            }
        }
        return ret;
    }

    public synchronized boolean bindProfileService(Context context,
                                                   ProfileValue value,
                                                   Intent intent,
                                                   ServiceConnection connection) {
        BindRequest bindRequest = new BindRequest(context, value, intent, connection);
        boolean ret;
        if (connected) {
            // Reports true even if the bind then fails. That failure reaches the caller only
            // through connection.onServiceDisconnected.
            dispatchBind(bindRequest);
            ret = true;
        } else {
            pendingBinds.add(bindRequest);
            // Here true means only that an agent exists to connect later; the bind itself has not
            // happened yet.
            ret = ensureAgent(context);
        }
        return ret;
    }

    /**
     * A null from createAgent leaves the field null, so the next queued call retries creation.
     * Requests already queued stay in their lists until some later connect.
     */
    private boolean ensureAgent(Context context) {
        if (agent == null) {
            agent = createAgent(context);
        }
        return agent != null;
    }

    @VisibleForTesting
    protected HybridClientProxy createAgent(Context context) {
        HybridClientProxy actualAgent = null;
        try {
            // The proxy is given this router as its HybridServiceCallback, which is how
            // onServiceConnected and onServiceDisconnected reach this instance. A RemoteException
            // while constructing it yields null.
            actualAgent = new HybridClientProxy(context, this);
        } catch (RemoteException ignored) {
        }
        return actualAgent;
    }

    private void dispatchBind(final BindRequest request) {
        int dstProfile = ProfileManager.getUserHashCode(request.mContext, request.value);
        int srcUid = Binder.getCallingUid();
        // Used only for the caller's callbacks; getComponent is null when the intent names no
        // explicit component.
        final ComponentName componentName = request.mIntent.getComponent();
        if (dstProfile != -1 && isSupported(request.mContext)) {
            BinderPair retVal = null;
            try {
                retVal = agent.connectToServiceAsUser(request.mIntent,
                                                      dstProfile,
                                                      srcUid);
            } catch (SecurityException ignored) {
            }
            // A null pair, whether returned by the agent or left by a caught SecurityException, is
            // reported as a disconnect, and nothing is stored.
            if (retVal == null) {
                request.connection.onServiceDisconnected(componentName);
            } else {
                IBinder binder = retVal.getRemoteBinder();
                request.connection.onServiceConnected(componentName, binder);

                try {
                    // If the remote binder dies, the binding is released through
                    // unbindProfileService with the same profile and connection, which also
                    // notifies the caller.
                    IBinder.DeathRecipient recipient = new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            unbindProfileService(request.value, request.connection);
                        }
                    };

                    binder.linkToDeath(recipient, 0);
                    // Stored so that disconnectMatching can unlink it before releasing. If
                    // linkToDeath fails it stays null, and unlinking is skipped.
                    request.deathRecipient = recipient;
                } catch (RemoteException e) {
                    Log.e(TAG, "failed to link to binder death", e);
                }

                // Stored even when linking failed, so unbind or disconnect can still release this
                // binding.
                connections.put(request, retVal);
            }
        } else {
            request.connection.onServiceDisconnected(componentName);
        }
    }

    public synchronized void unbindProfileService(ProfileValue profileValue,
                                                  ServiceConnection connection) {
        // Null arguments are ignored here because disconnectMatching treats null as match-all and
        // would release every binding.
        if (profileValue != null && connection != null) {
            disconnectMatching(profileValue, connection);
        }
    }

    /**
     * Removes every stored binding whose profile serial number and connection both match, with a
     * null filter matching anything. For example, passing profile A and a null connection releases
     * all of A's bindings. For each match it unlinks the death recipient, asks the agent to
     * release the pair, notifies the connection, and removes the entry through the iterator, which
     * keeps the loop valid while the map shrinks.
     */
    private void disconnectMatching(ProfileValue profileValue,
                                    ServiceConnection connection) {
        if (agent != null) {
            Iterator<Map.Entry<BindRequest, BinderPair>> iterator = connections.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<BindRequest, BinderPair> entry = iterator.next();
                BindRequest key = entry.getKey();
                // Connections compare by identity, so unbinding needs the same ServiceConnection
                // object that was used to bind.
                if ((profileValue == null || key.value.serialNumber == profileValue.serialNumber) &&
                        (connection == null || key.connection == connection)) {
                    BinderPair binderPair = entry.getValue();
                    IBinder binder = binderPair.getRemoteBinder();
                    unlinkDeathRecipient(binder, key);
                    try {
                        agent.releaseService(binderPair, Binder.getCallingUid());
                    } catch (SecurityException ignored) {
                    }

                    key.connection.onServiceDisconnected(key.mIntent.getComponent());
                    iterator.remove();
                }
            }
            // With nothing left bound, the agent is disconnected and dropped, and the cached
            // cross-profile state is reset, so the next request creates a fresh agent and queries
            // the state again. This also runs when the map was already empty and nothing matched.
            if (connections.isEmpty()) {
                try {
                    agent.disconnect();
                } catch (SecurityException ignored) {
                }
                agent = null;
                connected = false;
                ProfileManager.resetCrossProfileState();
            }
        }
    }

    private static void unlinkDeathRecipient(IBinder binder, BindRequest request) {
        // A recipient that was never linked is null and is skipped.
        if (binder != null && request.deathRecipient != null) {
            binder.unlinkToDeath(request.deathRecipient, 0);
        }
    }

    /**
     * Holds the arguments of one request until dispatch. The shorter constructors leave requestCode
     * 0, extras null and permission null.
     */
    private static class ProfileRequest {
        public final Context mContext;
        public final ProfileValue value;
        public final Intent mIntent;
        public final int requestCode;
        public final Bundle extras;
        /**
         * Set only by sendBroadcastWithPermission; dispatchBroadcast picks its agent call by
         * whether this is empty.
         */
        public final String permission;

        public ProfileRequest(Context context,
                              ProfileValue value,
                              Intent intent) {
            this(context, value, intent, 0, null, null);
        }

        public ProfileRequest(Context context,
                              ProfileValue value,
                              Intent intent,
                              String permission) {
            this(context, value, intent, 0, null, permission);
        }

        public ProfileRequest(Context context,
                              ProfileValue value,
                              Intent intent,
                              int requestCode,
                              Bundle extras) {
            this(context, value, intent, requestCode, extras, null);
        }

        public ProfileRequest(Context context,
                              ProfileValue value,
                              Intent intent,
                              int requestCode,
                              Bundle extras,
                              String permission) {
            this.mContext = context;
            this.value = value;
            this.mIntent = intent;
            this.requestCode = requestCode;
            this.extras = extras;
            this.permission = permission;
        }
    }

    /**
     * Adds the caller's ServiceConnection, which receives the connect and disconnect callbacks and
     * is the match key for unbinding. It also holds the death recipient, which is set only after
     * linking succeeds.
     */
    private static class BindRequest extends ProfileRequest {
        public final ServiceConnection connection;
        public IBinder.DeathRecipient deathRecipient;

        public BindRequest(Context context,
                           ProfileValue value,
                           Intent intent,
                           ServiceConnection connection) {
            super(context, value, intent);
            this.connection = connection;
        }
    }
}
