/*
 * Defines a Binder remote interface for message operations along with both ends of its wire
 * protocol. On the service side, Stub.onTransact unpacks each incoming call from a Parcel, invokes
 * the abstract method that a subclass implements, and writes the result back. On the client side,
 * Proxy packs the arguments, calls transact on the remote IBinder and unpacks the reply. Both
 * sides share the TRANSACTION_ codes and the descriptor string, and each Proxy method's write
 * order must match the Stub's read order field for field. Every call except getVersion carries a
 * ServiceResult as an out parameter that the Stub fills and the Proxy copies into the caller's
 * object, and Stub.asInterface picks between the local Stub and a Proxy.
 */
package com.garrobex.message.service;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every method declares RemoteException. Through a Proxy, that exception surfaces when the
 * transaction to the other process fails. When asInterface returns the local Stub, calls are plain
 * Java calls and no Parcel is involved.
 */
public interface MessagingService extends IInterface
{

    /**
     * To serve this interface, subclass Stub and implement the abstract methods. The constructor
     * registers the object under the descriptor so that a same-process asInterface finds it.
     * onTransact maps each incoming transaction code to one of those methods.
     */
    public static abstract class Stub extends Binder implements MessagingService
    {

        /**
         * The Stub is itself the Binder, so handing out asBinder() gives other processes the
         * object that their Proxy will wrap.
         */
        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Handles calls that arrive through a Proxy. It returns true for every code it handles;
         * for any other code it returns whatever Binder.onTransact returns, which is false for an
         * unrecognized code. Each handled case checks the interface token, reads arguments in
         * exactly the order the matching Proxy method wrote them, and calls the implementation. It
         * then writes, in this order, the no-exception header, any return value, and the
         * ServiceResult preceded by a 1 marker.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            // Starts true and is left true by every handled case, so the method reports the call
            // as consumed. The boolean-decoding cases (setRead, setMessageFlag, setStarred,
            // setSyncEnabled) also use it as their "true" value.
            boolean flag = true;
            // Stays null and serves only as openFilter's fallback when the caller sent no filter.
            MessageFilter messagefilter = null;
            // Shared by the saveMessage and updateMessage cases; it stays null when the caller's
            // marker int is 0.
            MessageValue messagevalue = null;
            switch(code)
            {
            default:
                // Unknown codes go to Binder's own handling instead of being silently accepted, so
                // the caller's transact can see that nothing was dispatched.
                flag = super.onTransact(code, data, reply, flags);
                break;

            // interface transaction: reply with the descriptor
            case INTERFACE_TRANSACTION:
                // No enforceInterface check and no exception header here, so the reply holds only
                // the bare descriptor string.
                reply.writeString("com.garrobex.message.service.IMessagingService");
                break;

            case TRANSACTION_getVersion:
            {
                // enforceInterface throws SecurityException when the token that the Proxy wrote
                // with writeInterfaceToken names a different descriptor, so a Parcel built for
                // another interface is rejected before any argument is read.
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // getVersion is the only call without a ServiceResult, so its reply is just the
                // exception header followed by one int.
                int j = getVersion();
                reply.writeNoException();
                reply.writeInt(j);
                break;
            }

            case TRANSACTION_saveMessage:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // saveMessage layout: one long, then a marker int, then the MessageValue fields
                // only when the marker is nonzero. It has no String argument, unlike
                // insertMessage.
                long l8 = data.readLong();
                // A marker of 0 means the caller passed null, so messagevalue stays null and the
                // implementation receives null.
                if(data.readInt() != 0)
                    messagevalue = MessageValue.CREATOR.createFromParcel(data);
                // A fresh ServiceResult is created for each call because the Proxy never writes
                // its serviceResult argument into the request. Whatever the client had stored in
                // its own object therefore never reaches the implementation across processes.
                ServiceResult serviceresult1 = new ServiceResult();
                // The implementation fills serviceresult1 as a side effect while producing the
                // returned String.
                String s18 = saveMessage(l8, messagevalue, serviceresult1);
                reply.writeNoException();
                // The return String goes before the ServiceResult marker because the Proxy reads
                // it first; reversing these writes would make the Proxy read the marker as part of
                // the string.
                reply.writeString(s18);
                // Always 1, since serviceresult1 is never null here, so the Proxy's nonzero check
                // always succeeds and it always reads a ServiceResult.
                reply.writeInt(1);
                // The flag marks this as a return value, as the Parcelable contract describes for
                // writeToParcel.
                serviceresult1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_updateMessage:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // Same layout as saveMessage (long, marker, optional MessageValue); only the
                // transaction code tells the two apart.
                long l7 = data.readLong();
                if(data.readInt() != 0)
                    messagevalue = MessageValue.CREATOR.createFromParcel(data);
                // Each case is its own block, so reusing the name serviceresult1 in several cases
                // declares a separate local each time.
                ServiceResult serviceresult1 = new ServiceResult();
                String s17 = updateMessage(l7, messagevalue, serviceresult1);
                reply.writeNoException();
                reply.writeString(s17);
                reply.writeInt(1);
                serviceresult1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_insertMessage:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // insertMessage layout: long, String, then a marker with an optional MessageValue.
                // The string must be read before the marker, or the marker would be taken from the
                // string's bytes.
                long l6 = data.readLong();
                String s16 = data.readString();
                MessageValue messagevalue5 = null;
                if(data.readInt() != 0)
                    messagevalue5 = MessageValue.CREATOR.createFromParcel(data);
                ServiceResult serviceresult1 = new ServiceResult();
                // s19 is the value sent back to the caller; s16 is only the incoming String
                // argument.
                String s19 = insertMessage(l6, s16, messagevalue5, serviceresult1);
                reply.writeNoException();
                reply.writeString(s19);
                reply.writeInt(1);
                serviceresult1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_replaceMessage:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // Same layout as insertMessage under a different code, so the implementation's
                // choice of operation depends only on the code.
                long l5 = data.readLong();
                String s15 = data.readString();
                MessageValue messagevalue4 = null;
                if(data.readInt() != 0)
                    messagevalue4 = MessageValue.CREATOR.createFromParcel(data);
                ServiceResult serviceresult1 = new ServiceResult();
                String s20 = replaceMessage(l5, s15, messagevalue4, serviceresult1);
                reply.writeNoException();
                reply.writeString(s20);
                reply.writeInt(1);
                serviceresult1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_markRead:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // markRead carries only a long and a String, then replies with the header and the
                // ServiceResult.
                long l4 = data.readLong();
                String s14 = data.readString();
                ServiceResult serviceresult8 = new ServiceResult();
                markRead(l4, s14, serviceresult8);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult8.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_addMessage:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // addMessage layout: long, String, String, long, marker, optional MessageValue.
                // Both longs and both strings have the same type, so swapping two reads here would
                // compile yet silently exchange values; for example, swapping the two readLong
                // calls would pass the Proxy's timeStamp as folderId.
                long l3 = data.readLong();
                String s12 = data.readString();
                String s13 = data.readString();
                long l9 = data.readLong();
                MessageValue messagevalue3 = null;
                if(data.readInt() != 0)
                    messagevalue3 = MessageValue.CREATOR.createFromParcel(data);
                ServiceResult serviceresult7 = new ServiceResult();
                String s21 = addMessage(l3, s12, s13, l9, messagevalue3, serviceresult7);
                reply.writeNoException();
                reply.writeString(s21);
                reply.writeInt(1);
                serviceresult7.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_setStatus:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                long l2 = data.readLong();
                String s = data.readString();
                // The int is passed through unchecked; any range rule belongs to the
                // implementation.
                int i = data.readInt();
                ServiceResult serviceresult5 = new ServiceResult();
                setStatus(l2, s, i, serviceresult5);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult5.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_updateThread:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // updateThread starts with the String, unlike most cases here, which start with a
                // long. The three longs follow in the Proxy's order: threadId, timeStamp,
                // threadReplies.
                String s11 = data.readString();
                long l1 = data.readLong();
                long l11 = data.readLong();
                long l13 = data.readLong();
                ServiceResult serviceresult6 = new ServiceResult();
                updateThread(s11, l1, l11, l13, serviceresult6);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult6.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_setRead:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                long l = data.readLong();
                String s7 = data.readString();
                boolean flag3;
                // Booleans travel as ints, and any nonzero value decodes to true: 1 gives true, 0
                // gives false, and a stray 2 would also give true.
                if(data.readInt() != 0)
                    flag3 = flag;
                else
                    flag3 = false;
                ServiceResult serviceresult3 = new ServiceResult();
                setRead(l, s7, flag3, serviceresult3);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult3.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_deleteRecord:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // deleteRecord has the same layout as markRead, archive, trash, flag and clearFlag
                // (long, then String); only the code selects the method.
                long l0 = data.readLong();
                String s6 = data.readString();
                ServiceResult serviceresult2 = new ServiceResult();
                deleteRecord(l0, s6, serviceresult2);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_setMessageFlag:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                long l14 = data.readLong();
                String s5 = data.readString();
                // setMessageFlag sends a long flag value between the String and the boolean int;
                // that long must be read before the boolean marker.
                long l10 = data.readLong();
                boolean flag2;
                if(data.readInt() != 0)
                    flag2 = flag;
                else
                    flag2 = false;
                ServiceResult serviceresult4 = new ServiceResult();
                setMessageFlag(l14, s5, l10, flag2, serviceresult4);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult4.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_moveMessage:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                long l15 = data.readLong();
                String s4 = data.readString();
                // The destination for moveMessage is read as a long, matching the Proxy's
                // writeLong.
                long l12 = data.readLong();
                ServiceResult serviceresult1 = new ServiceResult();
                moveMessage(l15, s4, l12, serviceresult1);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_setPriority:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                long l16 = data.readLong();
                String s3 = data.readString();
                // setPriority reads its value as an int, with no range check at this layer.
                int j1 = data.readInt();
                ServiceResult serviceresult8 = new ServiceResult();
                setPriority(l16, s3, j1, serviceresult8);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult8.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_setFolder:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                long l17 = data.readLong();
                String s2 = data.readString();
                // The destination for setFolder is read as an int, while moveMessage uses a long.
                // The Proxy writes writeInt to match, and changing either side alone would shift
                // every later read by four bytes.
                int k1 = data.readInt();
                ServiceResult serviceresult7 = new ServiceResult();
                setFolder(l17, s2, k1, serviceresult7);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult7.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_importMessage:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                long l18 = data.readLong();
                String s1 = data.readString();
                Uri uri = null;
                // The Uri is rebuilt through Uri.CREATOR only when the marker is nonzero;
                // otherwise importMessage receives a null Uri.
                if(data.readInt() != 0)
                    uri = Uri.CREATOR.createFromParcel(data);
                ServiceResult serviceresult6 = new ServiceResult();
                String s10 = importMessage(l18, s1, uri, serviceresult6);
                reply.writeNoException();
                reply.writeString(s10);
                reply.writeInt(1);
                serviceresult6.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_applyFilter:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                long l19 = data.readLong();
                // The filter comes before the int offset, so MessageFilter.createFromParcel must
                // consume exactly the bytes that MessageFilter.writeToParcel produced, or the
                // offset will be read from the wrong position.
                MessageFilter messagefilter3 = null;
                if(data.readInt() != 0)
                    messagefilter3 = MessageFilter.CREATOR.createFromParcel(data);
                // This int is a separate local from the long l2 in the setStatus case, because
                // each case is its own block.
                int l2 = data.readInt();
                ServiceResult serviceresult5 = new ServiceResult();
                applyFilter(l19, messagefilter3, l2, serviceresult5);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult5.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_openFilter:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                long l20 = data.readLong();
                MessageFilter messagefilter1;
                // The else branch assigns messagefilter, which is still null, so a zero marker
                // gives openFilter a null filter, just as applyFilter gets one.
                if(data.readInt() != 0)
                    messagefilter1 = MessageFilter.CREATOR.createFromParcel(data);
                else
                    messagefilter1 = messagefilter;
                ServiceResult serviceresult4 = new ServiceResult();
                // openFilter returns a String, which goes out ahead of the ServiceResult, the same
                // order used by the other String-returning calls.
                String s9 = openFilter(l20, messagefilter1, serviceresult4);
                reply.writeNoException();
                reply.writeString(s9);
                reply.writeInt(1);
                serviceresult4.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_archive:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // archive reads an id and a String, then replies with only the header and the
                // ServiceResult.
                long l21 = data.readLong();
                String s8 = data.readString();
                ServiceResult serviceresult3 = new ServiceResult();
                archive(l21, s8, serviceresult3);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult3.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_setStarred:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // Same boolean decoding as setRead: a nonzero int gives the shared true value, and
                // 0 gives false.
                long l22 = data.readLong();
                String s7 = data.readString();
                boolean flag1;
                if(data.readInt() != 0)
                    flag1 = flag;
                else
                    flag1 = false;
                ServiceResult serviceresult2 = new ServiceResult();
                setStarred(l22, s7, flag1, serviceresult2);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_trash:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // trash has the same layout as archive, distinguished only by its transaction
                // code.
                long l23 = data.readLong();
                String s6 = data.readString();
                ServiceResult serviceresult1 = new ServiceResult();
                trash(l23, s6, serviceresult1);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_flag:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // The local flag used as the return value is still visible here, but the call
                // resolves to the method flag(long, String, ServiceResult) because the argument
                // list makes it a method call.
                long l24 = data.readLong();
                String s5 = data.readString();
                ServiceResult serviceresult8 = new ServiceResult();
                flag(l24, s5, serviceresult8);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult8.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_clearFlag:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // clearFlag mirrors the flag case exactly, so keeping the two codes distinct is
                // what separates setting from clearing.
                long l25 = data.readLong();
                String s4 = data.readString();
                ServiceResult serviceresult7 = new ServiceResult();
                clearFlag(l25, s4, serviceresult7);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult7.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_syncThread:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // syncThread has the same layout as updateThread (String, three longs), routed by
                // its own code.
                String s3 = data.readString();
                long l26 = data.readLong();
                long l27 = data.readLong();
                long l28 = data.readLong();
                ServiceResult serviceresult5 = new ServiceResult();
                syncThread(s3, l26, l27, l28, serviceresult5);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult5.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_setSyncEnabled:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // setSyncEnabled is the only call here with no leading id: it reads a String, then
                // a boolean int.
                String s2 = data.readString();
                boolean flag4;
                if(data.readInt() != 0)
                    flag4 = flag;
                else
                    flag4 = false;
                ServiceResult serviceresult3 = new ServiceResult();
                setSyncEnabled(s2, flag4, serviceresult3);
                reply.writeNoException();
                reply.writeInt(1);
                serviceresult3.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }

