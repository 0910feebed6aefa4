package soo.coloring.eun.girl;

import android.os.Handler;
import android.os.Message;

public final class HandlerMessenger {

	// Posts a message with what = 1 and the given value as arg1.
	public static final void sendToHandler(Handler handler, int progress) {
		// Runs later on the handler's own thread; a null handler throws NullPointerException.
		handler.sendMessage(
			Message.obtain(handler, 1,
			progress, 0 ));
	}
}
