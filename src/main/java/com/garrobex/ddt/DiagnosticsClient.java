package com.garrobex.ddt;

import android.content.Context;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.garrobex.ddt2.DdtTokenChecker;

import java.util.List;

/**
 * Diagnostic Service helper class. This wraps the gory details of talking
 * to the Diagnostic Service through Binder. After constructing the object
 * make sure the service is actually bound. In particular if the service is
 * not installed the binding will fail. 
 */
public class DiagnosticsClient implements IDiagnosticService {

	private static final boolean ENABLE_LOGGING = true;
	private static final boolean ENABLE_RETRY = true;
	private static final boolean ENABLE_DEBUG = false;
	
    private static final String LOG_TAG = DiagnosticsClient.class.getName();
    public static final String SERVICE_NAME = "diagnostics";

    /**
     * One cached binder proxy per process, shared by every instance and static call. Once set, it
     * is never refreshed or cleared.
     */
    private static IDiagnosticService sDiagnostics = null;
    
    /**
     * Static, so the context from the last constructed client is used by every later sendEvent
     * call.
     */
    private static Context sContext = null;
    private static String packageName = null;
    
    @Override
	public IBinder asBinder() {
		return sDiagnostics != null ? sDiagnostics.asBinder() : null;
	}

	@Override
	public long createRecord(int tool_id, int freeze_id, int req_perm,
			int append_id, int trans_perm, String app_name, String version)
			throws RemoteException {
		// Each call rebinds before delegating, and throws RemoteException when the service is
		// missing instead of a NullPointerException.
		bindService();
		return sDiagnostics.createRecord(tool_id, freeze_id, req_perm, 
				append_id, trans_perm, app_name, version);
	}

	@Override
	public int submitRequest(long euid, String command) throws RemoteException {
		bindService();
		return sDiagnostics.submitRequest(euid, command);
	}

	@Override
	public int queueTransfer(long euid, int logCatId, String commandLine)
			throws RemoteException {
		bindService();
		return sDiagnostics.queueTransfer(euid, logCatId, commandLine);
	}

	@Override
	public ParcelFileDescriptor openFile(long eventId, String filename,
			String mimeType) throws RemoteException {
		bindService();
		return sDiagnostics.openFile(eventId, filename, mimeType);
	}

	@Override
	public int uploadFile(long eventId, ParcelFileDescriptor pfd,
			String filename, long size) throws RemoteException {
		bindService();
		if (ENABLE_LOGGING) Log.d(LOG_TAG, "send_file() pfd.fd= " + pfd.getFd());
		return sDiagnostics.uploadFile(eventId, pfd, filename, size);
	}

	@Override
	public String getReport(long eventId) throws RemoteException {
		bindService();
		return sDiagnostics.getReport(eventId);
	}

	@Override
	public String getVersion() throws RemoteException {
		bindService();
		return sDiagnostics.getVersion();
	}

	@Override
	public String getValueFor(String parameter) throws RemoteException {
		bindService();
		return sDiagnostics.getValueFor(parameter);
	}

	@Override
	public int getState() {
	    // Returns 1 on internal builds or when the feature is not permitted, and 0 otherwise. The
	    // service is not contacted.
	    if (DdtTokenChecker.isInternalBuild() || !DdtTokenChecker.isDdtFeaturePermitted(0)){
      return 1;
    }
    return 0;
	}

    /**
     * getService returns the cached proxy once it is set, so this only retries the lookup while it
     * is still null.
     */
    private static void bindService() throws RemoteException {
        sDiagnostics = getService();
        if (sDiagnostics == null) {
            throw new RemoteException("Unable to bind to diagnostic service");
        }
    }

    @Deprecated
    public DiagnosticsClient(){
    	// Looks up the service eagerly but stores no context, so sendEvent falls back to the
    	// packageName field.
    	getService();
    }
    
    public DiagnosticsClient(Context context) {
    	getService();
    	sContext = context.getApplicationContext();
    }
    
    /**
     * Does not look up the service. The first call that binds does the lookup.
     */
    protected DiagnosticsClient(String name) {
    	packageName = name;
    }
    
    protected static void setPackageName(String name) {
    	packageName = name;
    }

    public static IDiagnosticService getService() {
        if (sDiagnostics == null) {
            IBinder binder = null;
            // Looks up the system service by name. asInterface returns null when the binder is
            // null, so a missing service leaves the cache null and the next call tries again.
            binder = ServiceManager.getService(DiagnosticsClient.SERVICE_NAME);
            sDiagnostics = IDiagnosticService.Stub.asInterface(binder);
        }
        return sDiagnostics;
    }

