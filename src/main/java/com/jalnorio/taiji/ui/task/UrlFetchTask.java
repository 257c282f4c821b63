/*
 * Checks on a background thread whether a URL answers an HTTP GET with status 200, then reports
 * the outcome to a UrlFetchListener on the UI thread. fetchUrl escapes spaces, runs the request
 * with Apache DefaultHttpClient and stores its result in lastUrl. doInBackground returns that
 * value, and notifyResult turns it into onSuccess or onFailure.
 */
package com.jalnorio.taiji.ui.task;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UrlFetchTask extends AsyncTask<String, Void, String> {
    private static String TAG = "GetUriData";
    private String lastUrl = null;
    public interface UrlFetchListener{   	
        public void onSuccess(String url);
        public void onFailure();
        
    }
    UrlFetchListener listener;
    @Override
    protected String doInBackground(String... param) {
        return fetchUrl(param);
    }

    @Override
    protected void onPostExecute(String url) {
        notifyResult(url);
    }
    protected String fetchUrl( String... param){
        String url = null;
        try {
        	// Only spaces are encoded: a b.mp3 becomes a%20b.mp3. A missing or null first argument
        	// is caught, leaves url null and skips the request.
        	url = param[0].replaceAll(" ", "%20");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        HttpResponse response;
        if (url != null) {
        	try {
        		DefaultHttpClient client = new DefaultHttpClient();
        		HttpGet get = new HttpGet(url);
        		response = client.execute(get);

        		// Status 200 gives the escaped URL; any other status gives the literal string
        		// fail.
        		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        			lastUrl = url;
        		} else {
        			lastUrl = "fail";
        		}
        	} catch (ClientProtocolException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        return lastUrl;
    }
    
    protected void notifyResult(String url) {
        // Any non-null result goes to onSuccess, including the string fail from a non-200
        // response. Only null reaches onFailure.
        if (url != null) {
            if (listener != null) {
                listener.onSuccess(url);
            }          
        } else {
            if (listener != null) {
                listener.onFailure();
            }
        }
        super.onPostExecute(url);
    }
	public void setListener(UrlFetchListener listener) {
		this.listener = listener;
	}
    
}
