/*
 * Defines the Binder interface through which a client hands an AidlCallBack to a service. The
 * Proxy sends the callback's binder in the parcel. Stub.onTransact turns the received binder back
 * into an AidlCallBack with AidlCallBack.Stub.asInterface. The service's registerCallback
 * therefore receives either the caller's own object, when both run in one process, or a Proxy
 * through which it can later call skipInline across processes. The token and binder are written
 * and read in the same order on both sides.
 */
package cn.a8.android.mz.api.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 推送服务的绑定接口，用于注册回调
 * 
 */

public interface PushServiceBind extends IInterface {

	public void registerCallback(AidlCallBack callback) throws RemoteException;

	public static abstract class Stub extends Binder implements PushServiceBind {

		private static final String DESCRIPTOR = "cn.a8.android.mz.api.aidl.PushServiceBind";
		/**
		 * Only one call exists, so it takes the first user transaction code; it must match between
		 * Proxy and onTransact.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static PushServiceBind asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof PushServiceBind))) {
				return ((PushServiceBind) iin);
			}
			return new PushServiceBind.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback: {
				// Rejects transactions whose interface token does not match this descriptor.
				data.enforceInterface(DESCRIPTOR);
				AidlCallBack _arg0;
				// A null binder in the parcel makes asInterface return null, so registerCallback
				// can be handed null.
				_arg0 = AidlCallBack.Stub.asInterface(data.readStrongBinder());
				this.registerCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements PushServiceBind {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void registerCallback(AidlCallBack callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, which the stub side turns back
					// into null.
					_data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
					// Synchronous call; the reply is read only after the service's
					// registerCallback has returned.
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Both parcels are recycled even if transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}

}
