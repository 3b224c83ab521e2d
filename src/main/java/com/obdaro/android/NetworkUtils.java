package com.obdaro.android;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Runs requests through HttpClient instances kept per connection manager. The shared manager is
 * created on first use.
 */
class NetworkUtils {
	
	private static final String TAG = "NETWORK_UTILS";
	private static ClientConnectionManager http_client_mgr = null;
	/**
	 * Keyed by the connection manager's hashCode as a string, so each manager gets one client that
	 * is reused across calls.
	 */
	private static HashMap<String, DefaultHttpClient> ccmToHttpClientMap = null;
	
	/** 
	 * Execute an http request
	 * @param requestToExecute the request to make
	 * @return 200 on success, -1 on error, 0 if there was no request
	 */
	private static int executeWebServiceRequest(HttpUriRequest requestToExecute) {
		// Any exception, including a non-200 response, maps to -1. 200 is reported after the
		// response body is discarded.
		int status = 0;
		if(requestToExecute != null){
			Log.d(TAG, "Executing request");
			try {
				HttpEntity entity = executeHttpRequest(requestToExecute);
				if(entity != null){
					entity.consumeContent();
				}
				status = 200;
			} catch (Exception e) {
				Log.d(TAG, "Error using HttpClient got exception " + e.getMessage()
						+ " for url " + requestToExecute.getURI());
				status = -1;
			}
		}else{
			//nothing to execute
			status = 0;
		}
		return status;
	}
	
	/** 
	 * Execute an http request
	 * @param urlRequestToExecute the request to make
	 * @return 200 on success, -1 on error, 0 if the request could not be built
	 */
	public static int executeWebServiceRequest(ReadableUrlRequest urlRequestToExecute) {
		// Stays 0 when the request cannot be built because of an unsupported encoding.
		int result = 0;
		try{
			HttpUriRequest requestToExecute = urlRequestToExecute.getHttpRequest();
			result = executeWebServiceRequest(requestToExecute);
		}catch(UnsupportedEncodingException e){
			Log.d(TAG, "Error using HttpClient: got exception " + e.getMessage()
					+ " for url " + urlRequestToExecute.getUrl());
		}
		return result;
	}
	
	/**
	 * Executes the request with a client bound to the given connection manager
	 * (or the shared one if null)
	 * @return the response entity on a 200 response, null if there is no request
	 * @throws HttpException if the response status is not 200 or the request fails
	 */
	private static HttpEntity executeHttpRequest(HttpUriRequest httpRequest, ClientConnectionManager ccm, Credentials userCredentials) 
			throws HttpException{
		HttpEntity result = null;
		if(httpRequest != null){
			DefaultHttpClient httpClient = null;
			synchronized(NetworkUtils.class){
				if(ccmToHttpClientMap == null){ ccmToHttpClientMap = new HashMap<String, DefaultHttpClient>(5); }
				
				ClientConnectionManager ccmToUse = ccm;
				if(ccmToUse == null){
					if(http_client_mgr == null){
						setupHTTPClientMgr();			
					}
					ccmToUse = http_client_mgr;
				}
				if(ccmToUse != null){
					if(ccmToHttpClientMap.containsKey(Integer.toString(ccmToUse.hashCode()))){
						httpClient = ccmToHttpClientMap.get(Integer.toString(ccmToUse.hashCode()));
					}else{
						httpClient = new DefaultHttpClient(ccmToUse, null);
						ccmToHttpClientMap.put(Integer.toString(ccmToUse.hashCode()), httpClient);
					}
				}
			}
			if(httpClient != null){
				//if there are some credentials to use, add them to the request
				if(userCredentials != null){
					// Credentials apply to any host and port. They stay on the cached client for
					// later requests.
					httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), userCredentials);
				}
				try {
					Log.d(TAG, "HTTP REQUEST: " + httpRequest.getURI());
					HttpResponse response = httpClient.execute(httpRequest);
					Log.d(TAG, "Response status: " + response.getStatusLine());
					switch(response.getStatusLine().getStatusCode()){
					case 200: //SUCCESS RESPONSE
						{
							Log.d(TAG, "getting entity");
							result = response.getEntity();
							break;
						}
					// Any other status, including other 2xx codes, is raised as HttpException.
					// Other exceptions are logged and raised as HttpException.
					default:
						HttpEntity errorEntity = response.getEntity();
						if(errorEntity != null){
							errorEntity.consumeContent();
						}
						throw new HttpException("Error making HTTP request.");
					}
				} catch(HttpException he){
					throw he;
				} catch (Exception e) {
					Log.d(TAG, "Error using HttpClient" + e.getMessage());
					throw new HttpException("Error making HTTP request.", e);
				}
			}
		}
		return result;
	}
	
	private static HttpEntity executeHttpRequest(HttpUriRequest httpRequest) throws HttpException{
		return executeHttpRequest(httpRequest, null, null);
	}
	

	/**
	 * One pool of at most 30 connections, 30 per route, for plain http on port 80. Waiting for a
	 * pooled connection times out after 20000 ms. Expect-continue is off, so POST bodies are sent
	 * without waiting for a 100 response.
	 */
	private static void setupHTTPClientMgr() {
		if(http_client_mgr == null){
			/* Make sure we set the attributes correctly - i.e. threadsafe, etc. */
			HttpParams params = new BasicHttpParams();
			params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
			params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
			
			params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			
			params.setParameter(ConnManagerPNames.TIMEOUT, 20000);
			
			//set the protocol version
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			
			// Shared thread safe connection manager used for all of our http connections
			http_client_mgr = new ThreadSafeClientConnManager(params, schemeRegistry);
		}
	} 
}
