/*
 * Declares a Binder contract for a service that, given a token name, reports whether the token is
 * present and returns its payload string. Stub.asInterface returns the local Stub inside its own
 * process, and otherwise a Proxy that writes the interface token and the name, calls transact, and
 * reads back the exception header and one result. The remote Stub's onTransact checks the token,
 * reads the name and calls the implementation.
 */
package com.garrobex.tokenservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hand-written Binder interface of the "TokenService" system service. The transaction codes and
 * parcel layout must match on both processes.
 */
public interface ITokenService extends IInterface {

	/** Returns 1 when the named token is provisioned on the device. */
	int isTokenPresent(String tokenName) throws RemoteException;

	String getTokenPayload(String tokenName) throws RemoteException;

	abstract class Stub extends Binder implements ITokenService {

		private static final String DESCRIPTOR = "com.garrobex.tokenservice.ITokenService";

		/**
		 * Caller and service must use the same codes; any code the switch in onTransact does not
		 * match goes to Binder.onTransact.
		 */
		static final int TRANSACTION_isTokenPresent = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getTokenPayload = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ITokenService, generating a proxy if needed.
		 */
		public static ITokenService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A local object of this type is used directly, so calls in the same process skip
			// parceling.
			if ((iin != null) && (iin instanceof ITokenService)) {
				return (ITokenService) iin;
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
			case TRANSACTION_isTokenPresent: {
				// Checked inside each case once the code is known, so unknown codes never reach
				// enforceInterface.
				data.enforceInterface(DESCRIPTOR);
				int result = isTokenPresent(data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getTokenPayload: {
				data.enforceInterface(DESCRIPTOR);
				String result = getTokenPayload(data.readString());
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			}
			// Unmatched codes, including unknown ones, get Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ITokenService {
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
			public int isTokenPresent(String tokenName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(tokenName);
					mRemote.transact(TRANSACTION_isTokenPresent, _data, _reply, 0);
					// Rethrows an exception that the service wrote in place of writeNoException
					// before the int is read.
					_reply.readException();
					return _reply.readInt();
				} finally {
					// Both parcels are recycled whether transact succeeds or throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getTokenPayload(String tokenName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(tokenName);
					mRemote.transact(TRANSACTION_getTokenPayload, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
