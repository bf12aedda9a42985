/*
 * Runs the save on its own thread, then posts three messages to the activity's handler in order: a
 * log line (4098), the result (2) and message 5. The handler's thread receives them in that order.
 */
package com.jalralin.trimmer;

import android.os.Message;

/**
 * Runs saveVideo off the UI thread, then reports the result to the activity's handler.
 */
final class SaveVideoThread extends Thread {
	private final MainActivity activity;

	SaveVideoThread(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.saveStartTime = System.currentTimeMillis();
		int result = activity.saveVideo();
		// saveVideo reuses the output only while needSave is false.
		if (result > 0) {
			// Zero or negative results keep the output marked stale.
			activity.needSave = false;
		}
		Message log = Message.obtain(activity.messageHandler, 4098, 0, 0, "Main/Save/Result=" + result);
		activity.messageHandler.sendMessage(log);
		// Locked on the class, so clearing the editor does not interleave with other code that
		// locks MainActivity.class.
		synchronized (MainActivity.class) {
			MainActivity.clearVideoEditor(activity);
		}
		// The result travels in arg2 and arg1 is 0.
		activity.messageHandler.sendMessage(Message.obtain(activity.messageHandler, 2, 0, result));
		// The preview player was released for the save.
		activity.messageHandler.sendEmptyMessage(5);
	}
}
