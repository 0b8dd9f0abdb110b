/*
 * Binds a list of Cmp client accounts to RecyclerView cards and opens ActivityPassword for the
 * account whose card is tapped. A tap on the title, the overflow icon or the thumbnail builds the
 * same Intent. It carries the account's fields plus two URLs derived from the domain and the
 * client code. ActivityPassword reads these extras by the same key strings, so the keys must stay
 * in step with it. A popup built from menu_cmp, whose details item shows a placeholder toast, is
 * also defined here.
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
import android.widget.TextView;
import android.widget.Toast;

import com.lorrirex.i3drc.R;
import com.lorrirex.i3drc.v2.ActivityPassword;
import com.lorrirex.i3drc.v2.model.Cmp;

import java.util.List;

public class CmpAdapter extends RecyclerView.Adapter<CmpAdapter.MyViewHolder> {

    private Context mContext;
    private List<Cmp> cmpList;

    /**
     * Holds the card's views; title, overflow and thumbnail are the three that get click handlers
     * in onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView channel_count, title, count;
        public ImageView thumbnail, overflow;


        public MyViewHolder(View view) {
            super(view);
            channel_count = view.findViewById(R.id.channel_count);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            thumbnail = view.findViewById(R.id.thumbnail);
            overflow = view.findViewById(R.id.overflow);
        }
    }


    /**
     * mContext is the context used to start ActivityPassword and to build the popup and the toast.
     */
    public CmpAdapter(Context mContext, List<Cmp> cmpList) {
        this.mContext = mContext;
        this.cmpList = cmpList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the card itself while keeping the
        // parent's layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cmp_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Add Data to Card
        final Cmp cmp = cmpList.get(position);
        // Numbering is 1-based from the adapter position, so position 2 reads "Account : 3"; the
        // title shows client_name, and count shows the labelled client code.
        holder.channel_count.setText("Account : " + String.valueOf(position + 1));
        holder.title.setText(cmp.getclient_name());
        holder.count.setText("Client Code : " + cmp.getclient_code());

        // Listeners are reattached on every bind and capture the final cmp, so a recycled card
        // opens the account it now shows.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent to = new Intent(mContext, ActivityPassword.class);
                to.putExtra("domain", cmp.getdomain());
                to.putExtra("cms_url", cmp.getdomain()+"content/"+cmp.getclient_code());
                to.putExtra("reseller_url", cmp.getdomain()+"/reseller");
                to.putExtra("client_code", cmp.getclient_code());
                // login_path becomes the POST target in ActivityPassword, which answers an empty
                // value with a dialog instead of a request.
                to.putExtra("login_path", cmp.getlogin_path());
                to.putExtra("client_name", cmp.getclient_name());
                to.putExtra("client_logo", cmp.getclient_logo());
                to.putExtra("user_id", cmp.getuser_id());
                to.putExtra("username", cmp.getusername());
                to.putExtra("fullname", cmp.getfullname());
                to.putExtra("email", cmp.getemail());
                to.putExtra("database_name", cmp.getdatabase_name());
                to.putExtra("database_user", cmp.getdatabase_user());
                to.putExtra("database_password", cmp.getdatabase_password());
                to.putExtra("database_server", cmp.getdatabase_server());
                mContext.startActivity(to);
            }
        });

        // The overflow icon opens the password screen rather than the popup menu; its Intent
        // matches the title's key for key.
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent to = new Intent(mContext, ActivityPassword.class);
                to.putExtra("domain", cmp.getdomain());
                to.putExtra("cms_url", cmp.getdomain()+"content/"+cmp.getclient_code());
                to.putExtra("reseller_url", cmp.getdomain()+"/reseller");
                to.putExtra("client_code", cmp.getclient_code());
                to.putExtra("login_path", cmp.getlogin_path());
                to.putExtra("client_name", cmp.getclient_name());
                to.putExtra("client_logo", cmp.getclient_logo());
                to.putExtra("user_id", cmp.getuser_id());
                to.putExtra("username", cmp.getusername());
                to.putExtra("fullname", cmp.getfullname());
                to.putExtra("email", cmp.getemail());
                to.putExtra("database_name", cmp.getdatabase_name());
                to.putExtra("database_user", cmp.getdatabase_user());
                to.putExtra("database_password", cmp.getdatabase_password());
                to.putExtra("database_server", cmp.getdatabase_server());
                mContext.startActivity(to);
            }
        });

        // The thumbnail builds the same Intent a third time, so all three handlers must be edited
        // together when the extras change.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent to = new Intent(mContext, ActivityPassword.class);
                to.putExtra("domain", cmp.getdomain());
                to.putExtra("cms_url", cmp.getdomain()+"content/"+cmp.getclient_code());
                to.putExtra("reseller_url", cmp.getdomain()+"/reseller");
                to.putExtra("client_code", cmp.getclient_code());
                to.putExtra("login_path", cmp.getlogin_path());
                to.putExtra("client_name", cmp.getclient_name());
                to.putExtra("client_logo", cmp.getclient_logo());
                to.putExtra("user_id", cmp.getuser_id());
                to.putExtra("username", cmp.getusername());
                to.putExtra("fullname", cmp.getfullname());
                to.putExtra("email", cmp.getemail());
                to.putExtra("database_name", cmp.getdatabase_name());
                to.putExtra("database_user", cmp.getdatabase_user());
                to.putExtra("database_password", cmp.getdatabase_password());
                to.putExtra("database_server", cmp.getdatabase_server());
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
        // Inflates menu_cmp into a popup anchored to the given view; each call makes a new popup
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
            // Only the details item is handled, with a toast, and returns true; any other item
            // returns false, which leaves it unhandled.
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
        return cmpList.size();
    }
}
