/*
 * Connects to the diagnostics service and turns event attributes into calls on its interface.
 * connect must run before sendEvent: it either takes a service already returned by
 * DiagnosticsClient or starts an asynchronous bind whose callback fills the interface later.
 * sendEvent reads the cmds, euid and details attributes, picks one of two remote calls, and maps
 * each failure to an ErrorCode. The bound flag and the interface field are shared by connect, the
 * connection callbacks, sendEvent and getStatus.
 */
package com.garrobex.ddt.telemetry;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.garrobex.ddt.DiagnosticsClient;
import com.garrobex.ddt.IDiagnosticService;

import java.util.List;

class DiagnosticsConnector extends ContextWrapper {   
	private static final String LOG_TAG = "apiDDT";
	
	private static final int DEFAULT_FLAGS = 0;
	private static final String DIAGNOSTICS_PACKAGE = "com.garrobex.infrastructure";
	private static final String DIAGNOSTICS_SERVICE_CLASS = "com.garrobex.ddt.diagnostics.DiagnosticsService";

    /**
     * Set true when an interface is obtained, either directly in connect or in onServiceConnected;
     * sendEvent refuses to send while it is false.
     */
    private boolean bound = false;
    private IDiagnosticService diagnosticsInterface = null;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.info(LOG_TAG, "onServiceConnected");
            // Adopts the binder only when no interface is held, so one already returned by
            // DiagnosticsClient in connect is kept.
            if (diagnosticsInterface == null) {
                diagnosticsInterface = IDiagnosticService.Stub.asInterface(binder);
                bound = true;
				Logger.info(LOG_TAG, "Diagnostics app service bound");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        	Logger.info(LOG_TAG, "onServiceDisconnected");
        	diagnosticsInterface = null;
        	bound = false;
        }
    };

    DiagnosticsConnector(Context base) {
        super(base);
    }

	/**
	 * Returns false only when starting the bind throws. A true result after bindService means the
	 * bind was requested, not finished, so sendEvent can still report BIND_TO_SERVICE_ERROR until
	 * onServiceConnected runs.
	 */
	public boolean connect() {
		boolean result = true;
		try {
			diagnosticsInterface = DiagnosticsClient.getService();
		}
		catch (Exception e) {
			Logger.error(LOG_TAG, e.toString());
		}
		if (diagnosticsInterface != null) {
			bound = true;
		}
		else {
			try {
				Intent serviceIntent = createServiceIntent();
				bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			catch (Exception e) {
				Logger.error(LOG_TAG, e.toString());
				result = false;
			}
		}
		return result;
	}

	/**
	 * Checks run in this order: null attributes, then an unbound service, then attribute type
	 * errors, then the remote call outcome. Each exception path returns at once.
	 */
	public ErrorCode sendEvent(Attributes attributes) {
        ErrorCode errorCode;
		long createRecordResult;
		String args = null;

		if (attributes == null){
			Logger.error(LOG_TAG, "Event is null");
			errorCode = ErrorCode.EVENT_DATA_ERROR;
		}
		else
		if (!bound) {
			Logger.error(LOG_TAG, "Diagnostics service is not bound");
			errorCode = ErrorCode.BIND_TO_SERVICE_ERROR;
		}
		else {
	        Object attrCmds =  attributes.getAttribute(TelemetryKeys.KEY_CMDS);
			if (attrCmds != null) {
				try {
					args = (String) attrCmds;
				} catch (ClassCastException e) {
					Logger.error(LOG_TAG, e.toString());
					errorCode = ErrorCode.EVENT_DATA_ERROR;
					return errorCode;
				}
			}

	        Object attrEuid = attributes.getAttribute(TelemetryKeys.KEY_EUID);
	        if (attrEuid != null) {
				long creatorId;
	        	try {
					// The Object is cast to Long and unboxed, so an Integer euid throws
					// ClassCastException and yields EVENT_DATA_ERROR; EventFactory stores a long,
					// which boxes to Long.
					creatorId = (long) attrEuid;
				}
				catch (ClassCastException e) {
					Logger.error(LOG_TAG, e.toString());
					errorCode = ErrorCode.EVENT_DATA_ERROR;
					return errorCode;
				}
				// An event with an euid goes through submitRequest and must have commands; -1 from
				// that call is its failure value.
				if (args == null) {
					Logger.error(LOG_TAG, "Missing command for append data");
					errorCode = ErrorCode.EVENT_DATA_ERROR;
				}
				else {
					try {
						createRecordResult = diagnosticsInterface.submitRequest(creatorId, args);
					} catch (RemoteException e) {
						Logger.error(LOG_TAG, e.toString());
						errorCode = ErrorCode.SEND_REMOTE_EXCEPTION_ERROR;
						return errorCode;
					} catch (SecurityException e) {
						Logger.error(LOG_TAG, e.toString());
						errorCode = ErrorCode.SEND_SECURITY_EXCEPTION_ERROR;
						return errorCode;
					} catch (Exception e) {
						Logger.error(LOG_TAG, e.toString());
						errorCode = ErrorCode.SEND_EVENT_ERROR;
						return errorCode;
					}

					if (createRecordResult == -1) {
						Logger.error(LOG_TAG, "Failed to append diagnostics event");
						errorCode = ErrorCode.SEND_EVENT_ERROR;
					}
					else {
						errorCode = ErrorCode.NO_ERROR;
					}
				}
		   	}
			else {
		        // Without an euid the event goes through createRecord, where commands may be null
		        // and 0 is the failure value.
		        Object details = attributes.getAttribute(TelemetryKeys.KEY_DETAILS);
		        // Details default to four zeros. Missing items stay zero; items past the fourth are
		        // ignored.
		        int[] detailsArray = new int[4];
		        if (details != null) {
					List<Integer> detailsList;
					try {
						// Only the cast to List is checked; the element type is erased, so a
						// non-Integer element fails later when unboxed.
						detailsList = (List<Integer>) details;
					}
					catch (ClassCastException e) {
						Logger.error(LOG_TAG, "Unsupported list format, use List<Integer>");
						errorCode = ErrorCode.EVENT_DATA_ERROR;
						return errorCode;
					}
					if (!detailsList.isEmpty()) {
						// For example, [5, 7] fills {5, 7, 0, 0}, and [1, 2, 3, 4, 5] fills {1, 2,
						// 3, 4}.
						for (int i = 0; i < Math.min(detailsList.size(), detailsArray.length); i++) {
							detailsArray[i] = detailsList.get(i);
						}
					}
		        }
		        
				try {
					// Flags are taken from the attributes without their high bits, and the wrapped
					// context's package name is sent along with the details and commands.
					createRecordResult = diagnosticsInterface.createRecord(attributes.getFlagsWithoutHighBits(),
							detailsArray[0], detailsArray[1], detailsArray[2], detailsArray[3], getApplicationInfo().packageName, args);
				} catch (RemoteException e) {
					Logger.error(LOG_TAG, e.toString());
					errorCode = ErrorCode.SEND_REMOTE_EXCEPTION_ERROR;
					return errorCode;
				} catch (SecurityException e) {
					Logger.error(LOG_TAG, e.toString());
					errorCode = ErrorCode.SEND_SECURITY_EXCEPTION_ERROR;
					return errorCode;
				} catch (Exception e) {
					Logger.error(LOG_TAG, e.toString());
					errorCode = ErrorCode.SEND_EVENT_ERROR;
					return errorCode;
				}

				if (createRecordResult == 0) {
					Logger.error(LOG_TAG, "Failed to send diagnostics event");
					errorCode = ErrorCode.SEND_EVENT_ERROR;
				}
				else {
					errorCode = ErrorCode.NO_ERROR;
					// The record result is returned as the description of the shared NO_ERROR
					// constant, so it replaces that text for every later user of NO_ERROR until it
					// is set again.
					errorCode.setDescription(Long.toString(createRecordResult));
				}
			}
		}
		
		return errorCode;
	}
	
	private static Intent createServiceIntent() {
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName(DIAGNOSTICS_PACKAGE, DIAGNOSTICS_SERVICE_CLASS));
		// Names the service explicitly, and FLAG_INCLUDE_STOPPED_PACKAGES lets the intent still
		// match when that package is in the stopped state.
		serviceIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		return serviceIntent;
	}

	/**
	 * Fetches the interface on demand when none is held. -1 covers any failure, including a null
	 * interface from DiagnosticsClient, which makes getState throw.
	 */
	public int getStatus() {
		int state;
		try {
			if (diagnosticsInterface == null) {
				diagnosticsInterface = DiagnosticsClient.getService();
			}
			state = diagnosticsInterface.getState();
		}
		catch (Exception e) {
			Logger.error(LOG_TAG, e.toString());
			state = -1;
		}
		return state;
	}
}
