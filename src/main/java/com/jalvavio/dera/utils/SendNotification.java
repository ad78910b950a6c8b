/*
 * Builds a message of the form {"to": token, "notification": {"title": app name, "body": message}}
 * and posts it through the application's Volley request queue. The outcome is only logged, and the
 * caller is never told whether delivery succeeded.
 */
package com.jalvavio.dera.utils;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalvavio.dera.R;
import com.jalvavio.dera.app.Appcontroller;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a push message to one device token through the messaging endpoint named by the string
 * resource fcm_send_url.
 */
public class SendNotification {

    private static final String TAG = SendNotification.class.getName();

    public static void sendNotification(String token, String message) {
        Appcontroller app = Appcontroller.getInstance();
        JSONObject body = new JSONObject();
        try {
            JSONObject notification = new JSONObject();
            notification.put("title", app.getString(R.string.app_name));
            notification.put("body", message);
            body.put("to", token);
            body.put("notification", notification);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to build the message", e);
            return;
        }
        // The request runs asynchronously, so sendNotification returns before anything has been
        // posted.
        app.addToRequestQueue(new JsonObjectRequest(Request.Method.POST, app.getString(R.string.fcm_send_url), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "Notification sent: " + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Notification not sent: " + error);
                    }
                }));
    }
}
