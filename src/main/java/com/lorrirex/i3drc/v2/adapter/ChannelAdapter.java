/*
 * Binds a list of Channel items to RecyclerView cards and turns a tap on a card into a launch of
 * ActivityKeycode that carries that channel's fields. The list given to the constructor is read in
 * onBindViewHolder and getItemCount. Each bind attaches fresh click listeners that capture the
 * channel at that position, so a recycled card always opens the channel it currently shows. The
 * overflow icon opens a popup menu whose only handled item shows a placeholder toast.
 */
package com.lorrirex.i3drc.v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrirex.i3drc.R;
import com.lorrirex.i3drc.v2.ActivityKeycode;
import com.lorrirex.i3drc.v2.model.Channel;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.MyViewHolder> {

    private Context mContext;
    private List<Channel> channelList;

    /**
     * Looks up the card's child views once per inflated card, so binding does not repeat
     * findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView channel_count, title, count;
        public ImageView thumbnail, overflow;
        public TextView lastupdate;
        public LinearLayout llChannel;


        public MyViewHolder(View view) {
            super(view);
            channel_count = view.findViewById(R.id.channel_count);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            thumbnail = view.findViewById(R.id.thumbnail);
            overflow = view.findViewById(R.id.overflow);
            lastupdate = view.findViewById(R.id.lastupdate);
            llChannel = view.findViewById(R.id.llChannel);
        }
    }


    /**
     * mContext is the context every click handler uses to start ActivityKeycode and to build the
     * popup and the toast.
     */
    public ChannelAdapter(Context mContext, List<Channel> channelList) {
        this.mContext = mContext;
        this.channelList = channelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the card itself while still
        // applying the parent's layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Add Data to Card
        final Channel channel = channelList.get(position);
        // Numbering is 1-based from the adapter position: the card at position 0 reads "Channel :
        // 1", and position 4 reads "Channel : 5".
        holder.channel_count.setText("Channel : " + String.valueOf(position + 1));
        holder.title.setText(channel.getfmt_name());
        // The count view shows fmt_code, and it also gets its own click handler below with the
        // same effect as tapping the card.
        holder.count.setText(channel.getfmt_code());
        holder.lastupdate.setText("Last Update : " + channel.getlast_update());

        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(holder.overflow);
            }
        });

        // Channel Click
        holder.llChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the channel's ids, code, name, last update and keycode_list_path as
                // extras; the count handler below builds an identical Intent, so a change to one
                // must be copied to the other.
                Intent to = new Intent(mContext, ActivityKeycode.class);
                to.putExtra("fmt_id", channel.getfmt_id());
                to.putExtra("resolution_id", channel.getresolution_id());
                to.putExtra("fmt_code", channel.getfmt_code());
                to.putExtra("fmt_name", channel.getfmt_name());
                to.putExtra("last_update", channel.getlast_update());
                to.putExtra("keycode_list_path", channel.getkeycode_list_path());
                mContext.startActivity(to);
            }
        });
        holder.count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent to = new Intent(mContext, ActivityKeycode.class);
                to.putExtra("fmt_id", channel.getfmt_id());
                to.putExtra("resolution_id", channel.getresolution_id());
                to.putExtra("fmt_code", channel.getfmt_code());
                to.putExtra("fmt_name", channel.getfmt_name());
                to.putExtra("last_update", channel.getlast_update());
                to.putExtra("keycode_list_path", channel.getkeycode_list_path());
                mContext.startActivity(to);
            }
        });
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        // Inflates menu_cmp into a popup anchored to the tapped icon; each tap makes a new popup
        // and listener.
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_cmp, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returning true marks the details item as handled; any other item falls through to
            // false, so the menu treats it as unhandled.
            switch (menuItem.getItemId()) {
                case R.id.action_details:
                    Toast.makeText(mContext, "In Progress", Toast.LENGTH_SHORT).show();
                    return true;
                default:
            }
            return false;
        }
    }

    @Override
    public int getItemCount() {
        // The card count follows the list size, so an empty list shows no cards.
        return channelList.size();
    }
}
