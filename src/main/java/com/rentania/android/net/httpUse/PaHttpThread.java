/*
 * Runs PaHttpConnection.execute on a new thread, filling the given response object, then passes
 * that object through a handler to onMessageReceive on the thread that built this instance.
 * Exceptions from execute are caught and dropped. The hook therefore still fires after a failed
 * request, with whatever the response object holds.
 */
package com.rentania.android.net.httpUse;

import android.os.Handler;
import android.os.Message;

import com.rentania.android.net.http.PaHttpConnection;
import com.rentania.android.net.http.PaHttpParams;
import com.rentania.android.net.http.PaHttpResponse;

public class PaHttpThread {

	/**
	 * Each call starts a separate thread, so several requests can run at once and finish in any
	 * order.
	 */
	public void sendMessageByNewThread(PaHttpParams msgParams , PaHttpResponse msgResponse) {
		HttpRequestThread thread = new HttpRequestThread(msgParams, msgResponse);
		thread.start();
	}
	
	/**
	 * Empty hook run on the handler's thread; override it to read the response.
	 */
	public void onMessageReceive(PaHttpResponse response){
	}
	
	HttpRequestThread mRequestThread = null;

    

	private class HttpRequestThread extends Thread {
		private PaHttpParams mParams;
		private PaHttpResponse mResponse;

		public HttpRequestThread(PaHttpParams msgParams, PaHttpResponse msgResponse) {
			mParams = msgParams;
			mResponse = msgResponse;
		}

		@Override
		public void run() {
			try {
				// The catch lets the message below be sent even when the request throws.
				PaHttpConnection.execute(mParams, mResponse);
			} catch (Exception e) {

			}
			Message msg = new Message();
			// The same response object passed to execute is handed back, so the caller sees the
			// fields filled in place.
			msg.obj = mResponse;
			responseHandler.sendMessage(msg);

		}
	}
	
	

	/**
	 * Bound to the looper of the thread that constructs this object, which must have one.
	 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PaHttpResponse http = (PaHttpResponse) msg.obj;
			onMessageReceive(http);
			switch (msg.what) {
			default:
				break;
			}

		}
	};
	
	
	
	
	

}
