/*
 * Starts HTTP clients under integer handles and keeps each started client in a map, so it can be
 * cancelled by that handle. The shared listener removes a client from the map when the client
 * reports it is over.
 */
package com.prilanor.http;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PSHttpRequest {

	// <key:mClientID, value:PSHttpRequestClient>
    private static ConcurrentHashMap<Integer, PSHttpRequestClient> mClientsMap = new ConcurrentHashMap<Integer, PSHttpRequestClient>();
    private static int mClientID = 0;
    private static PSHttpRequestClient.PSHttpRequestClientListener mClientListener = new PSHttpRequestClient.PSHttpRequestClientListener() {

		@Override
		public void clientOver(int id, int state) {
			if(mClientsMap.containsKey(id)){
				mClientsMap.remove(id);
			}
		}

    };
    
	public static int create(String httpUrl, String httpMode,
			int timeout, HashMap<String, String> headers, String outData,
			String filePath, int luaFunc) {

		
		// IDs start at 1 and grow by one per call, so 0 is never returned.
		mClientID ++;
		
		PSHttpRequestClient client = new  PSHttpRequestClient(
				mClientID,
				httpUrl,
				httpMode,
				timeout,
				headers,
				outData,
				filePath,
				luaFunc
				);

		client.setListener(mClientListener);
		// The client is put in the map before it starts, so its finish callback finds the entry
		// and removes it.
		mClientsMap.put(mClientID, client);
		client.start();
		
		
		return mClientID;
	}

	public static void cancel(int clientID) {
		// IDs that are unknown or already removed are ignored.
		if(mClientsMap.containsKey(clientID)){
			mClientsMap.get(clientID).cancel();
		}
	}

}
