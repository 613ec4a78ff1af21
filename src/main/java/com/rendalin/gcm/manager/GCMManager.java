/*
 * Registers the device for push messages with the app's web service. register builds a JSON object
 * holding the device id, the token, a fixed type and two string resources, posts it as the form
 * field "content" to the URL in gcm_send_token_ws, and reads the reply. Only a "result" of SUCCESS
 * sets the GCM library's registered-on-server flag and returns true. TypeNotif maps the "t" code
 * of a push payload to the branch RedirectionMaster takes.
 */
package com.rendalin.gcm.manager;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.rendalin.activities.R;
import com.rendalin.global.constants.Constants;
import com.rendalin.webservice.WebClient;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMManager
{

    /**
     * push the uid of the device and its token to the server
     *
     * @param mContext
     * @param device_id
     * @param token
     * @return true when the server answered SUCCESS
     */
    public static boolean register(Context mContext, String device_id, String token)
    {
        boolean isSend = false;
        if (device_id != null)
        {
            JSONObject jObject = new JSONObject();
            try
            {

                // Prefixing with "" turns a null token into the text "null" instead of leaving the
                // key out.
                jObject.put(Constants.SETTINGS_GCM.GCM_UID_DEVICE, "" + device_id);
                jObject.put(Constants.SETTINGS_GCM.GCM_TOKEN, "" + token);
                jObject.put(Constants.SETTINGS_GCM.GCM_TYPE, "1");
                jObject.put(Constants.SETTINGS_GCM.GCM_APP_ID, mContext.getResources().getString(R.string.push_app_id));
                jObject.put(Constants.SETTINGS_GCM.GCM_APIKEY, mContext.getResources().getString(R.string.push_apikey));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("content", jObject.toString()));

            WebClient wc = new WebClient(mContext.getString(R.string.gcm_send_token_ws), postParameters);
            wc.execute(Constants.HTTP_METHOD_POST);

            String response = wc.getStringResponse();

            try
            {
                // A null or non-JSON response throws here and is caught below, so register returns
                // false and the registered flag stays as it was.
                JSONObject result = new JSONObject(response);

                String success = result.optString("result");

                // optString gives an empty string when "result" is missing, which fails this
                // check, so a reply without that key counts as a failure.
                if (isEquals(success, "SUCCESS"))
                {
                    // remember the state of subscription
                    GCMRegistrar.setRegisteredOnServer(mContext, true);
                    isSend = true;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return isSend;
    }


    private static boolean isEquals(String target, String expect)
    {
        return target == expect || target.equals(expect);
    }

    public enum TypeNotif
    {
        /**
         * Values 1 to 4 are the "t" codes a push may carry; any other value, including the -1
         * default from onMessage, is handled like SIMPLE by RedirectionMaster.
         */
        SIMPLE(1), URL(2), ID(3), STORE(4);
        private final int type;

        private TypeNotif(int type)
        {
            this.type = type;
        }

        public int getValue()
        {
            return type;
        }
    }

}