            case TRANSACTION_getMessage:
            {
                data.enforceInterface("com.garrobex.message.service.IMessagingService");
                // getMessage takes only a String argument and returns a MessageValue instead of a
                // String.
                String s1 = data.readString();
                ServiceResult serviceresult1 = new ServiceResult();
                MessageValue messagevalue1 = getMessage(s1, serviceresult1);
                reply.writeNoException();
                // A null result is encoded as a 0 marker with no body, so null can travel back; a
                // non-null result gets marker 1 followed by its fields, written as a return value.
                if(messagevalue1 != null)
                {
                    reply.writeInt(1);
                    messagevalue1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else
                {
                    reply.writeInt(0);
                }
                // The ServiceResult follows the optional message, so the Proxy must read the
                // message marker, and the message body if present, before it reads this marker.
                reply.writeInt(1);
                serviceresult1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                break;
            }
            }
            // True for every handled case; for other codes, the value from Binder.onTransact.
            return flag;
        }

        /**
         * The literal passed to attachInterface, writeInterfaceToken, enforceInterface and
         * queryLocalInterface repeats this same text, and every copy must stay identical, or
         * enforceInterface rejects calls and asInterface stops finding the local Stub.
         */
        private static final String DESCRIPTOR = "com.garrobex.message.service.IMessagingService";
        /**
         * Transaction codes shared by Stub and Proxy. Each must be unique, and client and service
         * must use the same numbers, or a call is dispatched to the wrong case and misreads its
         * arguments. They run from 1 to 26, starting at IBinder.FIRST_CALL_TRANSACTION, whose
         * value is 1.
         */
        static final int TRANSACTION_addMessage = 25;
        static final int TRANSACTION_applyFilter = 15;
        static final int TRANSACTION_archive = 17;
        static final int TRANSACTION_clearFlag = 21;
        static final int TRANSACTION_deleteRecord = 9;
        static final int TRANSACTION_flag = 20;
        static final int TRANSACTION_getMessage = 26;
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_importMessage = 14;
        static final int TRANSACTION_insertMessage = 4;
        static final int TRANSACTION_markRead = 24;
        static final int TRANSACTION_moveMessage = 11;
        static final int TRANSACTION_openFilter = 16;
        static final int TRANSACTION_replaceMessage = 5;
        static final int TRANSACTION_saveMessage = 2;
        static final int TRANSACTION_setFolder = 13;
        static final int TRANSACTION_setMessageFlag = 10;
        static final int TRANSACTION_setPriority = 12;
        static final int TRANSACTION_setRead = 8;
        static final int TRANSACTION_setStarred = 18;
        static final int TRANSACTION_setStatus = 7;
        static final int TRANSACTION_setSyncEnabled = 23;
        static final int TRANSACTION_syncThread = 22;
        static final int TRANSACTION_trash = 19;
        static final int TRANSACTION_updateMessage = 3;
        static final int TRANSACTION_updateThread = 6;

