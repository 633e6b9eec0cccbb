/*
 * Static helpers that build request parameters and send them to the app's backend, or to the
 * public ipinfo.io service, through one shared AsyncHttpClient. Each request method fills a
 * RequestParams, calls get or post, and passes the raw response string to the handler's onReady.
 * Volley errors go to onVolleyError. No parsing happens here, so the handler's type argument only
 * tells the caller what it should expect to decode. Upload methods put their file in a separate
 * RequestParams that goes to the five-argument post.
 */
package braretro.com.pipi.Base;

import android.webkit.MimeTypeMap;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.commons.io.FilenameUtils;

import braretro.com.pipi.Models.Json.IpInfo;
import braretro.com.pipi.Models.Json.User;

public class Service {

    public static final String TAG = Service.class.getSimpleName();
    /**
     * Shared by all callers, so every request in the app goes through this one client instance.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params,
                            Listener<String> listener, ErrorListener errorListener) {
        client.post(url, params, listener, errorListener);
    }

    /**
     * The extra imageParams carries file parts apart from the plain form fields. userChangeAvatar
     * passes null for params.
     */
    public static void post(String url, RequestParams params, RequestParams imageParams, Listener<String> listener, ErrorListener errorListener) {
        client.post(url, params, imageParams, listener, errorListener);
    }

    public static void get(String url, RequestParams params,
                           Listener<String> listener, ErrorListener errorListener) {
        client.get(url, params, listener, errorListener);
    }

    /**
     * Sends page and length as query parameters to trip/list and hands back the unparsed body.
     */
    public static <T> void getTripList(int page, int length, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("length", length);
        Service.get(StaticString.API_URL + "trip/list", params, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onVolleyError(error);
            }
        });
    }

    public static <T> void reportUser(String reportedUserID, File screenShot, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        RequestParams imageParams = new RequestParams();
        params.put("reportedUserID", reportedUserID);
        // With a null screenShot the report goes out with an empty imageParams and only
        // reportedUserID.
        if (screenShot != null) {
            try {
                //mime_type
                MimeTypeMap map = MimeTypeMap.getSingleton();
                // getExtension takes the text after the last dot, so "shot.png" gives "png" and a
                // name with no dot gives an empty extension.
                String ext = FilenameUtils.getExtension(screenShot.getName());
                // Yields the MIME type for the extension, for example "image/png" for "png", or
                // null when the extension is not known.
                String mime_type = map.getMimeTypeFromExtension(ext);

                // The stream is opened here and handed to imageParams. A missing file throws
                // before the part is added, so the part is absent.
                imageParams.put("screenShot", new FileInputStream(screenShot), screenShot.getName(), mime_type);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                // the report is sent without a screenshot
            }
        }
        // Posted in every case, whether or not the screenshot part was attached.
        Service.post(StaticString.API_URL + StaticString.ACTION_REPORT_USER, params, imageParams,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handler.onReady(response);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.onVolleyError(error);
                    }
                });
    }

    /**
     * Exchanges a device uuid for an auth token via a GET. The caller decodes the token from the
     * response.
     */
    public static <T> void getAuthToken(String uuid, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("uuid", uuid);
        Service.get(StaticString.API_URL + "auth/getAuthToken", params, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onVolleyError(error);
            }
        });
    }

    /**
     * Unlike reportUser, a missing file is not caught here. The FileNotFoundException reaches the
     * caller before any request is queued.
     */
    public static <T> void userChangeAvatar(File image, final DataHandler<T> handler) throws FileNotFoundException {
        RequestParams imageParams = new RequestParams();
        //mime_type
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String ext = FilenameUtils.getExtension(image.getName());
        String mime_type = map.getMimeTypeFromExtension(ext);

        imageParams.put("avatar", new FileInputStream(image), image.getName(), mime_type);
        // Null form params because the avatar file is the only payload.
        Service.post(StaticString.API_URL + "user/changeAvatar", null, imageParams, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onVolleyError(error);
            }
        });
    }

    /**
     * All eight fields are put in the form unconditionally, with no null checks as in getProfile.
     */
    public static <T> void loginAuthToken(String auth_key, String auth_token, String login_platform, String display_name, String phone_number, String trans_id, String avatar, String gender, final DataHandler<T> handler) {
        RequestParams params = new RequestParams();
        params.put("auth_key", auth_key);
        params.put("auth_token", auth_token);
        params.put("login_platform", login_platform);
        params.put("display_name", display_name);
        params.put("phone_number", phone_number);
        params.put("trans_id", trans_id);
        params.put("avatar", avatar);
        params.put("gender", gender);
        Service.post(StaticString.API_URL + "auth/loginAuthToken", params, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onVolleyError(error);
            }
        });
    }

    /**
     * Registers the device's push token together with a platform label so the backend can address
     * notifications.
     */
    public static <T> void updatePushToken(String pushToken, String pushPlatform, final DataHandler<User> handler) {
        RequestParams params = new RequestParams();
        params.put("pushToken", pushToken);
        params.put("pushPlatform", pushPlatform);
        Service.post(StaticString.API_URL + "user/updatePushToken", params, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handler.onReady(response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.onVolleyError(error);
                    }
                });
    }

    public static <T> void getProfile(String userID, final DataHandler<User> handler) {
        RequestParams params = new RequestParams();
        // With a null userID the field is left out of the query entirely rather than sent empty.
        if(userID != null) {
            params.put("userID", userID);
        }
        Service.get(StaticString.API_URL + "user/getProfile", params, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onVolleyError(error);
            }
        });
    }

    public static <T> void getIPInfo(final DataHandler<IpInfo> handler) {
        RequestParams params = new RequestParams();
        // Goes to an external service instead of StaticString.API_URL, with empty params. The
        // handler receives ipinfo.io's JSON body as is.
        Service.get("http://ipinfo.io/json", params, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onReady(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onVolleyError(error);
            }
        });
    }
}
