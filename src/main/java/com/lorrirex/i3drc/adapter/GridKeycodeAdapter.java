/*
 * Grid adapter that draws one cell per Keycode, showing its keycode text and a green or red icon
 * chosen from the record's status. Two background tasks share the adapter's keycode, reseller_path
 * and cms_url fields. CallKeycodeCMP verifies keycode at reseller_path; for a valid key whose
 * first client CMS has a URL, it stores that URL in cms_url and starts CallKeycodeMonitor, which
 * queries that CMS's monitoring API and updates online_status. Because getView rewrites keycode on
 * each draw, both requests use the code of the last cell drawn.
 */
package com.lorrirex.i3drc.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.lorrirex.i3drc.ORM.Keycode;
import com.lorrirex.i3drc.ORM.Server;
import com.lorrirex.i3drc.R;
import com.lorrirex.i3drc.util.DomainResolver;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GridKeycodeAdapter extends ArrayAdapter<Keycode>{

    Context mContext;
    String cms_url;
    String reseller_path;
    String keycode;
    ImageView green;
    ImageView red;
    /**
     * Set only by the monitoring response; getView picks each cell's icons from the record's
     * status, not from this flag.
     */
    Boolean online_status = false;

    ArrayList<Keycode> dataSet;

    public GridKeycodeAdapter(Context context, ArrayList<Keycode> data) {
        super(context, R.layout.grid_keycode, data);
        this.dataSet = data;
        this.mContext=context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Inflates a new cell on every call without reusing convertView, so green and red end up
     * pointing to the icons of the most recently drawn cell.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = mInflater.inflate(R.layout.grid_keycode,null);
            // got layout details
            TextView keycode = v.findViewById(R.id.keycode);
            green = v.findViewById(R.id.green);
            red = v.findViewById(R.id.red);

            // got the data
            keycode.setText(dataSet.get(position).getKeycode());
            this.keycode = dataSet.get(position).getKeycode();
        // Only the exact text "online" shows green; any other value, such as "Online" or
        // "offline", shows red. The status must not be null.
        if(dataSet.get(position).getStatus().equals("online")){
            green.setVisibility(View.VISIBLE);
            red.setVisibility(View.GONE);
        }else{
            green.setVisibility(View.GONE);
            red.setVisibility(View.VISIBLE);
        }

        return v;
    }

    private class DomainResolverTask extends AsyncTask<String,Void,Server>{
        @Override
        protected Server doInBackground(String... strings) {
            return new DomainResolver().getDomain(strings[0]);
        }
    }

    private class CallKeycodeMonitor  extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Built from the shared cms_url field, not the task argument, so cms_url must already
            // be set, as CallKeycodeCMP does just before calling execute.
            String sendApi = cms_url+"/api/i3mc_device_monitoring.php";

            ANRequest request = AndroidNetworking.get(sendApi)
                    .addQueryParameter("keycode",keycode)
                    .setPriority(Priority.HIGH)
                    .build();
            // getAsJSONObject returns at once and delivers the reply through the listener, so
            // doInBackground finishes before online_status can change.
            request.getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {

                    try{
                        // A status other than "1" leaves online_status at its previous value.
                        if(response.getString("status").equals("1")){
                            if(response.getJSONObject("devices").get("style").toString().equals("online")){
                                online_status = true;
                            }else{
                                online_status = false;
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // Error code 0 is handled as a connection problem and shows the network
                    // message; any other code shows the server error message.
                    if(anError.getErrorCode() == 0){
                        Toast.makeText(mContext, R.string.please_check_network_connection, Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_LONG).show();
                    }
                }
            });


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private class CallKeycodeCMP extends AsyncTask<String,Void,JSONObject>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Plain concatenation: reseller_path must end with "/" for the result to end in
            // "/api/productkey/verify".
            String sendStatusApi = reseller_path + "api/productkey/verify";
            ANRequest request = AndroidNetworking.get(sendStatusApi)
                    .addQueryParameter("product_key",keycode)
                    .setPriority(Priority.HIGH)
                    .build();
            // Blocks this background thread until the reply arrives; a failed request yields null.
            ANResponse<JSONObject> _response = request.executeForJSONObject();

            return _response.isSuccess() ? _response.getResult() : null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            try{
                if(response.getString("product_key_status").equals("Valid")){
                    // Only the first client_cmses entry is checked. A missing key or an empty
                    // array raises JSONException, which is caught below with no action.
                    if(response.getJSONObject("product_key")
                            .getJSONObject("client")
                            .getJSONArray("client_cmses")
                            .getJSONObject(0).has("cms_url")){
                        cms_url = response.getJSONObject("product_key")
                                .getJSONObject("client")
                                .getJSONArray("client_cmses")
                                .getJSONObject(0).get("cms_url").toString();


                        new CallKeycodeMonitor().execute(cms_url);

                    }
                }
            }catch (JSONException e){

            }
        }
    }


}
