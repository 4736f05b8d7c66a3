/*
 * Defines a one-method cross-process callback over Android Binder, passing a single int. A
 * receiving object extends Stub and implements skipInline. A caller gets an AidlCallBack from
 * Stub.asInterface: in the same process this is the local object, otherwise it is a Proxy. The
 * Proxy writes the interface token and the int into a Parcel and calls transact. Stub.onTransact
 * then checks the token, reads the int in the same order and calls skipInline, so both sides must
 * agree on DESCRIPTOR and the transaction code.
 */
package cn.a8.android.mz.api.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 跨进程回调接口
 * 
 */
public interface AidlCallBack extends IInterface {

	public void skipInline(int lefuMenuId) throws RemoteException;

	public static abstract class Stub extends Binder implements AidlCallBack {
		private static final String DESCRIPTOR = "cn.a8.android.mz.api.aidl.AidlCallBack";
		/**
		 * The first user transaction code; Proxy and onTransact must use the same value, or calls
		 * are not dispatched to skipInline.
		 */
		static final int TRANSACTION_skipInline = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			// Attaching the descriptor lets queryLocalInterface on this binder return this object,
			// so callers in the same process skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an AidlCallBack interface, generating a
		 * proxy if needed.
		 */
		public static AidlCallBack asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof AidlCallBack))) {
				return ((AidlCallBack) iin);
			}
			return new AidlCallBack.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query with this interface's name.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_skipInline: {
				// Throws SecurityException if the caller wrote a different interface token.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.skipInline(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Any other code falls back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements AidlCallBack {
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
				public void skipInline(int lefuMenuId) throws RemoteException {
					Parcel _data = Parcel.obtain();
					Parcel _reply = Parcel.obtain();
					try {
						_data.writeInterfaceToken(DESCRIPTOR);
						_data.writeInt(lefuMenuId);
						// Flags 0 makes a synchronous call that blocks until the remote side has
						// written its reply.
						mRemote.transact(Stub.TRANSACTION_skipInline, _data, _reply, 0);
						// Rethrows here any exception the remote side recorded in the reply.
						_reply.readException();
					} finally {
						// Recycling in finally returns both parcels to the pool even when transact
						// throws.
						_reply.recycle();
						_data.recycle();
					}
				}
				
		}
	}

}
