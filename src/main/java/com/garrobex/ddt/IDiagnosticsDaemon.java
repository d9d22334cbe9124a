/*
 * Carries calls to the "diagnosticsd" daemon over Binder. Stub.onTransact decodes each transaction
 * code, checks the interface token, reads the arguments in the order the Proxy wrote them, calls
 * the subclass's method, and writes a no-exception header followed by any result. Each Proxy
 * method obtains its request and reply parcels itself, writes the token and arguments, and
 * transacts. It then checks the reply for an exception before reading the result. asInterface
 * returns the local Stub when the binder lives in the caller's own process.
 */
package com.garrobex.ddt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Hand-written Binder interface of the "diagnosticsd" daemon. The transaction codes and parcel
 * layout must match on both processes.
 */
public interface IDiagnosticsDaemon extends IInterface {

	/** Starts a capture session of the given kind into path; returns the session id. */
	int setOption(int option, String path) throws RemoteException;

	/**
	 * There is no return value, yet the Stub still writes the exception header, so a failure
	 * inside the daemon surfaces in the caller as a thrown exception.
	 */
	void removeSession(int sessionId) throws RemoteException;

	/** Writes the kernel log into the descriptor; -1 on error. */
	int submitDescriptor(ParcelFileDescriptor pfd) throws RemoteException;

	abstract class Stub extends Binder implements IDiagnosticsDaemon {

		private static final String DESCRIPTOR = "com.garrobex.ddt.IDiagnosticsDaemon";

		/**
		 * Offsets from FIRST_CALL_TRANSACTION are part of the wire contract and must match on both
		 * sides.
		 */
		static final int TRANSACTION_setOption = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_removeSession = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_submitDescriptor = IBinder.FIRST_CALL_TRANSACTION + 2;

		public Stub() {
			// Registering under DESCRIPTOR lets asInterface hand back this object directly to
			// callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDiagnosticsDaemon, generating a proxy if needed.
		 */
		public static IDiagnosticsDaemon asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder from another process returns null here and gets wrapped in a Proxy instead.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof IDiagnosticsDaemon)) {
				return (IDiagnosticsDaemon) iin;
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
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_setOption: {
				// The token check rejects any caller whose descriptor differs before the option or
				// path are read.
				data.enforceInterface(DESCRIPTOR);
				int result = setOption(data.readInt(), data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_removeSession: {
				data.enforceInterface(DESCRIPTOR);
				removeSession(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_submitDescriptor: {
				data.enforceInterface(DESCRIPTOR);
				ParcelFileDescriptor pfd = null;
				// A 0 marker means the caller passed a null descriptor, and submitDescriptor then
				// receives null.
				if (0 != data.readInt()) {
					pfd = ParcelFileDescriptor.CREATOR.createFromParcel(data);
				}
				int result = submitDescriptor(pfd);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			}
			// Unknown codes fall through to Binder.onTransact.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDiagnosticsDaemon {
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

			@Override
			public int setOption(int option, String path) throws RemoteException {
				// Both parcels are obtained up front and recycled together in finally, on success
				// and when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(option);
					_data.writeString(path);
					mRemote.transact(TRANSACTION_setOption, _data, _reply, 0);
					// The exception header has to be consumed before readInt, or the int read
					// would be the header itself.
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void removeSession(int sessionId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(sessionId);
					mRemote.transact(TRANSACTION_removeSession, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int submitDescriptor(ParcelFileDescriptor pfd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (pfd != null) {
						_data.writeInt(1);
						// Flag 0 leaves the caller's descriptor open after it is written into the
						// parcel.
						pfd.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_submitDescriptor, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
