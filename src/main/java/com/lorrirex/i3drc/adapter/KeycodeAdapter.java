/*
 * List adapter that shows each Keycode as a title row. On a tap, it looks up that keycode's server
 * in the background before opening the detail screen. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag, and rebinds the title and click listener for the current item
 * each time. The tap runs DomainResolverTask on the thread-pool executor. A non-null Server opens
 * KeycodeDetail with the keycode, reseller URL and domain, and a null one shows an invalid-key
 * dialog.
 */
package com.lorrirex.i3drc.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrirex.i3drc.KeycodeDetail;
import com.lorrirex.i3drc.ListKeycode;
import com.lorrirex.i3drc.ORM.Keycode;
import com.lorrirex.i3drc.ORM.Server;
import com.lorrirex.i3drc.R;
import com.lorrirex.i3drc.util.DomainResolver;

import java.util.ArrayList;

public class KeycodeAdapter extends ArrayAdapter<Keycode> {
    private ArrayList<Keycode> dataSet;
    Context mContext;
    String keycode;
    ListKeycode activity;
    ProgressDialog progressDialog;



    private static class ViewHolder {
        TextView title;
        TextView subtitle1;
        TextView subtitle;
        ProgressBar pb;
    }

    public KeycodeAdapter(Context context, ArrayList<Keycode> data) {
        super(context, R.layout.list_keycode_adapter, data);

        this.dataSet = data;
        this.mContext=context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final KeycodeAdapter.ViewHolder viewHolder; // view lookup cache stored in tag

        final Keycode dataModel = getItem(position);

        // Only a newly inflated row gets its title view looked up here. Recycled rows reuse the
        // holder from the tag, so any view added to ViewHolder must be found in this branch.
        if (convertView == null) {

            viewHolder = new KeycodeAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_keycode_adapter, parent, false);
            viewHolder.title = convertView.findViewById(R.id.title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (KeycodeAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(dataModel.getKeycode());

                // The listener is replaced on every bind, so a recycled row opens the item it
                // shows now, not the one it was first created for.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onPostExecute reads this row's dataModel, not the adapter-wide field, which
                        // a second tap before the first lookup finishes overwrites.
                        keycode = dataModel.getKeycode();
                        // THREAD_POOL_EXECUTOR lets lookups from several taps run at the same time
                        // instead of queuing behind other AsyncTasks on the serial executor.
                        new DomainResolverTask(){
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected void onPostExecute(Server server) {
                                super.onPostExecute(server);
                                // A null Server means no server was found for the key, so the
                                // invalid product key dialog is shown instead of the details.
                                if(server != null){
                                    Intent i = new Intent(mContext, KeycodeDetail.class);
                                    i.putExtra("keycode",dataModel.getKeycode());
                                    i.putExtra("server",server.getResellerUrl());
                                    i.putExtra("domain",server.getDomainUrl());
                                    mContext.startActivity(i);

                                }else{
                                    AlertDialog.Builder b = new AlertDialog.Builder(getContext());
                                    b.setTitle(R.string.invalid_product_key);
                                    b.setMessage(R.string.invalid_product_key_server_description);
                                    b.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    b.create().show();
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,dataModel.getKeycode());

                    }
                });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        return convertView;
    }



    /**
     * Runs the DomainResolver lookup for strings[0] off the main thread; the caller subclasses it
     * to handle the result in onPostExecute.
     */
    private class DomainResolverTask extends AsyncTask<String,Void,Server>{
        @Override
        protected Server doInBackground(String... strings) {
            return new DomainResolver().getDomain(strings[0]);
        }
    }
}
