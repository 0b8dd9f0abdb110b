/*
 * Binds a list of Keycode records to RecyclerView cards and sends taps to other screens.
 * onCreateViewHolder inflates keycode_card, and MyViewHolder looks up the card's views once.
 * onBindViewHolder fills a card from the Keycode at its position and attaches click handlers that
 * capture that Keycode. Title and thumbnail taps start ActivityDevice; the add buttons start
 * AddDeviceImage with record fields plus values read from the "Myi3MC" preferences; the overflow
 * icon opens a popup menu. The preference fields belong to the adapter and are shared by all
 * cards, so each add-button click overwrites them.
 */
package com.lorrirex.i3drc.v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.eqot.fontawesome.FontAwesome;
import com.lorrirex.i3drc.AddDeviceImage;
import com.lorrirex.i3drc.R;
import com.lorrirex.i3drc.v2.ActivityDevice;
import com.lorrirex.i3drc.v2.model.Keycode;

import java.util.List;

/**
 * Shows one card per Keycode in keycodeList. Each card opens ActivityDevice, or AddDeviceImage while
 * the item still lacks a description or image.
 */
public class KeycodeAdapter extends RecyclerView.Adapter<KeycodeAdapter.MyViewHolder> {

    /**
     * The context that every click handler starts activities from; it is also used for
     * preferences, Glide loads, FontAwesome and toasts.
     */
    private Context mContext;
    /**
     * Held by reference, not copied, so position N on screen is keycodeList.get(N). The owner must
     * notify the adapter after changing the list for the change to show.
     */
    private List<Keycode> keycodeList;
    /**
     * This and the string fields below are set only inside the add-button click handlers, so they
     * are null before the first such click. Because they are adapter fields, a click on one card
     * overwrites values left by a click on another.
     */
    SharedPreferences sharedpreferences;
    String domain;
    String cms_url;
    String reseller_url;
    String client_code;
    String client_name;
    String fmt_id;
    String resolution_id;
    String fmt_code;
    String fmt_name;
    String last_update;
    String keycode_list_path;

