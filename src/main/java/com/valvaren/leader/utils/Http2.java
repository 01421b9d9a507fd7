/*
 * Sends one HTTP POST per call with Apache HttpClient and returns the response body as text when
 * the status is 200, otherwise null. PostParam entries become either a multipart body, where file
 * entries upload the file at the given path, or a UTF-8 URL-encoded form. Cookie state lives in
 * static fields of Http: the stored cookie may go out with the request, and Set-Cookie values from
 * the reply are copied into Http.mTmpCookie. Each call builds and shuts down its own client.
 */
package com.valvaren.leader.utils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class Http2 {

	/**
	 * Static and shared by every call and thread; each 200 response overwrites it with its body.
	 */
	private static String mResult = null;
    
	public static String postRequest(String url, List<PostParam> params, boolean isMultipart) throws Exception {
        // A fresh client per call, so the 15-second timeouts below apply only to this request and
        // the finally block can shut it down.
        HttpClient httpclient = new DefaultHttpClient();        
        try {
            //指定http协议版本
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15 * 1000);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15 * 1000);
            
            HttpPost httpRequest = new HttpPost(Http.realUrl(url));
            
            // The stored cookie is attached only when one exists, Http.hasCookie(url) is false and
            // the URL contains no "/salt".
            if (Http.mCookie != null && !Http.hasCookie(url) && url.indexOf("/salt") < 0) {
            	httpRequest.setHeader("Cookie", Http.mCookie);
            }
            
            if (params != null) {
            	if (isMultipart) {
            		MultipartEntity entity = new MultipartEntity();     		
            		for (PostParam param : params) {
            			if (param.mIsFile) {
            				// Null values are left out of the multipart body; a file entry's value
            				// is read as a local file path.
            				if (param.mValue != null) {
            					FileBody binFileBody = new FileBody(new File(param.mValue));
            					entity.addPart(param.mKey, binFileBody);
            				}
            			} else {
            				if (param.mValue != null) {
            					StringBody string = new StringBody(param.mValue, Charset.forName("UTF-8"));
            					entity.addPart(param.mKey, string);
            				}
            			}
            		}
            		
            		httpRequest.setEntity(entity);
            	} else {
		            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();            
		            for (PostParam param : params) {
		                // Unlike the multipart branch, null values are not filtered out here.
		                valuePairs.add(new BasicNameValuePair(param.mKey, param.mValue));
		            }
		            
		            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(valuePairs, "UTF-8");
		            httpRequest.setEntity(formEntity);
            	}
            }
            
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            
            // Set after any response that arrives, whatever its status code.
            UserTool.mExpires = System.currentTimeMillis();
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	if (Http.hasCookie(url)) {
            		Header he = httpResponse.getLastHeader("Set-Cookie"); 
            		if (he != null) {
            			Http.mTmpCookie = he.getValue();
            		}
            	}
            	
            	// When both checks match, this runs second, so the first Set-Cookie header
            	// replaces the last one stored just above.
            	if (url.indexOf("/salt") > 0) {
            		Header he = httpResponse.getFirstHeader("Set-Cookie");
            		if (he != null) {
            			Http.mTmpCookie = he.getValue();
            		}
            	}
            	
            	// the answer of this call, whatever other threads keep in mResult meanwhile
            	String result = mResult = EntityUtils.toString(httpResponse.getEntity());
            	return result;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on return and on exception, releasing this call's connections.
            httpclient.getConnectionManager().shutdown();
        }
        
        return null;
    }
	
	private String result;
	
	public static class PostParam {
		public String mKey;
		public String mValue;
		public boolean mIsFile;
		
		public PostParam(String key, String value) {
			this(key, value, false);			
		}
		
		public PostParam(String key, String value, boolean isFile) {
			mKey = key;
			mValue = value;
			mIsFile = isFile;
		}
	}
}
