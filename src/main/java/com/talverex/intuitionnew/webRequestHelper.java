/*
 * Sends one request to an HTTP endpoint and returns the body as a string, or a marker instead:
 * "CONNERROR" when connecting or sending fails, and "null" for a non-200 status or a read failure.
 */
package com.talverex.intuitionnew;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class webRequestHelper {
	public final static String PostWebRequest(String url, String postData)
    {
    	String result;
    	HttpURLConnection urlConnection;
    	InputStream in;
    	
		try
		{
	    	// The form data is appended to the URL as a query string; no request body is written.
	    	URL u = new URL(url + "?" + postData);
			urlConnection = (HttpURLConnection) u.openConnection();
			Log.i("bax", "url: " + u.toString());
			
			int postDataLen = postData.getBytes("UTF-8").length;
					
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("charset", "iso-8859-1");
			urlConnection.setConnectTimeout(2000);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);							//Set useCaches flag to false
			
			// getResponseCode sends the request, and only a 200 reply is read.
			if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				Log.i("post response code", urlConnection.getResponseCode() + " ");
				urlConnection.disconnect();
				return "null"; 
			}
			in = new BufferedInputStream(urlConnection.getInputStream());
		}
		catch(Exception e)
		{
			Log.e("baz", "Error In HTTP Connection: " + e.toString());
			return "CONNERROR";
		}
		
		try{  
			// Each line read is given a trailing "\n" again, so the result always ends with a
			// newline.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8);  
		    StringBuilder sb = new StringBuilder();
		    sb.append(reader.readLine()+"\n");
		    String line;
		    while ((line = reader.readLine()) != null) {
		      sb.append(line+"\n");
		    }
		    in.close();
		    urlConnection.disconnect();
		    result=sb.toString();
		}
		catch (Exception e) {  
		    Log.e("log_tag", "Error converting result "+e.toString());  
		    urlConnection.disconnect();
		    return "null";
		}
		
		Log.i("baz", "JSON: " + result);
		return result;
    }
}
