/*
 * Wraps Volley string requests: each call turns query and body parameters into a StringRequest,
 * adds the saved cookie and optional Basic credentials as headers, and hands the request to the
 * queue that MyApplication.getInstance() owns. Responses that carry a Set-Cookie header have it
 * stored through SaveData, so later requests from any instance resend it. Results reach the caller
 * only through the two listeners. Error replies whose body parses as JSON go to the success
 * listener, so callers must read the JSON itself to tell success from failure.
 */
package braretro.com.pipi.Base;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpClient {
	/**
	 * Set by setBasicAuth and read only when Volley asks for headers, so every later request from
	 * this client carries them; a null username sends no Authorization header.
	 */
	String username,password;

		public void post(String url,RequestParams param,RequestParams bodyParams,Response.Listener<String> listener, Response.ErrorListener errorListener) {
			post(Request.Method.POST, url, param, bodyParams, null, listener,errorListener);
		}

		public void post(String url,RequestParams param,Response.Listener<String> listener, Response.ErrorListener errorListener) {
			post(Request.Method.POST, url, param,null, null, listener,errorListener);
		}
		
		public void get(String url,RequestParams param,Response.Listener<String> listener, Response.ErrorListener errorListener) {
			post(Request.Method.GET, url, param,null, null, listener,errorListener);
		}
		
		/**
		 * All the shorter overloads funnel into this one. timeOut is the per-attempt timeout in
		 * milliseconds, and null means 2500.
		 */
		public void post(int method,String url,RequestParams param,RequestParams bodyParams,Integer timeOut,final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
			// Each request keeps its own entity: the client is shared, and a request without one
			// sends no body.
			final HttpEntity entity = bodyParams!=null ? bodyParams.getEntity() : null;
		
			if (param!=null){
				Log.i("url",url+"?"+param.getParamString());
				// The query string is appended only when non-empty, so "/items" with params "a=1"
				// becomes "/items?a=1". Empty params leave the URL untouched, even though the log
				// line still shows a trailing "?".
				if (param.getParamString().length()>0)
					url=url+"?"+param.getParamString();
			}else{
				Log.i("url",url);
			}

			StringRequest stringRequest = new StringRequest(method, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String json) {		
							listener.onResponse(json);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
			                // an error response whose body is valid JSON is still passed to the listener
			                try {
			                	// If the error carries no network response, reading its data
			                	// throws, and the catch sends the original error to errorListener.
			                	if (isJSONValid(new String(error.networkResponse.data))){
							        listener.onResponse(new String(error.networkResponse.data));
			                	}else{
								    errorListener.onErrorResponse(error);
			                	}
			                }catch(Exception e){
							    errorListener.onErrorResponse(error);
			                }
						}
					}){
				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
							String cookie = response.headers.get("Set-Cookie");
							// Responses without Set-Cookie leave the stored cookie as it was.
							if (cookie != null)
								SaveData.saveStringData("Cookie", cookie);
							return super.parseNetworkResponse(response);
				}

				@Override
				public String getBodyContentType() {
					// The header takes the entity's own content type, so it matches the bytes that
					// getBody writes from that entity.
					return (entity!=null?entity.getContentType().getValue():super.getBodyContentType());
				}

				@Override
				public byte[] getBody() throws AuthFailureError {
					byte[] content;

					if (entity != null) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();

						try {
							// On an IOException the bytes written so far are still sent, since the
							// failure is only logged.
							entity.writeTo(bos);
						} catch (IOException e) {
							VolleyLog.e("IOException writing to ByteArrayOutputStream");
						}

						content = bos.toByteArray();
					} else
						content = super.getBody();

					return content;
				}

				@Override
				public Map getHeaders() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					try {
						// A stored cookie that is null or empty adds no Cookie header.
						if (SaveData.getStringData("Cookie") != null) {
							if (!SaveData.getStringData("Cookie").equals("")) {
								params.put("Cookie", SaveData.getStringData("Cookie"));
							}
						}
						if (username != null) {
							// NO_WRAP keeps the Base64 text on one line, as a header value needs;
							// the bytes come from the platform default charset.
							params.put("Authorization", "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP));
						}
					} catch (Exception e) {
					}
					// Any exception while reading SaveData is swallowed, and the headers gathered
					// up to that point are returned.
					return params;
				}

			};

			// One retry with backoff multiplier 1. Volley grows the timeout by timeout ×
			// multiplier, so by default the first attempt waits 2500 ms and the single retry 5000
			// ms.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut==null?2500:timeOut, 1, 1f));
			MyApplication.getInstance().addToRequestQueue(stringRequest);
			}


		public void setBasicAuth(String username, String password) {
			this.username=username;
			this.password=password;
		}
		
		/**
		 * Tries a JSON object first, then an array, so "[1,2]" passes on the second try; a bare
		 * number or plain text fails both and returns false.
		 */
		public boolean isJSONValid(String test) {
		    try {
		        new JSONObject(test);
		    } catch (JSONException ex) {
		        try {
		            new JSONArray(test);
		        } catch (JSONException ex1) {
		            return false;
		        }
		    }
		    return true;
		}


}
