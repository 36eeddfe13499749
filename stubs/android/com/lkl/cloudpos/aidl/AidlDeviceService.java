// POS device service stand-in (the LKL cloud POS AIDL interface, not on Maven Central); it has no service methods.
package com.lkl.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface AidlDeviceService extends IInterface {

	public static abstract class Stub extends Binder implements AidlDeviceService {

		public static AidlDeviceService asInterface(final IBinder obj) {
			if (obj == null)
				return null;
			return new AidlDeviceService() {

				@Override
				public IBinder asBinder() {
					return obj;
				}
			};
		}
	}
}
