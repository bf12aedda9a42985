/*
 * Checks on a background thread whether a host answers within three seconds, then records the
 * result on the thread that built this object. checkHostReachable stores the host in a field that
 * the shared work task reads, then starts a new thread running that task. The task resolves and
 * probes the host and posts 1 or 0 to the handler. The handler sets mIsReach and calls
 * checkHostReachableFinish, an empty hook meant to be overridden. Until that hook runs,
 * getIsReachable returns false or the previous result.
 */
package com.rentania.android.net.httpUse;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class PaCheckHostReachable {
	/**
	 *  验证IP地址是否有效
	 */
	private String mHost;
	/**
	 * Starts false, so a check that has not finished reads as unreachable.
	 */
	private Boolean mIsReach = false;
	

	public Boolean getIsReachable(){
		return mIsReach;
	}
	
	public String getHost(){
		return mHost;
	}

	Runnable checkHostReachableWorkTask = new Runnable() {
		public void run() {
			// A failed name lookup and an I/O error during the probe both leave this false.
			Boolean reachable = false;
			try {
				InetAddress addr = InetAddress.getByName(mHost);
				// The timeout is in milliseconds, so the probe waits at most 3000 ms.
				reachable = addr.isReachable(3000);
			} catch (UnknownHostException e) {
				reachable = false;
			} catch (IOException e) {
				reachable = false;
			}

			Message msg = new Message();
			// The result travels as msg.what: 1 for reachable and 0 for not.
			if (reachable) {
				msg.what = 1;
			} else {
				msg.what = 0;
			}
			mHostReachableHandler.sendMessage(msg);
		}
	};
	
	public void checkHostReachable(String theHost) {
		// The host is set before the thread starts because the task reads this field and takes no
		// argument.
		mHost = theHost;
		new Thread(checkHostReachableWorkTask).start();
	}

	/**
	 * A Handler built with no Looper binds to the constructing thread's looper, so construct this
	 * object on a thread that has one; handleMessage runs there.
	 */
	private Handler mHostReachableHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mIsReach = true;
				break;
			// Any value other than 1 counts as unreachable.
			default:
				mIsReach = false;
				break;
			}
			
			checkHostReachableFinish();
		}
	};
	
	/**
	 * Called on the handler's thread after mIsReach is set; override it to react to the result.
	 */
	public void checkHostReachableFinish(){
		
	}

}
