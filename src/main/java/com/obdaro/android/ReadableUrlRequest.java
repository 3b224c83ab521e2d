package com.obdaro.android;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * A request that can be rendered as a URL, turned into an HttpClient request, and identified by a
 * string id.
 */
public interface ReadableUrlRequest {
	
	public String getUrl();
	
	public String getBaseUrl();
	
	public HttpUriRequest getHttpRequest() throws UnsupportedEncodingException;
	
	/**
	 * HTTPWebServiceUrl treats two requests with the same id as equal.
	 */
	public String getUniqueRequestId();
	
	public Set<Map.Entry<String,String>> getParams();
	
	/**
	 * Will return a readable description of the request with its parameters
	 * 
	 * basically
	 * [method] [base url] PARAMS[param1=val1&param2=val2&]
	 * 
	 * @return
	 */
	public String getDebuggableUrlWithParameters();
}
