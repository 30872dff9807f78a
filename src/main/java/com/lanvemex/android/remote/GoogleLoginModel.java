/*
 * Runs a Google login request off the main thread and passes the parsed JSON reply to a subclass.
 * doInBackground hands the first two arguments to ApisClass.googleLoginApi. onPostExecute runs on
 * the main thread, parses the reply and calls onResult, or only logs when the reply is null or not
 * valid JSON.
 */
package com.lanvemex.android.remote;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvemex.android.networkcommunication.ApisClass;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GoogleLoginModel extends AsyncTask<String, Void, String> {

    private Context context;

    public GoogleLoginModel(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... data) {
        // execute must get at least two strings, or this index throws
        // ArrayIndexOutOfBoundsException.
        return  ApisClass.getInstance(context).googleLoginApi(data[0], data[1]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String responseString) {
        super.onPostExecute(responseString);
        try {
            if(responseString != null)
                onResult(new JSONObject(responseString));
            else Log.e(GoogleLoginModel.class.getSimpleName(), "onPostExecute: ");
        }catch (JSONException e){
            Log.e(GoogleLoginModel.class.getSimpleName(), "onPostExecute: " + e );
        }
    }

    public abstract void onResult(JSONObject jsonObject);

}
