/*
 * Describes one HTTP GET or POST request as a base URL plus a string parameter map, and turns it
 * into an Apache HttpClient request. addParam clears the cached query string and marks the request
 * id for rebuilding. getUrl then builds the GET query lazily, and getHttpRequest wraps either that
 * URL or a form-encoded POST body. equals and hashCode both rest on getUniqueRequestId, which is
 * derived from the URL and the parameter values.
 */
package com.obdaro.android;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.WeakHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class HTTPWebServiceUrl implements ReadableUrlRequest {
	
	public enum HttpMethod {
		GET,
		POST
	}
	
	private HttpMethod method = null;
	private static final String POST_ARGS_TAG = "/POSTARGS/";
	
	private enum HttpEnctype {
		X_WWW_FORM_URLENCODE,
		MULTIPART_FORM_DATA,
		NONE
	}
	
	private static final String GET_ARG_START = "?", GET_ARG_SEP="&",
		ARG_EQUALS="=", UTF8="UTF-8";
	private String baseUrl = null;
	private HttpEnctype enctype = null;
	
	/**
	 * Shared by all instances. It maps a raw parameter value to its UTF-8 URL-encoded form so a
	 * repeated value is encoded once. Weak keys let an entry drop once the value string is no
	 * longer referenced. It is synchronized, as requests are built on several threads at once.
	 */
	private static final Map<String, String> encoding_cache = 
		Collections.synchronizedMap(new WeakHashMap<String, String>(48));
	
	//////////////////////////////
	//GET STATE CACHE VARIABLES///
	//////////////////////////////
	private String encodedUrl = null;
	/**
	 * True once encodedUrl matches the current parameters; addParam sets it back to false so the
	 * next getUrl rebuilds the query.
	 */
	private boolean isUrlEncoded = false;
	
	
	private HTTPWebServiceUrl(String baseUrl, HttpMethod method, HttpEnctype enctype){
		this.baseUrl = baseUrl;
		this.method = method;
		this.enctype = enctype;
	}
	
	public HTTPWebServiceUrl(String baseUrl, HttpMethod method){
		this(baseUrl,method, HttpEnctype.X_WWW_FORM_URLENCODE);
	}
	
	/**
	 * While true, getUniqueRequestId rebuilds the id from the current parameters; addParam sets
	 * it.
	 */
	private boolean shouldRegenUniqueRequestId = true;
	private String uniqueRequestId = null;
	private HashMap<String,String> params = new HashMap<String, String>(10);
	
	/**
	 * Null values are dropped without effect; any other value is stored as its toString(), and a
	 * repeated key replaces the earlier value. Both cache flags are reset under the instance lock.
	 */
	public void addParam(String arg, Object value){
		if(value != null){
			synchronized (this) {
				if(params == null){ params = new HashMap<String, String>(10); }
				isUrlEncoded = false;
				shouldRegenUniqueRequestId = true;
				params.put(arg, value.toString());
			}
		}
	}
	
	@Override
	public Set<Map.Entry<String,String>> getParams(){
		// Returns the live entry set of the internal map, not a copy.
		return params.entrySet();
	}
	
	@Override
	public String getBaseUrl(){
		return this.baseUrl;
	}
	
	@Override
	public String getUrl(){
		String result = null;
		if(HttpMethod.GET.equals(this.method)){
			if(!isUrlEncoded){
				encodeParamsIntoUrl();
			}
			result = encodedUrl;
		}else{
			result = this.baseUrl;
		}
		return result;
	}
	
	@Override
	public HttpUriRequest getHttpRequest() throws UnsupportedEncodingException{
		HttpUriRequest result = null;
		String requestUrl = getUrl();
		
		if(HttpMethod.GET.equals(this.method)){
			result = new HttpGet(requestUrl);
			
		}else if(HttpMethod.POST.equals(this.method)){
			HttpPost tempPost = new HttpPost(requestUrl);
			
			if(HttpEnctype.X_WWW_FORM_URLENCODE.equals(this.enctype)){
				ArrayList <NameValuePair> nvps = new ArrayList <NameValuePair>();
				
				for(String key : this.params.keySet()){
					nvps.add(new BasicNameValuePair(key, this.params.get(key)));
				}
				tempPost.setEntity(new UrlEncodedFormEntity(nvps));
				
			}else if(HttpEnctype.MULTIPART_FORM_DATA.equals(this.enctype)){
				throw new RuntimeException("Multi-part form data is not supported!");
				
			}else if(HttpEnctype.NONE.equals(this.enctype)){
			}
			result = tempPost;
		}
		
		return result;
	}
	
	
	private void encodeParamsIntoUrl(){
		StringBuilder url = new StringBuilder(this.baseUrl);
		String val_to_encode = null;
		
		if(this.params != null && this.params.size() > 0){
			url.append(GET_ARG_START);
			for(Iterator <Map.Entry<String,String> > iterator = this.params.entrySet().iterator(); iterator.hasNext(); ){
				Map.Entry<String, String> entry = iterator.next();
				url.append(entry.getKey());
				url.append(ARG_EQUALS);
				//Encode this value
				val_to_encode = entry.getValue();
				try{
					String enc_val = encoding_cache.get(val_to_encode);
					if(enc_val == null){
						enc_val = URLEncoder.encode(val_to_encode, UTF8);
						encoding_cache.put(val_to_encode, enc_val);
					}
					url.append(enc_val);
				}catch(Exception e){
					Log.d("PHPURLEnc","error " + e.getMessage());
					//dont let this error bring us down, so throw in the raw val instead
					url.append(val_to_encode);
				}
				// The separator goes only between pairs, so the query never ends in "&".
				if(iterator.hasNext()){
					url.append(GET_ARG_SEP);
				}
				
			}
		}
		this.isUrlEncoded = true;
		this.encodedUrl = url.toString();
	}
	
	
	@Override
	public String getUniqueRequestId() {
		synchronized (this) {
			if(this.shouldRegenUniqueRequestId){
				uniqueRequestId = generateUniqueRequestId();
			}
		}
		return uniqueRequestId;
	}
	
	/**
	 * GET ids are the full encoded URL. POST ids are the base URL, the tag, and the MD5 of the
	 * values concatenated in case-insensitive key order: params {b=2, A=1} give keys A, b, so
	 * md5("12") is appended.
	 */
	private String generateUniqueRequestId(){ 
		String uniqueString = null;
		
		if(HttpMethod.GET.equals(this.method)){
			uniqueString = getUrl();
		}
		if(HttpMethod.POST.equals(this.method)){
			StringBuilder sb = new StringBuilder(100);
			SortedSet <String> keys = new TreeSet <String>(String.CASE_INSENSITIVE_ORDER);
			keys.addAll(this.params.keySet());
			
			for(String key: keys){
				sb.append(this.params.get(key));
			}
			
			uniqueString = getUrl() + POST_ARGS_TAG + Utils.md5(sb.toString());   
		}
		return uniqueString;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o != null && o instanceof HTTPWebServiceUrl){
			//we have a ws object, so check the ids for equality
			result = ((ReadableUrlRequest) o).getUniqueRequestId().equals(getUniqueRequestId());
		}
		return result;
	}

	@Override
	public int hashCode() {
		return getUniqueRequestId().hashCode();
	}

	@Override
	public String getDebuggableUrlWithParameters() {
		StringBuilder result = new StringBuilder();
		result.append(this.method.name());
		result.append(" ");
		result.append(getBaseUrl());
		if(this.params != null){
			result.append(" PARAMS[");
			for (Map.Entry<String, String> entry : this.params.entrySet()) {
				result.append(entry.getKey());
				result.append("=");
				result.append(entry.getValue());
				result.append("&");
			}
			result.append("]");
		}
		return result.toString();
	}
}
