/*
 * Delivers the broadcasts BroadcastRouter queues, on the looper it was built with. For message 1
 * it repeatedly copies and clears the pending queue under the receiverFilters lock. It then calls
 * onReceive outside the lock, so receivers can register or dispatch without blocking, and
 * broadcasts queued during delivery are picked up by the next pass.
 */
package com.dralatec.traceback.attribution;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DispatchHandler extends Handler {
	private BroadcastRouter owner;

	DispatchHandler(BroadcastRouter broadcastRouter, Looper looper) {
		super(looper);
		this.owner = broadcastRouter;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			while (true) {
				BroadcastRouter.PendingBroadcast[] broadcasts;
				synchronized (this.owner.receiverFilters) {
					final int size = this.owner.pendingBroadcasts.size();
					if (size <= 0) {
						break;
					}
					broadcasts = new BroadcastRouter.PendingBroadcast[size];
					this.owner.pendingBroadcasts.toArray(broadcasts);
					this.owner.pendingBroadcasts.clear();
				}
				for (int i = 0; i < broadcasts.length; ++i) {
					final BroadcastRouter.PendingBroadcast pendingBroadcast = broadcasts[i];
					for (int j = 0; j < pendingBroadcast.receivers.size(); ++j) {
						pendingBroadcast.receivers.get(j).receiver.onReceive(this.owner.context, pendingBroadcast.intent);
					}
				}
			}
			return;
		}
		// Messages other than 1 get the default Handler behaviour.
		super.handleMessage(msg);
	}
}
