/*
 * Connection for the Alipay service: on connect it stores the IAlixPay interface on its owner
 * under the owner's lock and wakes one waiting thread, and on disconnect it clears that field.
 */
package com.zy16163.cloudphone.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

class PaymentServiceConnection implements ServiceConnection {
	final PaymentServiceHolder owner;

	PaymentServiceConnection(PaymentServiceHolder owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder iBinder) {
		// notify must be called while holding the lock, otherwise it throws
		// IllegalMonitorStateException.
		synchronized (owner.lock) {
			owner.service = IAlixPay.Stub.asInterface(iBinder);
			owner.lock.notify();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		owner.service = null;
	}
}
