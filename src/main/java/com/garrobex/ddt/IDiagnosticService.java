/*
 * Carries calls to the "diagnostics" service across a Binder, in both directions. In the service
 * process, Stub.onTransact reads a transaction code, checks the interface token, reads the
 * arguments in the order the matching Proxy method wrote them, calls the subclass's method, and
 * writes a no-exception header followed by the result. In the caller process, each Proxy method
 * starts a parcel with begin, writes its arguments, and sends it through call, which throws any
 * exception the service reported. The method then reads one result and recycles the reply.
 * asInterface skips parceling entirely when the binder belongs to the caller's own process.
 */
package com.garrobex.ddt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Hand-written Binder interface of the "diagnostics" system service. The transaction codes and
 * parcel layout must match on both processes.
 */
public interface IDiagnosticService extends IInterface {

	/**
	 * The five ints and two strings are written and read in exactly this order, so reordering the
	 * parameters on one side alone shifts every later read.
	 */
	long createRecord(int tool_id, int freeze_id, int req_perm, int append_id, int trans_perm,
			String app_name, String version) throws RemoteException;

	int submitRequest(long euid, String command) throws RemoteException;

	int queueTransfer(long euid, int logCatId, String commandLine) throws RemoteException;

	ParcelFileDescriptor openFile(long eventId, String filename, String mimeType) throws RemoteException;

	int uploadFile(long eventId, ParcelFileDescriptor pfd, String filename, long size) throws RemoteException;

	String getReport(long eventId) throws RemoteException;

	String getVersion() throws RemoteException;

	String getValueFor(String parameter) throws RemoteException;

	int getState() throws RemoteException;

	abstract class Stub extends Binder implements IDiagnosticService {

		private static final String DESCRIPTOR = "com.garrobex.ddt.IDiagnosticService";

		/**
		 * Each code is FIRST_CALL_TRANSACTION plus a fixed offset, and these numbers are part of
		 * the wire contract. Inserting a method in the middle renumbers every method after it, so
		 * both processes must be built from the same list.
		 */
		static final int TRANSACTION_createRecord = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_submitRequest = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_queueTransfer = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_openFile = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_uploadFile = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getReport = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_getValueFor = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 8;

