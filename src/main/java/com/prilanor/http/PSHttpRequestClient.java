/*
 * Runs one HTTP GET or POST on its own thread, saves the response body to a file, and reports the
 * outcome to a Lua callback and to a listener. The constructor only builds the thread, start
 * launches it, and cancel may run from another thread to interrupt and disconnect it, which is why
 * mState and mHttp are volatile. Lua receives response_code 200 with filePath on success, -201 on
 * error and -202 on cancel. mLuaFunc is zeroed after each call, so later paths skip the callback.
 */
package com.prilanor.http;

import com.prilanor.utils.PSFileManager;
import com.prilanor.utils.PSProcessListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PSHttpRequestClient {
	private int mClientID = 0;
	private volatile int mState = STATE_IDLE;
	private Thread mThread = null;
	private volatile HttpURLConnection mHttp = null;
	private PSHttpRequestClientListener mListener = null;
	private int mLuaFunc = 0;
	
	/**
	 * Receives the client ID and the state the client ended in.
	 */
	interface PSHttpRequestClientListener {
		abstract void clientOver(int clientID, int clientState);
	};
	
	/**
	 * A client is IDLE until start, RUNNING while its worker runs, and then FINISH, ERROR or
	 * CANCEL.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_FINISH = 2;
	public static final int STATE_CANCEL = 3;
	public static final int STATE_ERROR = 4;
	
	public PSHttpRequestClient(
			final int clientID,
			final String httpUrl,
			final String httpMode, final int timeout,
			final HashMap<String, String> headers, final String outData,
			final String filePath,  
			int luaFunc
			) {
		mClientID = clientID;
		mLuaFunc = luaFunc;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Any mode other than POST, in any letter case, is sent as GET.
				String mode = httpMode.toUpperCase();
				try {
					if(!mode.equals("POST")){
						mode = "GET";
					}

					URL url = new URL(httpUrl);
					

					String protocol = url.getProtocol().toLowerCase();
					if(protocol.equals("https")){
				        mHttp = (HttpsURLConnection) url.openConnection();
					} else {
						mHttp = (HttpURLConnection) url.openConnection();
					}
					
					// timeout is in seconds, so 15 gives 15000 ms for both the connect and the
					// read limit.
					mHttp.setConnectTimeout(timeout * 1000);
					mHttp.setReadTimeout(timeout * 1000);
					mHttp.setRequestMethod(mode);
					mHttp.setDoInput(true);

					// With null headers, only the connection's default properties are sent.
					if(headers != null){
						Iterator<String> iter  = headers.keySet().iterator();    
						while(iter.hasNext()){    
							String key = iter.next(); 
							String value = headers.get(key);
							mHttp.setRequestProperty(key, value);
						}
					}
					
					// For POST, getOutputStream opens the connection. writeBytes keeps only the
					// low byte of each char, so outData is sent one byte per character.
					if (mode.equals("POST")) {
						mHttp.setDoOutput(true);
						DataOutputStream out = new DataOutputStream(mHttp.getOutputStream());
						out.writeBytes(outData);
						out.flush();
						out.close();
					} else {
						mHttp.connect();
					}
					
					// Without a filePath, the body goes to the Cocos writable path as the current
					// time in milliseconds plus ".dat".
					String fullPath = filePath;
					if(fullPath == null || fullPath.length() <= 0){
						fullPath = Cocos2dxHelper.getCocos2dxWritablePath() + "/"
								+ String.valueOf(System.currentTimeMillis())
								+ ".dat";
					}
					
					// Only status 200 counts as success, so any other code, even another 2xx,
					// takes the error branch.
					int result = mHttp.getResponseCode();
					if (result == HttpURLConnection.HTTP_OK) {
						// getContentLength returns -1 when the server sends no length.
						final int totalLength = mHttp.getContentLength();
						PSFileManager.inputstream2file(mHttp.getInputStream(), fullPath,
								new PSProcessListener() {
							@Override
							public void process(int written) {
								float percent = ((float)written) / ((float)totalLength);
							}
						});
						
						mState = STATE_FINISH;
					} else {
						PSFileManager.inputstream2file(mHttp.getErrorStream(), filePath,
								null);
						mState = STATE_ERROR;
					}

					mHttp.disconnect();

					if(mLuaFunc != 0){
                        HashMap<String, String> map = new HashMap<String, String>();
	                    // Every non-200 status is reported to Lua as -201, not as the real code.
	                    if (result == HttpURLConnection.HTTP_OK) {
	                		map.put("response_code", "200");
	                		map.put("filePath", fullPath);
	                	} else {
	                		map.put("response_code", "-201");
	                	}
						Cocos2dxLuaJavaBridge.callLuaFunctionWithMap(mLuaFunc, map, true);
						mLuaFunc = 0;
	                }
					
					if(mListener != null){
						mListener.clientOver(mClientID, mState);
					}
					
					
					// Returning here keeps the success path out of the failure reports below.
					return;
					
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					// all other exceptions 
					e.printStackTrace();
				}
				// Reached after any exception, including a malformed URL, an I/O failure or a
				// disconnect caused by cancel.
				if (mHttp != null) {
					mHttp.disconnect();
				}
				// A cancel's disconnect also ends here; cancel has reported it already.
				if (mState == STATE_CANCEL) {
					return;
				}
				
				// A failure reports -201 to Lua and STATE_ERROR to the listener, even though
				// mState itself is left unchanged.
				if(mLuaFunc != 0){
                    HashMap<String, String> map = new HashMap<String, String>();
                	map.put("response_code", "-201");
					Cocos2dxLuaJavaBridge.callLuaFunctionWithMap(mLuaFunc, map, true);
					mLuaFunc = 0;
                }
				
				if(mListener != null){
					mListener.clientOver(mClientID, STATE_ERROR);
				}
				

			}
		});
	}

	/**
	 * Call start once only: Thread.start throws IllegalThreadStateException if the thread has
	 * already started.
	 */
	public void start() {
		if (mThread == null && mState != STATE_IDLE) {
			return;
		}
		
		mState = STATE_RUNNING;
		mThread.start();
	}

 
	/**
	 * Interrupts the worker and closes its connection, then reports -202 to Lua and STATE_CANCEL to
	 * the listener.
	 */
	public void cancel() {
		// The constructor always sets mThread, so execution always continues past this check.
		if (mThread == null && mState != STATE_RUNNING) {
			return;
		}
		// The state is set before disconnecting so that the worker's failure path sees CANCEL and
		// returns without a second report.
		mState = STATE_CANCEL;
		mThread.interrupt();
		// Before the worker opens its connection there is nothing to disconnect.
		if (mHttp != null) {
			mHttp.disconnect();
		}
		
		if(mLuaFunc != 0){
            HashMap<String, String> map = new HashMap<String, String>();
        	map.put("response_code", "-202");
			Cocos2dxLuaJavaBridge.callLuaFunctionWithMap(mLuaFunc, map, true);
			mLuaFunc = 0;
        }
		
		if(mListener != null){
			mListener.clientOver(mClientID, mState);
		}
		
	}
	
	/**
	 * Set the listener before start, as PSHttpRequest does, so the worker sees it when it
	 * finishes.
	 */
	public void setListener(PSHttpRequestClientListener listener){
		mListener = listener;
	}
}
