/*
 * Lets the user attach a camera photo and a required text to one player and posts both to that
 * player's CMS. onCreate reads the player's keycode, device_id and cms_url from the launching
 * intent and fills the form with any image URL and description passed in. onActivityResult turns
 * the camera result into a JPEG in the cache directory and keeps it in imageFile. The save button
 * copies the text into description and starts CallSaveDeviceImage, which reads those fields off
 * the UI thread. On a success status the screen closes once the user confirms.
 */
package com.lorrirex.i3drc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.bumptech.glide.Glide;
import com.eqot.fontawesome.FontAwesome;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a player's image and description on its CMS: a photo from the camera and a text, sent
 * together as one multipart request.
 */
public class AddDeviceImage extends Activity {

    /**
     * Request code passed with the camera intent; onActivityResult acts only on results that carry
     * it.
     */
    private static final int REQUEST_CAMERA = 1;

    View icl_header;
    TextView txt_title, back, action;
    ImageView ivImg;
    EditText etDescription;
    Button btnCamera, btnSave;
    ProgressBar pb;
    /**
     * keycode, device_id and cms_url are set once from the intent. description is set by the save
     * button just before the upload task starts, and the task reads it from its background thread.
     */
    String keycode, device_id, cms_url, description;
    /** The photo written by onActivityResult; null until one is taken. */
    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_image);

        icl_header = findViewById(R.id.header);
        txt_title = icl_header.findViewById(R.id.txt_title);
        back = icl_header.findViewById(R.id.back);
        action = icl_header.findViewById(R.id.action);
        ivImg = findViewById(R.id.ivImg);
        etDescription = findViewById(R.id.etDescription);
        btnCamera = findViewById(R.id.btnCamera);
        btnSave = findViewById(R.id.btnSave);
        pb = findViewById(R.id.pBar);

        txt_title.setText("Device Image");
        action.setText("");
        FontAwesome.applyToAllViews(this, findViewById(R.id.back));

        Intent intent = getIntent();
        keycode = intent.getStringExtra("keycode");
        device_id = intent.getStringExtra("device_id");
        cms_url = intent.getStringExtra("cms_url");
        String desc = intent.getStringExtra("desc");
        String device_image = intent.getStringExtra("device_image");

        // Like the player cards, null, empty and the text "null" all mean there is no value.
        if (device_image != null && !device_image.equals("") && !device_image.equals("null")) {
            Glide.with(this).load(device_image).into(ivImg);
        }
        if (desc != null && !desc.equals("") && !desc.equals("null")) {
            etDescription.setText(desc);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no output URI given, the camera app returns only a small thumbnail bitmap
                // in the result's extras, and that is what onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                description = etDescription.getText().toString();
                // Only an exactly empty text is refused, so a description made of spaces passes
                // and is sent as is. The photo is optional: without one the request has no image
                // part.
                if (description.equals("")) {
                    AlertDialog.Builder b = new AlertDialog.Builder(AddDeviceImage.this);
                    b.setMessage("Description is required.");
                    b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.create().show();
                } else {
                    new CallSaveDeviceImage().execute();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the camera gives a result other than RESULT_OK, which leaves imageFile and
        // the shown image as they were.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            ivImg.setImageBitmap(bitmap);
            // Each new photo overwrites this same cache file, so only the latest photo is
            // uploaded.
            File file = new File(getCacheDir(), "device_image.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // Assigned inside the try, so a failure to open the file leaves imageFile at its
                // earlier value, which is null if no photo was saved before.
                imageFile = file;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class CallSaveDeviceImage extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // The endpoint is the player's own cms_url plus a fixed path, so each player posts to
            // its own CMS. executeForJSONObject blocks, which is allowed here because this runs on
            // the task's background thread.
            ANRequest.Builder builder = AndroidNetworking.upload(cms_url + "/api/i3mc_device_image.php")
                    .addMultipartParameter("keycode", keycode)
                    .addMultipartParameter("device_id", device_id)
                    .addMultipartParameter("description", description)
                    .setPriority(Priority.HIGH);
            if (imageFile != null) {
                builder.addMultipartFile("image", imageFile);
            }
            ANResponse<JSONObject> response = builder.build().executeForJSONObject();
            if (response.isSuccess()) {
                return response.getResult();
            }
            // An error code of 0 means no HTTP response arrived, so it is shown as a connection
            // problem. Any HTTP error status, such as 500, is shown as a server error.
            final int message = response.getError().getErrorCode() == 0
                    ? R.string.please_check_network_connection : R.string.server_error;
            // Toasts must be shown on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AddDeviceImage.this, message, Toast.LENGTH_LONG).show();
                }
            });
            // null tells onPostExecute that the failure has already been reported.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            pb.setVisibility(View.GONE);
            if (response == null) {
                return;
            }
            try {
                // Only status "1" counts as success, and any other value gives a server error
                // toast. A response without a status key throws JSONException, which is only
                // logged, so the user sees nothing after the progress bar hides.
                if (response.getString("status").equals("1")) {
                    AlertDialog.Builder b = new AlertDialog.Builder(AddDeviceImage.this);
                    b.setMessage("Device image has been updated.");
                    // Not cancelable, so the screen closes only through the OK button.
                    b.setCancelable(false);
                    b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    b.create().show();
                } else {
                    Toast.makeText(AddDeviceImage.this, R.string.server_error, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