		public Stub() {
			// Registering this stub under DESCRIPTOR is what lets queryLocalInterface in
			// asInterface find it when the caller runs in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDiagnosticService, generating a proxy if needed.
		 */
		public static IDiagnosticService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface gives back an object only when the binder lives in this process,
			// and calls then go straight to the Stub. Any other binder is wrapped in a Proxy that
			// parcels each call.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof IDiagnosticService)) {
				return (IDiagnosticService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// The descriptor query is answered before any enforceInterface check, because the
			// caller sends no token with it.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_createRecord: {
				// This checks the token that Proxy.begin wrote, and a caller using a different
				// descriptor fails here before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				// Java evaluates arguments left to right, so the first readInt here matches the
				// proxy's first writeInt (tool_id), the second matches freeze_id, and so on.
				long result = createRecord(data.readInt(), data.readInt(), data.readInt(), data.readInt(),
						data.readInt(), data.readString(), data.readString());
				// The no-exception header must come before the result, because Proxy.call reads it
				// with readException before the method reads its value.
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_submitRequest: {
				data.enforceInterface(DESCRIPTOR);
				int result = submitRequest(data.readLong(), data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_queueTransfer: {
				data.enforceInterface(DESCRIPTOR);
				int result = queueTransfer(data.readLong(), data.readInt(), data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_openFile: {
				data.enforceInterface(DESCRIPTOR);
				ParcelFileDescriptor result = openFile(data.readLong(), data.readString(), data.readString());
				reply.writeNoException();
				// A nullable descriptor is sent as a 1 followed by the object, or as a 0 alone.
				// The return-value flag makes ParcelFileDescriptor close this process's copy once
				// it has been written.
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_uploadFile: {
				data.enforceInterface(DESCRIPTOR);
				long eventId = data.readLong();
				ParcelFileDescriptor pfd = null;
				// A 0 marker means the proxy sent a null pfd and no descriptor follows, so the
				// next field read is the filename.
				if (0 != data.readInt()) {
					pfd = ParcelFileDescriptor.CREATOR.createFromParcel(data);
				}
				int result = uploadFile(eventId, pfd, data.readString(), data.readLong());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getReport: {
				data.enforceInterface(DESCRIPTOR);
				String result = getReport(data.readLong());
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getVersion: {
				data.enforceInterface(DESCRIPTOR);
				String result = getVersion();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getValueFor: {
				data.enforceInterface(DESCRIPTOR);
				String result = getValueFor(data.readString());
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_getState: {
				data.enforceInterface(DESCRIPTOR);
				int result = getState();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			}
			// Any code not handled above falls through to Binder.onTransact.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDiagnosticService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/** Sends the parcel and returns the reply; the caller reads and recycles it. */
			private Parcel call(int code, Parcel data) throws RemoteException {
				// The reply is recycled here only when the transaction fails; on success the
				// caller owns it. data is always recycled in the finally block, so a caller must
				// not touch data after this call.
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					// readException rethrows an exception the service wrote into the reply. When
					// there is none, it consumes the header from writeNoException so the result
					// can be read next.
					reply.readException();
				} catch (RemoteException | RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
				return reply;
			}

			/**
			 * The token written here is the one enforceInterface checks on the Stub side.
			 */
			private static Parcel begin() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			@Override
			public long createRecord(int tool_id, int freeze_id, int req_perm, int append_id, int trans_perm,
					String app_name, String version) throws RemoteException {
				Parcel data = begin();
				data.writeInt(tool_id);
				data.writeInt(freeze_id);
				data.writeInt(req_perm);
				data.writeInt(append_id);
				data.writeInt(trans_perm);
				data.writeString(app_name);
				data.writeString(version);
				Parcel reply = call(TRANSACTION_createRecord, data);
				try {
					// The finally block recycles the reply even when the read throws.
					return reply.readLong();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public int submitRequest(long euid, String command) throws RemoteException {
				Parcel data = begin();
				data.writeLong(euid);
				data.writeString(command);
				Parcel reply = call(TRANSACTION_submitRequest, data);
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public int queueTransfer(long euid, int logCatId, String commandLine) throws RemoteException {
				Parcel data = begin();
				data.writeLong(euid);
				data.writeInt(logCatId);
				data.writeString(commandLine);
				Parcel reply = call(TRANSACTION_queueTransfer, data);
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public ParcelFileDescriptor openFile(long eventId, String filename, String mimeType)
					throws RemoteException {
				Parcel data = begin();
				data.writeLong(eventId);
				data.writeString(filename);
				data.writeString(mimeType);
				Parcel reply = call(TRANSACTION_openFile, data);
				try {
					// This reads the 1/0 marker that the Stub's openFile case writes ahead of the
					// optional descriptor.
					return (0 != reply.readInt()) ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public int uploadFile(long eventId, ParcelFileDescriptor pfd, String filename, long size)
					throws RemoteException {
				Parcel data = begin();
				data.writeLong(eventId);
				// The write flags are 0, not the return-value flag, so the caller's own descriptor
				// stays open after it is parceled.
				if (pfd != null) {
					data.writeInt(1);
					pfd.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				data.writeString(filename);
				data.writeLong(size);
				Parcel reply = call(TRANSACTION_uploadFile, data);
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public String getReport(long eventId) throws RemoteException {
				Parcel data = begin();
				data.writeLong(eventId);
				Parcel reply = call(TRANSACTION_getReport, data);
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public String getVersion() throws RemoteException {
				// getVersion takes no arguments, so the token-only parcel from begin goes straight
				// to call.
				Parcel reply = call(TRANSACTION_getVersion, begin());
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public String getValueFor(String parameter) throws RemoteException {
				Parcel data = begin();
				data.writeString(parameter);
				Parcel reply = call(TRANSACTION_getValueFor, data);
				try {
					return reply.readString();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public int getState() throws RemoteException {
				Parcel reply = call(TRANSACTION_getState, begin());
				try {
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}
		}
	}
}