        /**
         * The client-side implementation. Each method obtains two Parcels, writes the interface
         * token and the arguments, calls transact synchronously, and reads the exception header,
         * the return value and the ServiceResult in the order the Stub wrote them. Both Parcels
         * are recycled in a finally block.
         */
        private static class Proxy
            implements MessagingService
        {

            @Override
            public IBinder asBinder()
            {
                // Returns the wrapped remote binder, not this object, so
                // asInterface(proxy.asBinder()) wraps the same remote again.
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                // Answered locally from the constant, without a transaction.
                return "com.garrobex.message.service.IMessagingService";
            }

            /**
             * Writes long, String, String, long, then a marker with an optional MessageValue,
             * matching the Stub's read order, and returns the String the service sends back.
             */
            @Override
            public String addMessage(long folderId, String backend, String fileId, long timeStamp, MessageValue message, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                // Parcels come from a shared pool. The finally block hands both back even when
                // transact or readException throws, and neither may be touched after recycle.
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(folderId);
                    _data.writeString(backend);
                    _data.writeString(fileId);
                    _data.writeLong(timeStamp);
                    // The marker int tells the Stub whether to expect message fields; a null
                    // message becomes a single 0.
                    if(message != null)
                    {
                        _data.writeInt(1);
                        // Flags 0, because this is an argument and not a return value; the Stub
                        // uses PARCELABLE_WRITE_RETURN_VALUE only for replies.
                        message.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous: the thread blocks until the service's
                    // onTransact returns. If the service process has died, transact throws a
                    // RemoteException.
                    mRemote.transact(Stub.TRANSACTION_addMessage, _data, _reply, 0);
                    // Must come first because the reply starts with the header written by
                    // writeNoException. If the service wrote an exception instead, readException
                    // throws it here.
                    _reply.readException();
                    String s = _reply.readString();
                    // The Stub always sends marker 1, so readFromParcel is always invoked on
                    // serviceResult, and callers must pass a non-null object.
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                    // Returning inside try still runs finally; the String was copied out of the
                    // Parcel before recycling.
                    return s;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes folderId, the filter marker and optional filter, then offset, the same order
             * the Stub reads. The offset is written last, after all of the filter's own fields.
             */
            @Override
            public void applyFilter(long folderId, MessageFilter filter, int offset, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(folderId);
                    if(filter != null)
                    {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    _data.writeInt(offset);
                    mRemote.transact(Stub.TRANSACTION_applyFilter, _data, _reply, 0);
                    _reply.readException();
                    // No return value precedes the marker here, so the first int after the header
                    // is the ServiceResult marker.
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends id and backend under TRANSACTION_archive; the reply carries only the header
             * and the ServiceResult.
             */
            @Override
            public void archive(long id, String backend, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    mRemote.transact(Stub.TRANSACTION_archive, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same wire layout as flag, under the clearFlag code.
             */
            @Override
            public void clearFlag(long id, String backend, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    mRemote.transact(Stub.TRANSACTION_clearFlag, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends id and backend under TRANSACTION_deleteRecord, the same layout as archive.
             */
            @Override
            public void deleteRecord(long id, String backend, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    mRemote.transact(Stub.TRANSACTION_deleteRecord, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends id and backend under TRANSACTION_flag; the boolean setters do not go through
             * this method.
             */
            @Override
            public void flag(long id, String backend, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    mRemote.transact(Stub.TRANSACTION_flag, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads two markers in sequence: first the one for the optional MessageValue, then the
             * one for the ServiceResult.
             */
            @Override
            public MessageValue getMessage(String fileId, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeString(fileId);
                    mRemote.transact(Stub.TRANSACTION_getMessage, _data, _reply, 0);
                    _reply.readException();
                    MessageValue messagevalue = null;
                    // Left null when the service returned null, which arrives as marker 0 with no
                    // body.
                    if(_reply.readInt() != 0)
                        messagevalue = MessageValue.CREATOR.createFromParcel(_reply);
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                    return messagevalue;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The only method without a ServiceResult; the reply holds the header and a single
             * int.
             */
            @Override
            public int getVersion()
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    int i = _reply.readInt();
                    return i;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * A null Uri becomes marker 0, which the Stub turns back into null.
             */
            @Override
            public String importMessage(long folderId, String backend, Uri uri, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(folderId);
                    _data.writeString(backend);
                    // Uri is written with flags 0 through its own writeToParcel, and the Stub
                    // rebuilds it with Uri.CREATOR.
                    if(uri != null)
                    {
                        _data.writeInt(1);
                        uri.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_importMessage, _data, _reply, 0);
                    _reply.readException();
                    String s = _reply.readString();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                    return s;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes folderId and backend before the message marker, the order the Stub reads for
             * insertMessage.
             */
            @Override
            public String insertMessage(long folderId, String backend, MessageValue message, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(folderId);
                    _data.writeString(backend);
                    if(message != null)
                    {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_insertMessage, _data, _reply, 0);
                    _reply.readException();
                    String s = _reply.readString();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                    return s;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only id and backend under TRANSACTION_markRead.
             */
            @Override
            public void markRead(long id, String backend, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    mRemote.transact(Stub.TRANSACTION_markRead, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * toFolderId is written as a long here; setFolder sends its destination as an int.
             */
            @Override
            public void moveMessage(long id, String backend, long toFolderId, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    _data.writeLong(toFolderId);
                    mRemote.transact(Stub.TRANSACTION_moveMessage, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends folderId and an optional filter, then returns the String that the Stub writes
             * ahead of the ServiceResult.
             */
            @Override
            public String openFilter(long folderId, MessageFilter filter, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(folderId);
                    if(filter != null)
                    {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_openFilter, _data, _reply, 0);
                    _reply.readException();
                    String s = _reply.readString();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                    return s;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same layout as insertMessage but sent under TRANSACTION_replaceMessage.
             */
            @Override
            public String replaceMessage(long id, String backend, MessageValue message, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    if(message != null)
                    {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_replaceMessage, _data, _reply, 0);
                    _reply.readException();
                    String s = _reply.readString();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                    return s;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the long and then the optional MessageValue, exactly as the Stub reads them
             * for saveMessage, whatever the parameters are named.
             */
            @Override
            public String saveMessage(long threadId, MessageValue threadInfo, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(threadId);
                    if(threadInfo != null)
                    {
                        _data.writeInt(1);
                        threadInfo.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_saveMessage, _data, _reply, 0);
                    _reply.readException();
                    String s = _reply.readString();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                    return s;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * toFolderId is an int here and is written with writeInt; the Stub's readInt must stay
             * in step with it.
             */
            @Override
            public void setFolder(long id, String backend, int toFolderId, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    _data.writeInt(toFolderId);
                    mRemote.transact(Stub.TRANSACTION_setFolder, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMessageFlag(long id, String backend, long flag, boolean enable, ServiceResult serviceResult)
                throws RemoteException
            {
                boolean flag1;
                Parcel _data;
                Parcel _reply;
                // flag1 starts true and is cleared when enable is false, so the wire value is 1 or
                // 0; for example, enable=false writes 0, which the Stub decodes as false.
                flag1 = true;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    // The long flag value must precede the boolean int, as in the Stub's readLong
                    // before its readInt.
                    _data.writeLong(flag);
                    if(!enable)
                        flag1 = false;
                    _data.writeInt(flag1 ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setMessageFlag, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the priority int after id and backend; no range check is made on either side.
             */
            @Override
            public void setPriority(long id, String backend, int priority, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    _data.writeInt(priority);
                    mRemote.transact(Stub.TRANSACTION_setPriority, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRead(long id, String backend, boolean read, ServiceResult serviceResult)
                throws RemoteException
            {
                boolean flag;
                Parcel _data;
                Parcel _reply;
                // Same 1/0 encoding as setMessageFlag: read=true writes 1, and read=false writes
                // 0.
                flag = true;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    if(!read)
                        flag = false;
                    _data.writeInt(flag ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setRead, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setStarred(long id, String backend, boolean starred, ServiceResult serviceResult)
                throws RemoteException
            {
                boolean flag;
                Parcel _data;
                Parcel _reply;
                // Encodes starred as 1 or 0, which the Stub's nonzero test turns back into a
                // boolean.
                flag = true;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    if(!starred)
                        flag = false;
                    _data.writeInt(flag ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setStarred, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes status as an int after id and backend, matching the Stub's readLong,
             * readString, readInt order.
             */
            @Override
            public void setStatus(long id, String backend, int status, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    _data.writeInt(status);
                    mRemote.transact(Stub.TRANSACTION_setStatus, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSyncEnabled(String backend, boolean enable, ServiceResult serviceResult)
                throws RemoteException
            {
                boolean flag;
                Parcel _data;
                Parcel _reply;
                // setSyncEnabled has no leading long: it writes backend first, then the 1 or 0 for
                // enable.
                flag = true;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeString(backend);
                    if(!enable)
                        flag = false;
                    _data.writeInt(flag ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setSyncEnabled, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes backend before the three longs, in the order threadId, timeStamp,
             * threadReplies; the Stub reads them into its locals in that same order.
             */
            @Override
            public void syncThread(String backend, long threadId, long timeStamp, long threadReplies, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeString(backend);
                    _data.writeLong(threadId);
                    _data.writeLong(timeStamp);
                    _data.writeLong(threadReplies);
                    mRemote.transact(Stub.TRANSACTION_syncThread, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends id and backend under TRANSACTION_trash, the same layout as archive.
             */
            @Override
            public void trash(long id, String backend, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    _data.writeString(backend);
                    mRemote.transact(Stub.TRANSACTION_trash, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same layout as syncThread, sent under TRANSACTION_updateThread.
             */
            @Override
            public void updateThread(String backend, long threadId, long timeStamp, long threadReplies, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeString(backend);
                    _data.writeLong(threadId);
                    _data.writeLong(timeStamp);
                    _data.writeLong(threadReplies);
                    mRemote.transact(Stub.TRANSACTION_updateThread, _data, _reply, 0);
                    _reply.readException();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes id and an optional message, then returns the service's String, the same
             * layout as saveMessage under a different code.
             */
            @Override
            public String updateMessage(long id, MessageValue message, ServiceResult serviceResult)
                throws RemoteException
            {
                Parcel _data;
                Parcel _reply;
                _data = Parcel.obtain();
                _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken("com.garrobex.message.service.IMessagingService");
                    _data.writeLong(id);
                    if(message != null)
                    {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else
                    {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_updateMessage, _data, _reply, 0);
                    _reply.readException();
                    String s = _reply.readString();
                    if(_reply.readInt() != 0)
                        serviceResult.readFromParcel(_reply);
                    return s;
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Assigned once by the constructor; every Proxy call transacts through it.
             */
            private IBinder mRemote;

            /**
             * Private, so only Stub.asInterface creates Proxies.
             */
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
        }


        /**
         * attachInterface lets queryLocalInterface on this object return it for the descriptor,
         * which is how asInterface skips parceling within one process.
         */
        public Stub()
        {
            attachInterface(this, "com.garrobex.message.service.IMessagingService");
        }

        /**
         * Turns an IBinder into a MessagingService. It returns null for null, the object itself
         * when it is a local Stub, and otherwise a Proxy that sends every call through transact.
         */
        public static MessagingService asInterface(IBinder obj)
        {
            MessagingService messagingservice;
            // A null binder, for example before a service connection completes, yields null
            // instead of a Proxy around nothing.
            if(obj == null)
            {
                messagingservice = null;
            } else
            {
                // Returns non-null only when this process owns a binder with an interface attached
                // under the same descriptor. The instanceof check guards the cast in case that
                // interface is of another type.
                IInterface iinterface = obj.queryLocalInterface("com.garrobex.message.service.IMessagingService");
                if(iinterface != null && (iinterface instanceof MessagingService))
                    messagingservice = (MessagingService)iinterface;
                else
                    messagingservice = new Proxy(obj);
            }
            return messagingservice;
        }

    }


    /**
     * Through the Proxy, the parameters arrive in the order folderId, backend, fileId, timeStamp,
     * message, serviceResult, and the returned String is sent back ahead of the ServiceResult.
     */
    public abstract String addMessage(long l, String s, String s1, long l1, MessageValue messagevalue, ServiceResult serviceresult)
        throws RemoteException;

    /**
     * The implementation receives the filter, or null when the client sent none, along with the
     * int that follows it on the wire.
     */
    public abstract void applyFilter(long l, MessageFilter messagefilter, int i, ServiceResult serviceresult)
        throws RemoteException;

    /**
     * For remote callers, serviceresult is a fresh object whose contents are written back after
     * the method returns.
     */
    public abstract void archive(long l, String s, ServiceResult serviceresult)
        throws RemoteException;

    public abstract void clearFlag(long l, String s, ServiceResult serviceresult)
        throws RemoteException;

    public abstract void deleteRecord(long l, String s, ServiceResult serviceresult)
        throws RemoteException;

    public abstract void flag(long l, String s, ServiceResult serviceresult)
        throws RemoteException;

    /**
     * The returned MessageValue may be null; the Stub then sends marker 0 and the Proxy returns
     * null.
     */
    public abstract MessageValue getMessage(String s, ServiceResult serviceresult)
        throws RemoteException;

    /**
     * Called with no ServiceResult; its int is the whole reply payload.
     */
    public abstract int getVersion()
        throws RemoteException;

    /**
     * The Uri argument is null when the client passed null.
     */
    public abstract String importMessage(long l, String s, Uri uri, ServiceResult serviceresult)
        throws RemoteException;

    public abstract String insertMessage(long l, String s, MessageValue messagevalue, ServiceResult serviceresult)
        throws RemoteException;

    public abstract void markRead(long l, String s, ServiceResult serviceresult)
        throws RemoteException;

    /**
     * The second long is the Proxy's toFolderId, sent as a long.
     */
    public abstract void moveMessage(long l, String s, long l1, ServiceResult serviceresult)
        throws RemoteException;

    public abstract String openFilter(long l, MessageFilter messagefilter, ServiceResult serviceresult)
        throws RemoteException;

    public abstract String replaceMessage(long l, String s, MessageValue messagevalue, ServiceResult serviceresult)
        throws RemoteException;

    public abstract String saveMessage(long l, MessageValue messagevalue, ServiceResult serviceresult)
        throws RemoteException;

    /**
     * The int here corresponds to the Proxy's toFolderId, sent as a 4-byte int.
     */
    public abstract void setFolder(long l, String s, int i, ServiceResult serviceresult)
        throws RemoteException;

    /**
     * The long before the boolean is the flag value and the boolean is the enable state, both
     * decoded by the Stub.
     */
    public abstract void setMessageFlag(long l, String s, long l1, boolean flag, ServiceResult serviceresult)
        throws RemoteException;

    public abstract void setPriority(long l, String s, int i, ServiceResult serviceresult)
        throws RemoteException;

    public abstract void setRead(long l, String s, boolean flag, ServiceResult serviceresult)
        throws RemoteException;

    public abstract void setStarred(long l, String s, boolean flag, ServiceResult serviceresult)
        throws RemoteException;

    public abstract void setStatus(long l, String s, int i, ServiceResult serviceresult)
        throws RemoteException;

    /**
     * The only operation with no leading id; it takes a String and a boolean.
     */
    public abstract void setSyncEnabled(String s, boolean flag, ServiceResult serviceresult)
        throws RemoteException;

    /**
     * The longs arrive in the Proxy's order: threadId, timeStamp, threadReplies.
     */
    public abstract void syncThread(String s, long l, long l1, long l2, ServiceResult serviceresult)
        throws RemoteException;

    public abstract void trash(long l, String s, ServiceResult serviceresult)
        throws RemoteException;

    /**
     * Same parameter order as syncThread, reached through a different transaction code.
     */
    public abstract void updateThread(String s, long l, long l1, long l2, ServiceResult serviceresult)
        throws RemoteException;

    /**
     * The MessageValue may be null when the client sent marker 0; the returned String precedes the
     * ServiceResult in the reply.
     */
    public abstract String updateMessage(long l, MessageValue messagevalue, ServiceResult serviceresult)
        throws RemoteException;
}
