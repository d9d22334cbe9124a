/*
 * Defines a binder interface through which another process can deliver an activity result and ask
 * for this side's pid and uid. HybridActivityResultCallbackStub is the local end: it decodes each
 * incoming transaction and calls the abstract methods that a subclass implements. Its nested proxy
 * encodes the same calls for a remote IBinder. asInterface chooses between the stub and the proxy,
 * and both ends have to agree on DESCRIPTOR, the transaction codes and the order in which fields
 * are written.
 */
package com.garrobex.hybridagentclient;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHybridActivityResultCallback extends IInterface {

	void onActivityResult(int requestCode, int resultCode, Intent data)
			throws RemoteException;

	int getPid() throws RemoteException;

	int getUid() throws RemoteException;

	abstract class HybridActivityResultCallbackStub extends Binder implements
			IHybridActivityResultCallback {

		/**
		 * Interface token that every proxy call writes and that enforceInterface checks in
		 * onTransact; a different string on either end makes calls fail.
		 */
		private static final String DESCRIPTOR = "com.garrobex.hybridagentclient.IHybridOnActivityResultCallback";

		/**
		 * Codes start at FIRST_CALL_TRANSACTION and follow the method order; changing them breaks
		 * any peer that uses other values.
		 */
		static final int TRANSACTION_onActivityResult = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getPid = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getUid = IBinder.FIRST_CALL_TRANSACTION + 2;

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public HybridActivityResultCallbackStub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
			// it within the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an
		 * com.garrobex.hybridagentclient.IHybridOnActivityResultCallback
		 * interface, generating a proxy if needed.
		 */
		public static IHybridActivityResultCallback asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Within the same process, the stub itself is returned and calls run directly without
			// parceling; otherwise, a proxy wraps the binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IHybridActivityResultCallback))) {
				return ((IHybridActivityResultCallback) iin);
			}
            return new HybridActivityResultCallbackProxy(obj);
        }

		@Override
		public IBinder asBinder() {
			return this;
		}

        @SuppressWarnings("deprecation")
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// INTERFACE_TRANSACTION answers the framework's descriptor query with DESCRIPTOR.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onActivityResult: {
				data.enforceInterface(DESCRIPTOR);
				int requestCode = data.readInt();
				int resultCode = data.readInt();
				Intent intentData = null;
				// A flag of 0 means the Intent was null; any other value means an Intent parcel
				// follows, matching the 1 or 0 that the proxy writes.
				if (0 != data.readInt())
					intentData = android.content.Intent.CREATOR
							.createFromParcel(data);

				onActivityResult(requestCode, resultCode, intentData);
				// The no-exception marker has to precede any reply data, because each proxy method
				// calls readException before reading results.
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getPid: {
				data.enforceInterface(DESCRIPTOR);
				int outData = getPid();
				reply.writeNoException();
				reply.writeInt(outData);
				return true;
			}

			case TRANSACTION_getUid: {
				data.enforceInterface(DESCRIPTOR);
				int outData = getUid();
				reply.writeNoException();
				reply.writeInt(outData);
				return true;
			}
			}
			// Unknown codes go to Binder.onTransact, which handles the framework's standard codes
			// and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		private static class HybridActivityResultCallbackProxy implements
				IHybridActivityResultCallback {
			/**
			 * The remote binder that every call is transacted on; the proxy keeps no other state.
			 */
			private IBinder mRemote;

			HybridActivityResultCallbackProxy(IBinder remote) {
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
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) throws RemoteException {
				// Both parcels come from the pool and are recycled in finally, even when transact
				// throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(requestCode);
					_data.writeInt(resultCode);

					if (null != data) {
						_data.writeInt(1);
						data.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Transaction code is 1 since this is the first method in
					// interface
					mRemote.transact(TRANSACTION_onActivityResult, _data,
							_reply, 0);
					// readException rethrows an exception recorded by the remote side, or
					// otherwise consumes the no-exception marker.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}


			@Override
			public int getPid() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int pid;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getPid, _data, _reply, 0);
					_reply.readException();
					// The pid is read only after readException, matching the stub's write order;
					// getUid follows the same sequence.
					pid = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return pid;
			}

			@Override
			public int getUid() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int uid;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getUid, _data, _reply, 0);
					_reply.readException();
					uid = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return uid;
			}
		}
	}
}
