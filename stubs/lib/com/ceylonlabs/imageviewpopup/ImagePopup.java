/*
 * Stand-in for com.ceylonlabs.imageviewpopup, which no registry here serves: a dialog that shows
 * one image, loaded by Glide. Only the members that the app calls.
 */
package com.ceylonlabs.imageviewpopup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class ImagePopup {

    private final Context context;
    private final ImageView imageView;
    private int windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int backgroundColor;
    private boolean fullScreen;
    private boolean hideCloseIcon;
    private boolean imageOnClickClose;

    public ImagePopup(Context context) {
        this.context = context;
        this.imageView = new ImageView(context);
    }

    public void setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setHideCloseIcon(boolean hideCloseIcon) {
        this.hideCloseIcon = hideCloseIcon;
    }

    public void setImageOnClickClose(boolean imageOnClickClose) {
        this.imageOnClickClose = imageOnClickClose;
    }

    public void initiatePopupWithGlide(String imageUrl) {
        Glide.with(context).load(imageUrl).into(imageView);
    }

    public void viewPopup() {
        final Dialog dialog = new Dialog(context, fullScreen
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Dialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(backgroundColor);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        if (!hideCloseIcon) {
            TextView closeIcon = new TextView(context);
            closeIcon.setText("X");
            closeIcon.setOnClickListener(close);
            layout.addView(closeIcon);
        }
        if (imageOnClickClose) {
            imageView.setOnClickListener(close);
        }
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        layout.addView(imageView);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        if (!fullScreen) {
            dialog.getWindow().setLayout(windowWidth, windowHeight);
        }
        dialog.show();
    }
}
