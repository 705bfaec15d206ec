/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and returns the replies as strings or as
 * raw streams. The two POST helpers encode a parameter map with buildPostParameters and pass the
 * body to makeRequest or makeHttpsRequest. Those write the body and return an open connection, and
 * the helper then reads the reply and disconnects. The GET helpers open their own connections with
 * a 15000 ms connect and 10000 ms read timeout. Each HTTPS path builds a new TLS SSLContext from
 * get_trust_manager per request. The string and stream helpers log failures through Logger instead
 * of throwing, leaving an empty string or a null stream.
 */
package com.lib.customtools;

import android.content.Context;
import android.net.Uri;

import com.lib.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpTools 
{	
	/**
	 * Log tag used by every method here except HttpGetStream, which logs under its own tag.
	 */
	private static final String Tag = "HttpTools";
	
	/**
	 * Returns the concatenated reply lines, or an empty string when encoding, sending or reading
	 * the request fails.
	 */
	public static String get_http_post_response(Context context, String script, Map<String, String> input_params)
	{
		String answer = "";
		
		HttpURLConnection urlConnection = null;
		// A null map gives a null body here; writing that null in makeRequest throws, so the outer
		// catch logs it and the empty answer is returned.
		String jsonData = buildPostParameters(input_params);
			
		try 
		{			
			// makeRequest hands back the connection with the body already sent, so only the reply
			// remains to be read here.
			urlConnection = (HttpURLConnection)makeRequest("POST", script, null, "application/x-www-form-urlencoded", jsonData);
		
			try 
			{
				 StringBuilder sb = new StringBuilder();
				    // getInputStream throws IOException for an error status, which the inner catch
				    // logs, so an error reply's body is never read.
				    InputStream is = new BufferedInputStream(urlConnection.getInputStream());
				    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				    String line;
				    // readLine drops line terminators, so a reply of "a\nb" is returned as "ab".
				    while((line = reader.readLine()) != null){
				        sb.append(line);
				    }
				    is.close();
				    answer = sb.toString();
			}
			catch (IOException e) 
		    {
		    	Logger.e(Tag, "", e, true);
		    }
		}
		catch (Exception e) 
		{
			Logger.e(Tag, "", e, true);
		}
		finally 
		{       
			// The disconnect runs after a failure too, as long as makeRequest returned a
			// connection.
			if(urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
	   
		return answer;
	
	}
	
	
	/**
	 * Builds a request body: strings and JSON values become their toString text, a Map becomes a
	 * URL-encoded query string, and any other type, including null, gives null.
	 */
	public static String buildPostParameters(Object content) {
        String output = null;
       
        if ((content instanceof String) ||
                (content instanceof JSONObject) ||
                (content instanceof JSONArray) ) {
            output = content.toString();
        } else if (content instanceof Map) {
        	Uri.Builder builder = new Uri.Builder();
            // A copy of the caller's map, of any Map implementation, which the loop below empties.
            HashMap<String,String> hashMap = new HashMap<String,String>((Map<String,String>)content);
        	if (hashMap != null) {
            	Iterator entries = hashMap.entrySet().iterator();
                while (entries.hasNext()) 
                {
                    Map.Entry entry = (Map.Entry) entries.next();
                    // Uri.Builder percent-encodes keys and values, so {"q": "a b"} becomes
                    // q=a%20b; pairs follow HashMap order, not the caller's order, and a null key
                    // or value makes toString throw.
                    builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                    entries.remove();
                }
                output = builder.build().getEncodedQuery();
            }
        }

        return output;
    }	
	
	/**
	 * Opens mApiEndPoint, sets the method and headers, writes jsonData as UTF-8 and returns the
	 * connection with the body sent; the caller reads the reply and disconnects. A non-null
	 * mAccessToken is sent as a Bearer Authorization header.
	 */
	public static URLConnection makeRequest(String method, String mApiEndPoint, String mAccessToken,
            String mime, String jsonData) throws IOException
	{         
		URL url = new URL(mApiEndPoint);
    	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        
    	if (!method.equals("GET")) 
    	{
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);                                
    	}
    	else 
    	{
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
    	}
                
    	// The method and headers must be set before getOutputStream, because that call connects,
    	// and setters called after connecting throw IllegalStateException.
    	urlConnection.setRequestMethod(method);                        
    	if (mAccessToken != null)
    		urlConnection.setRequestProperty("Authorization", "Bearer " + mAccessToken); 
    	urlConnection.setRequestProperty("Content-Type", mime);
	    // getOutputStream opens the connection itself, so the connect call below has nothing left
	    // to do.
	    OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
	    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "utf-8"));
	    writer.write(jsonData);
	    writer.flush();
	    writer.close();
	    outputStream.close();
    	urlConnection.connect();
	    
    	return urlConnection;    		
    }
	
	
	/**
	 * Same flow as get_http_post_response but through makeHttpsRequest; a script that is not an
	 * https URL fails the cast there, and the empty string is returned.
	 */
	public static String get_https_post_response(Context context, String script, Map<String, String> input_params)
	{
		String answer = "";
		
		HttpsURLConnection urlConnection = null;
		String jsonData = buildPostParameters(input_params);
			
		try 
		{			
			urlConnection = (HttpsURLConnection)makeHttpsRequest("POST", script, null, "application/x-www-form-urlencoded", jsonData);
		
			try 
			{
				 StringBuilder sb = new StringBuilder();
				    InputStream is = new BufferedInputStream(urlConnection.getInputStream());
				    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				    String line;
				    while((line = reader.readLine()) != null){
				        sb.append(line);
				    }
				    is.close();
				    answer = sb.toString();
			}
			catch (IOException e) 
		    {
		    	Logger.e(Tag, "", e, true);
		    }
		}
		catch (Exception e) 
		{
			Logger.e(Tag, "", e, true);
		}
		finally 
		{       
			if(urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
	   
		return answer;
	
	}
	
	/**
	 * Works like makeRequest, but installs a TLS socket factory built from get_trust_manager
	 * before any header is set or the body is written.
	 */
	public static URLConnection makeHttpsRequest(String method, String mApiEndPoint, String mAccessToken,
            String mime, String jsonData) throws IOException
	{         
		URL url = new URL(mApiEndPoint);
    	HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
        
    	if (!method.equals("GET")) 
    	{
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                
                
    	}
    	else 
    	{
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
    	}
                
    	urlConnection.setRequestMethod(method);
    	
    	SSLContext sc;
    	try 
    	{
    		// If the TLS setup throws, the error is only logged and the connection keeps its
    		// default socket factory.
    		sc = SSLContext.getInstance("TLS");
    		sc.init(null, get_trust_manager(), new java.security.SecureRandom());
    		urlConnection.setSSLSocketFactory(sc.getSocketFactory());
    		
    	} 
    	catch (NoSuchAlgorithmException e) 
    	{
    		Logger.e(Tag, "", e, false);
    	} 
    	catch (KeyManagementException e) 
    	{
    		Logger.e(Tag, "", e, false);
    	}
    	
    		urlConnection.setRequestProperty("Content-Type", mime);
    	OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
	    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "utf-8"));
	    writer.write(jsonData);
	    writer.flush();
	    writer.close();
	    outputStream.close();
    	urlConnection.connect();
	    
    	return urlConnection;
	}
	
	
	/**
	 * Fetches get_url with GET and returns its body without line breaks, or an empty string on any
	 * failure, including an error status that makes getInputStream throw.
	 */
	public static String HttpGetRequest(String get_url)
	{
		String answer = "";
		BufferedReader buffer_reader = null;
		
		try 
		{
			URL url = new URL(get_url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						
			// A timeout throws SocketTimeoutException, an IOException, which the catch below turns
			// into the empty answer.
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			conn.connect();
			buffer_reader = new BufferedReader(new
					InputStreamReader(conn.getInputStream()));

			StringBuffer sb = new StringBuffer("");
			String line = "";

			while ((line = buffer_reader.readLine()) != null) 
			{
				sb.append(line);			
			}
			
			// Closed here on success and again in finally; a second close of a BufferedReader does
			// nothing.
			buffer_reader.close();
			answer = sb.toString();

		} 
		catch (Exception e) 
		{
			Logger.e(Tag, "", e, false);
		}
		finally
		{
			// Covers failures after the reader was opened, such as an IOException while reading
			// lines.
			if (buffer_reader != null)
			{
				try 
				{
					buffer_reader.close();
				} 
				catch (IOException e) 
				{
					Logger.e(Tag, "", e, false);
				}
			}
		}

		return answer;
	}

	
	/**
	 * Returns the live reply stream unread, so the connection stays open while the caller reads
	 * it.
	 */
	public static InputStream HttpGetStream(String urlString)
	{
		InputStream istream = null;
		
		try 
		{
			URL url = new URL(urlString);
			// Only IOException is caught, so a non-HTTP URL's ClassCastException from this cast
			// reaches the caller.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
	 
			conn.connect();
			// An error status makes getInputStream throw, so the method returns null instead of an
			// error body.
			istream = conn.getInputStream();
			
		} 
		catch (IOException e) 
		{
			Logger.e("HTTPGet", "IOException", e, true);
		}
		return istream;
	}
	
	
	/**
	 * HTTPS form of HttpGetRequest; an http URL fails the cast below, and the empty string is
	 * returned.
	 */
	public static String HttpsGetRequest(String get_url)
	{
		String answer = "";
		BufferedReader buffer_reader = null;
		
		try 
		{
			URL url = new URL(get_url);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			
			SSLContext sc;
	    	try 
	    	{
	    		// A failed TLS setup is only logged, and the request still goes out with the
	    		// default socket factory.
	    		sc = SSLContext.getInstance("TLS");
	    		sc.init(null, get_trust_manager(), new java.security.SecureRandom());
	    		conn.setSSLSocketFactory(sc.getSocketFactory());
	    		
	    	} 
	    	catch (NoSuchAlgorithmException e) 
	    	{
	    		Logger.e(Tag, "", e, false);
	    	} 
	    	catch (KeyManagementException e) 
	    	{
	    		Logger.e(Tag, "", e, false);
	    	}
						
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			conn.connect();
			buffer_reader = new BufferedReader(new
					InputStreamReader(conn.getInputStream()));

			StringBuffer sb = new StringBuffer("");
			String line = "";

			while ((line = buffer_reader.readLine()) != null) 
			{
				sb.append(line);			
			}
			
			buffer_reader.close();
			answer = sb.toString();

		} 
		catch (Exception e) 
		{
			Logger.e(Tag, "", e, false);
		}
		finally
		{
			if (buffer_reader != null)
			{
				try 
				{
					buffer_reader.close();
				} 
				catch (IOException e) 
				{
					Logger.e(Tag, "", e, false);
				}
			}
		}

		return answer;
	}
	
	
	/**
	 * Same ownership rule as HttpGetStream: the caller closes the returned stream, and null
	 * means the request failed.
	 */
	public static InputStream HttpsGetStream(String urlString)
	{
		InputStream istream = null;
		
		try 
		{
			URL url = new URL(urlString);
			// A non-https URL's ClassCastException is not an IOException, so it reaches the
			// caller.
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			
			SSLContext sc;
	    	try 
	    	{
	    		sc = SSLContext.getInstance("TLS");
	    		sc.init(null, get_trust_manager(), new java.security.SecureRandom());
	    		conn.setSSLSocketFactory(sc.getSocketFactory());
	    		
	    	} 
	    	catch (NoSuchAlgorithmException e) 
	    	{
	    		Logger.e(Tag, "", e, false);
	    	} 
	    	catch (KeyManagementException e) 
	    	{
	    		Logger.e(Tag, "", e, false);
	    	}	
						
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
	 
			conn.connect();
			istream = conn.getInputStream();
			
		} 
		catch (IOException e) 
		{
			Logger.e(Tag, "IOException", e, true);
		}
		return istream;
	}
	
	
	// Platform default trust managers; null lets SSLContext fall back to its defaults
	public static TrustManager[] get_trust_manager()
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			return factory.getTrustManagers();
		}
		catch (GeneralSecurityException e)
		{
			Logger.e(Tag, "", e, false);
			return null;
		}
	}
	
}