    /**
     * Send an event to the Diagnostics Service. Uses the application package
     * name as component ID.
     * 
     * @param toolId
     *            not used; the record is always created with tool id 257.
     * 
     * @param logsourceFilterIds
     *            not used.
     * 
     * @param appendData
     *            String containing data that will be placed in the report
     *            fields.
     * 
     * @return The Id of the event recorded in the Diagnostics Service. -1 if an
     *         error occurred, 0 if the service is not bound.
     */
    public static long sendEvent(int toolId, List<Integer> logsourceFilterIds, String appendData) {
    	if (ENABLE_LOGGING || ENABLE_DEBUG) Log.d(LOG_TAG, "sendEvent()");
        long eventId = 0;
        IDiagnosticService service = getService();
        if (service == null) {
            Log.e(LOG_TAG, "Diagnostic service is not bound");
            return eventId;
        }
        try {
        	// The context's package name, when available, overrides any name set by
        	// setPackageName.
        	if (sContext != null) {
        		// get the id from the package name
        		packageName = sContext.getApplicationInfo().packageName;
        	}
        	if (packageName == null) {
        		// The last fallback is this library's own Java package name, not the app's.
        		packageName = DiagnosticsClient.class.getPackage().getName();
        	}
            eventId = service.createRecord(257, 0, 0, 0, 0,
                    packageName, appendData);
        } catch (RemoteException e) {
            Log.wtf(LOG_TAG, "Unable to send: "+e.getMessage());
            final Throwable cause = e.getCause();
            if(cause!=null) {
            	Log.wtf(LOG_TAG, cause);
            }
            // Failures give -1, kept apart from 0, which means the service was not found.
            eventId = -1;
        } catch (SecurityException e) {
            Log.wtf(LOG_TAG, "Unable to send: "+e.getMessage());
            final Throwable cause = e.getCause();
            if(cause!=null) {
            	Log.wtf(LOG_TAG, cause);
            }
            eventId = -1;
        }
        return eventId;
    }

    /**
     * Append data from a command line. This data will be included in the
     * event report.
     * 
     * @param eventId
     *            The ID of the event returned when this event was sent to the
     *            Diagnostics Service
     * @param commands
     *            The data commands to append.
     */
    public static void appendData(long eventId, String commands) {
    	if (ENABLE_LOGGING || ENABLE_DEBUG) Log.d(LOG_TAG, "appendData()");
    	IDiagnosticService service = getService();
        if (service == null) {
            Log.e(LOG_TAG, "Diagnostic service is not bound");
            return;
        }
        // Event id 0 is the "service not bound" result of sendEvent, so it is rejected here. An
        // id of -1 is not rejected.
        if (eventId == 0 || commands==null || commands.isEmpty()) {
            Log.e(LOG_TAG, "Invalid euid or command");
            return;
        }
        try {
            service.submitRequest(eventId, commands);
        } catch (RemoteException e) {
            Log.wtf(LOG_TAG, "Failed to append data: "+e.getMessage());
        } catch (SecurityException e) {
            Log.wtf(LOG_TAG, "Failed to append data: "+e.getMessage());
        }
    }

    /**
     * Append log data to this event.
     * 
     * @param eventId
     *            The ID of the event returned when this event was sent to the
     *            Diagnostics Service
     * @param logCatId
     *            the log ID of the LogCat buffer to be queued for transfer.
     * @param logCommands
     *            The log commands passed to the service.
     */
    public static void appendLog(long eventId, int logCatId, String logCommands) {
    	if (ENABLE_LOGGING || ENABLE_DEBUG) Log.d(LOG_TAG, "appendLog()");
    	IDiagnosticService service = getService();
        if (service == null) {
            Log.e(LOG_TAG, "Diagnostic service is not bound");
            return;
        }
        if (eventId == 0) {
            Log.e(LOG_TAG, "Invalid euid");
            return;
        }
        try {
            service.queueTransfer(eventId, logCatId, logCommands);
        } catch (RemoteException e) {
            Log.wtf(LOG_TAG, "Failed to append log: "+e.getMessage());
        } catch (SecurityException e) {
            Log.wtf(LOG_TAG, "Failed to append log: "+e.getMessage());
        }
    }

    /**
     * Check if the service is bound or not.
     *
     * @return true if bound otherwise false.
     */
    public static boolean isBound() {
        return sDiagnostics != null;
    }
}
