/*
 * Declares a Binder contract for a client service that takes intents with a user id and an options
 * value. The service can start, cancel, stop, dispatch, resolve, query or test intents, hand back
 * a binder, or link two binders. A caller gets an object through Stub.asInterface: the service's
 * own Stub when it lives in the same process, or a Proxy that packs each call into a Parcel and
 * sends it through transact. The remote Stub's onTransact unpacks the Parcel in the same order and
 * calls the real method. Each reply starts with an exception header written by writeNoException,
 * so Proxy reads it with readException before any result.
 */
package com.garrobex.hybridagent;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Hand-written Binder interface of the hybrid agent's client service (action
 * com.garrobex.hybridagent.client.service). The transaction codes and parcel layout must match on
 * both processes.
 */
public interface HybridClientService extends IInterface {

	void startIntent(Intent intent, int userId, int options) throws RemoteException;

	void cancelIntent(Intent intent, int userId, int options) throws RemoteException;

	void stopIntent(Intent intent, int userId, int options) throws RemoteException;

	void dispatchIntent(Intent intent, int userId, int options, String type) throws RemoteException;

	void dispatchIntentWithExtras(Intent intent, Bundle extras, int userId, int options) throws RemoteException;

	ResolveInfo resolveIntent(Intent intent, int flags, int userId, int options) throws RemoteException;

	ResolveInfo queryIntents(Intent intent, int flags, int userId, int options) throws RemoteException;

	IBinder getBinder(Intent intent, int userId, IBinder token, int options) throws RemoteException;

	void linkBinders(IBinder remote, IBinder local, int flags) throws RemoteException;

	ComponentName resolveComponent(Intent intent, int userId, int options) throws RemoteException;

	ComponentName startComponent(Intent intent, int userId, int options) throws RemoteException;

	boolean canHandleIntent(Intent intent, int userId, int options) throws RemoteException;

	/**
	 * Subclassed by the service process, which implements the twelve interface methods; onTransact
	 * routes each incoming transaction to one of them.
	 */
	abstract class Stub extends Binder implements HybridClientService {