    /**
     * Non-static inner class so it can reach mContext for FontAwesome; view lookups run once per
     * inflated card and are reused on every rebind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceView, btnAddImg, btnAddDesc, title, count;
        public ImageView thumbnail, overflow;

        public MyViewHolder(View view) {
            super(view);
            deviceView = view.findViewById(R.id.deviceView);
            btnAddImg = view.findViewById(R.id.btnAddImg);
            btnAddDesc = view.findViewById(R.id.btnAddDesc);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            thumbnail = view.findViewById(R.id.thumbnail);
            overflow = view.findViewById(R.id.overflow);

            btnAddImg.setText("{fa-camera}");

            // Each call gets a single button, so only btnAddImg and btnAddDesc go through
            // FontAwesome; the other card views keep their plain text.
            FontAwesome.applyToAllViews(mContext, view.findViewById(R.id.btnAddImg));
            FontAwesome.applyToAllViews(mContext, view.findViewById(R.id.btnAddDesc));
        }
    }

    // Constructor
    public KeycodeAdapter(Context mContext, List<Keycode> keycodeList) {
        this.mContext = mContext;
        this.keycodeList = keycodeList;
    }

    // Inflate to XML
    @Override
    public KeycodeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is still
        // passed so the layout params from keycode_card apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.keycode_card, parent, false);

        return new KeycodeAdapter.MyViewHolder(itemView);
    }

    // Binding Data
    @Override
    public void onBindViewHolder(final KeycodeAdapter.MyViewHolder holder, final int position) {
        // Captured as final, so the listeners below keep the record that was bound here, not
        // whatever this position holds later.
        final Keycode keycode = keycodeList.get(position);

        // Labels are 1-based: position 0 shows "Device 1", and position 4 shows "Device 5".
        holder.deviceView.setText("Device " + String.valueOf(position + 1));
        holder.title.setText(keycode.getproduct_key());
        // The title and thumbnail taps build identical ActivityDevice intents with ten extras, so
        // any change to one extra list must be made to both.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent to = new Intent(mContext, ActivityDevice.class);
                to.putExtra("id", keycode.getid());
                to.putExtra("batch_id", keycode.getbatch_id());
                to.putExtra("product_key", keycode.getproduct_key());
                to.putExtra("package_id", keycode.getpackage_id());
                to.putExtra("package_name", keycode.getpackage_name());
                to.putExtra("package_type", keycode.getpackage_type());
                to.putExtra("reseller_id", keycode.getreseller_id());
                to.putExtra("device_id", keycode.getdevice_id());
                to.putExtra("channel_id", keycode.getchannel_id());
                to.putExtra("description", keycode.getdescription());
                mContext.startActivity(to);
            }
        });

        // A description counts as missing when it is null, empty, or the literal text "null". In
        // that case the count view is hidden and the add button opens AddDeviceImage.
        // A recycled card may come from the other case, so both views get their visibility.
        if (keycode.getdescription() == null || keycode.getdescription().equals("null") || keycode.getdescription().equals("")) {
            holder.count.setVisibility(View.GONE);
            holder.btnAddDesc.setVisibility(View.VISIBLE);
            // The listener is set only in this branch; a recycled card that later takes the else
            // branch keeps its old listener, but the button is hidden there.
            holder.btnAddDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preferences are read at click time, so values saved after binding are still
                    // picked up. Every missing key becomes "".
                    sharedpreferences = mContext.getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);
                    domain = sharedpreferences.getString("domain", "");
                    cms_url = sharedpreferences.getString("cms_url", "");
                    reseller_url = sharedpreferences.getString("reseller_url", "");
                    client_code = sharedpreferences.getString("client_code", "");
                    client_name = sharedpreferences.getString("client_name", "");
                    fmt_id = sharedpreferences.getString("fmt_id", "");
                    fmt_name = sharedpreferences.getString("fmt_name", "");
                    fmt_code = sharedpreferences.getString("fmt_code", "");

                    // Both add buttons send this identical extra set. "server" carries
                    // reseller_url, and the device's own fields come from keycode.
                    Intent i = new Intent(mContext, AddDeviceImage.class);
                    i.putExtra("desc", keycode.getdescription());
                    i.putExtra("device_image", keycode.getimage());
                    i.putExtra("keycode", keycode.getproduct_key());
                    i.putExtra("device_id", keycode.getdevice_id());
                    i.putExtra("server", reseller_url);
                    i.putExtra("mac_address", keycode.getmac_address());
                    i.putExtra("android_id", keycode.getandroid_id());
                    i.putExtra("cms_url", cms_url);
                    i.putExtra("domain", domain);
                    i.putExtra("fmt_id", fmt_id);
                    i.putExtra("fmt_name", fmt_name);
                    i.putExtra("fmt_code", fmt_code);
                    mContext.startActivity(i);
                }
            });
        } else {
            // Only a real description reaches the count view: "Lobby TV" is shown as text, while
            // "null" hides the view.
            holder.count.setText(keycode.getdescription());
            holder.count.setVisibility(View.VISIBLE);
            holder.btnAddDesc.setVisibility(View.GONE);
        }

        // The image uses the same three-way missing test as the description, in a different order
        // with the same result. A missing image hides the thumbnail and shows the camera button
        // instead.
        if (keycode.getimage() == null || keycode.getimage().equals("") || keycode.getimage().equals("null")) {
            holder.thumbnail.setVisibility(View.GONE);
            holder.btnAddImg.setVisibility(View.VISIBLE);
            holder.btnAddImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharedpreferences = mContext.getSharedPreferences("Myi3MC", Context.MODE_PRIVATE);
                    domain = sharedpreferences.getString("domain", "");
                    cms_url = sharedpreferences.getString("cms_url", "");
                    reseller_url = sharedpreferences.getString("reseller_url", "");
                    client_code = sharedpreferences.getString("client_code", "");
                    client_name = sharedpreferences.getString("client_name", "");
                    fmt_id = sharedpreferences.getString("fmt_id", "");
                    fmt_name = sharedpreferences.getString("fmt_name", "");
                    fmt_code = sharedpreferences.getString("fmt_code", "");

                    Intent i = new Intent(mContext, AddDeviceImage.class);
                    i.putExtra("desc", keycode.getdescription());
                    i.putExtra("device_image", keycode.getimage());
                    i.putExtra("keycode", keycode.getproduct_key());
                    i.putExtra("device_id", keycode.getdevice_id());
                    i.putExtra("server", reseller_url);
                    i.putExtra("mac_address", keycode.getmac_address());
                    i.putExtra("android_id", keycode.getandroid_id());
                    i.putExtra("cms_url", cms_url);
                    i.putExtra("domain", domain);
                    i.putExtra("fmt_id", fmt_id);
                    i.putExtra("fmt_name", fmt_name);
                    i.putExtra("fmt_code", fmt_code);
                    mContext.startActivity(i);
                }
            });
        } else {
            // The image string goes to Glide as-is. Loading is asynchronous, so the thumbnail
            // becomes visible before the picture may have arrived.
            Glide.with(mContext).load(keycode.getimage()).into(holder.thumbnail);
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.btnAddImg.setVisibility(View.GONE);
        }

        // Overflow click event
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(holder.overflow);
            }
        });
        // The listener is attached even when the thumbnail is hidden, but it can only be tapped on
        // cards whose image branch made it visible.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent to = new Intent(mContext, ActivityDevice.class);
                to.putExtra("id", keycode.getid());
                to.putExtra("batch_id", keycode.getbatch_id());
                to.putExtra("product_key", keycode.getproduct_key());
                to.putExtra("package_id", keycode.getpackage_id());
                to.putExtra("package_name", keycode.getpackage_name());
                to.putExtra("package_type", keycode.getpackage_type());
                to.putExtra("reseller_id", keycode.getreseller_id());
                to.putExtra("device_id", keycode.getdevice_id());
                to.putExtra("channel_id", keycode.getchannel_id());
                to.putExtra("description", keycode.getdescription());
                mContext.startActivity(to);
            }
        });
    }

    /**
     * Showing popup menu when tapping on the overflow icon
     */
    private void showPopupMenu(View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        // A new PopupMenu and listener are built on every overflow tap, filled from menu_cmp.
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
            // Returning true marks the click as handled. action_details only shows an "In
            // Progress" toast; every other item falls through to false.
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
        // The count always follows the list, so keycodeList must not be null.
        return keycodeList.size();
    }
}
