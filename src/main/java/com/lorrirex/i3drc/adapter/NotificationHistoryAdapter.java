/*
 * List adapter that shows each NotificationHistory as a row with its command, keycode, channel id
 * and date, and opens NotificationAction for a tapped row. Recycled rows are reused through a
 * ViewHolder stored in the view's tag. Each bind sets the texts and a new click listener for the
 * current item. A tap passes the record's keycode, server, CMS URL, file details, RAM and CPU
 * readings, and channel name and id as Intent extras.
 */
package com.lorrirex.i3drc.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrirex.i3drc.ListKeycode;
import com.lorrirex.i3drc.NotificationAction;
import com.lorrirex.i3drc.ORM.NotificationHistory;
import com.lorrirex.i3drc.ORM.Server;
import com.lorrirex.i3drc.R;
import com.lorrirex.i3drc.util.DomainResolver;

import java.util.ArrayList;

public class NotificationHistoryAdapter extends ArrayAdapter<NotificationHistory> {
    private ArrayList<NotificationHistory> dataSet;
    Context mContext;
    String keycode;
    ListKeycode activity;
    ProgressDialog progressDialog;

    /**
     * Caches a row's four text views so that rebinding avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        TextView title;
        TextView keycode;
        TextView fmt;
        TextView date;
        ProgressBar pb;
    }

    public NotificationHistoryAdapter(Context context, ArrayList<NotificationHistory> data) {
        super(context, R.layout.notification_history_adapter, data);

        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final NotificationHistoryAdapter.ViewHolder viewHolder; // view lookup cache stored in tag

        final NotificationHistory dataModel = getItem(position);

        // Views are looked up only when a row is first inflated; recycled rows take them from the
        // holder in the tag.
        if (convertView == null) {

            viewHolder = new NotificationHistoryAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.notification_history_adapter, parent, false);
            viewHolder.title = convertView.findViewById(R.id.title);
            viewHolder.keycode = convertView.findViewById(R.id.keycode);
            viewHolder.fmt = convertView.findViewById(R.id.fmt);
            viewHolder.date = convertView.findViewById(R.id.date);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NotificationHistoryAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(dataModel.getCommand());
        // The labels are added in code, so a null value appears as text such as "Keycode: null"
        // rather than an empty field.
        viewHolder.keycode.setText("Keycode: " + dataModel.getKeycode());
        viewHolder.fmt.setText("Channel Code: " + dataModel.getFmt_id());
        viewHolder.date.setText("Date: " + dataModel.getDate_created());


        // Replaced on every bind, so a recycled row sends the record it shows now; the getters are
        // read from that record at tap time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keycode = dataModel.getKeycode();
                Intent action1Intent = new Intent(mContext, NotificationAction.class);
                action1Intent.putExtra("keycode",keycode);

                action1Intent.putExtra("server",dataModel.getServer());
                action1Intent.putExtra("cms_url",dataModel.getCms_url());
                action1Intent.putExtra("file_path",dataModel.getFile_path());
                action1Intent.putExtra("filename",dataModel.getFilename());
                action1Intent.putExtra("current_ram",dataModel.getCurrent_ram());
                action1Intent.putExtra("cpu_temperature",dataModel.getCpu_temperature());
                action1Intent.putExtra("fmt_name",dataModel.getFmt_name());
                action1Intent.putExtra("fmt_id",dataModel.getFmt_id());
                mContext.startActivity(action1Intent);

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
     * Resolves the server for the keycode in strings[0] with DomainResolver on a background thread
     * and returns it as the task result.
     */
    private class DomainResolverTask extends AsyncTask<String, Void, Server> {
        @Override
        protected Server doInBackground(String... strings) {
            return new DomainResolver().getDomain(strings[0]);
        }
    }
}