		/**
		 * Every Proxy call writes this string as its interface token and enforceInterface checks
		 * it, so both processes must use the same value.
		 */
		private static final String DESCRIPTOR = "com.garrobex.hybridagent.HybridClientService";

		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION, and onTransact treats startIntent
		 * as the lowest and canHandleIntent as the highest; a new code outside that span is passed
		 * to Binder.onTransact unless the range check is widened too.
		 */
		static final int TRANSACTION_startIntent = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_cancelIntent = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_stopIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_dispatchIntent = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_dispatchIntentWithExtras = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_resolveIntent = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_queryIntents = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_getBinder = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_linkBinders = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_resolveComponent = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_startComponent = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_canHandleIntent = IBinder.FIRST_CALL_TRANSACTION + 11;

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// finds it for callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into a HybridClientService interface, generating a proxy if
		 * needed.
		 */
		public static HybridClientService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A matching result means the binder belongs to this process, so calls go straight to
			// the Stub without any parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof HybridClientService) {
				return (HybridClientService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Answers the framework's descriptor query before enforceInterface, because that
			// transaction carries no interface token.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_startIntent || code > TRANSACTION_canHandleIntent) {
				return super.onTransact(code, data, reply, flags);
			}
			// The token precedes the arguments in the Parcel, so this check must run before any
			// argument is read.
			data.enforceInterface(DESCRIPTOR);
			// Handled apart because this Parcel holds two binders and an int but no leading
			// intent; reading an intent first would consume the wrong bytes.
			if (code == TRANSACTION_linkBinders) {
				linkBinders(data.readStrongBinder(), data.readStrongBinder(), data.readInt());
				reply.writeNoException();
				return true;
			}
			// Every remaining transaction begins with a typed intent, so it is read once here
			// before dispatch; the proxy writes it right after the token to match.
			Intent intent = readTyped(data, Intent.CREATOR);
			switch (code) {
			case TRANSACTION_startIntent:
				// Java evaluates arguments left to right, so the first readInt yields userId and
				// the second yields options, the order in which the proxy wrote them.
				startIntent(intent, data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_cancelIntent:
				cancelIntent(intent, data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_stopIntent:
				stopIntent(intent, data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_dispatchIntent:
				// The type string follows the two ints, as Proxy.dispatchIntent writes it.
				dispatchIntent(intent, data.readInt(), data.readInt(), data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_dispatchIntentWithExtras:
				// The extras Bundle comes right after the intent and before the ints, and it
				// carries its own null marker.
				dispatchIntentWithExtras(intent, readTyped(data, Bundle.CREATOR), data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_resolveIntent:
			case TRANSACTION_queryIntents: {
				// Read into locals in the proxy's write order (flags, userId, options); both codes
				// share this layout and differ only in the method called.
				int flagsArg = data.readInt();
				int userId = data.readInt();
				int options = data.readInt();
				ResolveInfo result = code == TRANSACTION_resolveIntent
						? resolveIntent(intent, flagsArg, userId, options)
						: queryIntents(intent, flagsArg, userId, options);
				reply.writeNoException();
				// The result follows the exception header with a null marker, the layout readTyped
				// expects on the proxy side.
				writeTyped(reply, result);
				return true;
			}
			case TRANSACTION_getBinder: {
				int userId = data.readInt();
				// The token binder sits between the two ints, matching Proxy.getBinder's layout.
				IBinder token = data.readStrongBinder();
				IBinder result = getBinder(intent, userId, token, data.readInt());
				reply.writeNoException();
				reply.writeStrongBinder(result);
				return true;
			}
			case TRANSACTION_resolveComponent:
			case TRANSACTION_startComponent: {
				int userId = data.readInt();
				int options = data.readInt();
				ComponentName result = code == TRANSACTION_resolveComponent
						? resolveComponent(intent, userId, options)
						: startComponent(intent, userId, options);
				reply.writeNoException();
				writeTyped(reply, result);
				return true;
			}
			// After the range check and the cases above, only TRANSACTION_canHandleIntent can
			// reach this branch.
			default: {
				boolean result = canHandleIntent(intent, data.readInt(), data.readInt());
				reply.writeNoException();
				// Sent as 1 or 0; the proxy treats any nonzero int as true.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			}
		}

		/**
		 * A leading int flags whether a value follows; 0 means null.
		 */
		static <T> T readTyped(Parcel parcel, Parcelable.Creator<T> creator) {
			// For example, a marker of 0 yields null without touching the creator, while 1
			// followed by an Intent's fields yields a new Intent.
			return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
		}

		/**
		 * Writes a 1 marker and then the value with flags 0, or a lone 0 for null, which is the
		 * layout readTyped reverses.
		 */
		static void writeTyped(Parcel parcel, Parcelable value) {
			if (value != null) {
				parcel.writeInt(1);
				value.writeToParcel(parcel, 0);
			} else {
				parcel.writeInt(0);
			}
		}

		/**
		 * Used when the service lives in another process; each method writes the token and then
		 * its arguments in the order onTransact reads them.
		 */
		private static class Proxy implements HybridClientService {
			private final IBinder mRemote;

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

			/**
			 * Sends the intent and the int arguments; the reply is returned unread past the
			 * exception header, and the caller recycles it.
			 */
			private Parcel call(int code, Intent intent, int... args) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					writeTyped(data, intent);
					for (int arg : args) {
						data.writeInt(arg);
					}
					// Flags 0 make a two-way call that blocks until the remote onTransact returns
					// and fills reply.
					mRemote.transact(code, data, reply, 0);
					// Rethrows an exception that the remote side wrote in place of
					// writeNoException, so the caller sees it here instead of reading a bad
					// result.
					reply.readException();
					return reply;
				} catch (RemoteException | RuntimeException e) {
					// On failure no caller will receive the reply, so it is recycled here before
					// rethrowing; on success its ownership passes to the caller.
					reply.recycle();
					throw e;
				} finally {
					// The request Parcel is not needed after transact, so it is recycled on every
					// path.
					data.recycle();
				}
			}

			@Override
			public void startIntent(Intent intent, int userId, int options) throws RemoteException {
				// No result is read, so the reply is recycled at once.
				call(TRANSACTION_startIntent, intent, userId, options).recycle();
			}

			@Override
			public void cancelIntent(Intent intent, int userId, int options) throws RemoteException {
				call(TRANSACTION_cancelIntent, intent, userId, options).recycle();
			}

			@Override
			public void stopIntent(Intent intent, int userId, int options) throws RemoteException {
				call(TRANSACTION_stopIntent, intent, userId, options).recycle();
			}

			@Override
			public void dispatchIntent(Intent intent, int userId, int options, String type) throws RemoteException {
				// Built by hand instead of through call, because call only appends ints and this
				// layout ends with a string.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					writeTyped(data, intent);
					data.writeInt(userId);
					data.writeInt(options);
					data.writeString(type);
					mRemote.transact(TRANSACTION_dispatchIntent, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void dispatchIntentWithExtras(Intent intent, Bundle extras, int userId, int options)
					throws RemoteException {
				// Built by hand because the Bundle must sit between the intent and the ints.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					writeTyped(data, intent);
					writeTyped(data, extras);
					data.writeInt(userId);
					data.writeInt(options);
					mRemote.transact(TRANSACTION_dispatchIntentWithExtras, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public ResolveInfo resolveIntent(Intent intent, int flags, int userId, int options) throws RemoteException {
				// call appends flags, userId and options in that order after the intent.
				Parcel reply = call(TRANSACTION_resolveIntent, intent, flags, userId, options);
				try {
					return readTyped(reply, ResolveInfo.CREATOR);
				} finally {
					reply.recycle();
				}
			}

			@Override
			public ResolveInfo queryIntents(Intent intent, int flags, int userId, int options) throws RemoteException {
				Parcel reply = call(TRANSACTION_queryIntents, intent, flags, userId, options);
				try {
					return readTyped(reply, ResolveInfo.CREATOR);
				} finally {
					reply.recycle();
				}
			}

			@Override
			public IBinder getBinder(Intent intent, int userId, IBinder token, int options) throws RemoteException {
				// Built by hand because the token binder goes between userId and options.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					writeTyped(data, intent);
					data.writeInt(userId);
					data.writeStrongBinder(token);
					data.writeInt(options);
					mRemote.transact(TRANSACTION_getBinder, data, reply, 0);
					reply.readException();
					return reply.readStrongBinder();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void linkBinders(IBinder remote, IBinder local, int flags) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// No intent is written, matching the special case at the top of onTransact.
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder(remote);
					data.writeStrongBinder(local);
					data.writeInt(flags);
					mRemote.transact(TRANSACTION_linkBinders, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public ComponentName resolveComponent(Intent intent, int userId, int options) throws RemoteException {
				Parcel reply = call(TRANSACTION_resolveComponent, intent, userId, options);
				try {
					return readTyped(reply, ComponentName.CREATOR);
				} finally {
					reply.recycle();
				}
			}

			@Override
			public ComponentName startComponent(Intent intent, int userId, int options) throws RemoteException {
				Parcel reply = call(TRANSACTION_startComponent, intent, userId, options);
				try {
					return readTyped(reply, ComponentName.CREATOR);
				} finally {
					reply.recycle();
				}
			}

			@Override
			public boolean canHandleIntent(Intent intent, int userId, int options) throws RemoteException {
				Parcel reply = call(TRANSACTION_canHandleIntent, intent, userId, options);
				try {
					// Reads the 1 or 0 that the Stub wrote after the exception header.
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
				}
			}
		}
	}
}
