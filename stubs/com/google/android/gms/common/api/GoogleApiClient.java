// Stand-in for Google Play services' API client (a sign-in service, not available here): it signs in with the device's first Google account and fails when the device has none.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GoogleApiClient {

	/** The error code of a failed connection when no account can sign in. */
	public static final int SIGN_IN_REQUIRED = 4;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(int errorCode);
	}

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener failedListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile Account account;

	public GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener failedListener) {
		this.context = context.getApplicationContext();
		this.connectionCallbacks = connectionCallbacks;
		this.failedListener = failedListener;
	}

	/**
	 * Answers later on the main thread, as the service does.
	 */
	public void connect() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
				if (accounts.length == 0) {
					account = null;
					failedListener.onConnectionFailed(SIGN_IN_REQUIRED);
				} else {
					account = accounts[0];
					connectionCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		account = null;
	}

	public boolean isConnected() {
		return account != null;
	}

	/** The signed-in account's name; throws when not connected, as the service's calls do. */
	public String getAccountName() {
		if (account == null) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return account.name;
	}
}
