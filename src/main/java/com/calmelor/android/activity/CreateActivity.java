/*
 * Screen for creating an image post. The intent action chosen by MainActivity decides whether the
 * camera or the gallery is opened for a result, the returned image is previewed, and the user
 * types a caption with a live length counter. The upload menu item validates the caption and the
 * image, then sends both through ImageApi behind a modal progress dialog. On success an
 * ImageCreatedEvent is posted and the screen closes; on error a Snackbar explains the problem and
 * the user can retry.
 */
package com.calmelor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.calmelor.android.R;
import com.calmelor.android.activity.base.BaseActivity;
import com.calmelor.android.api.ImageApi;
import com.calmelor.android.event.ImageCreatedEvent;
import com.calmelor.android.listener.MaxLengthWatcher;
import com.calmelor.android.model.Image;
import com.calmelor.android.utils.FileUtils;
import com.calmelor.android.utils.PhotoUtility;

import de.greenrobot.event.EventBus;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class CreateActivity extends BaseActivity {

    /**
     * Intent actions read in onCreate; any other non-null action opens no picker, so imageUri
     * stays null and validator refuses to upload.
     */
    public static final String ACTION_CAMERA = "com.calmelor.android.activity.CreateActivity.ACTION_CAMERA";
    public static final String ACTION_GALLERY = "com.calmelor.android.activity.CreateActivity.ACTION_GALLERY";

    /**
     * Set before the camera launches or taken from the gallery result; validator requires it, and
     * upload converts it to a file path.
     */
    private Uri imageUri;
    private TextView countTextView;
    private TextInputLayout textInputLayout;
    private GifImageView imageView;
    private ImageApi api;
    private MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing action finishes at once; setContentView below still runs either way.
        if (getIntent().getAction() == null) {
            finish();
        } else if (getIntent().getAction().equals(ACTION_CAMERA)) {
            // The camera writes to a file named after the current time in milliseconds, so the URI
            // is known before the result arrives.
            File image = new File(FileUtils.getImagePath(this, System.currentTimeMillis() + ".jpg"));
            imageUri = Uri.fromFile(image);
            Intent i = PhotoUtility.gotoCamera(imageUri);
            startActivityForResult(i, 10011);
        } else if (getIntent().getAction().equals(ACTION_GALLERY)) {
            Intent i = PhotoUtility.gotoGallery();
            startActivityForResult(i, 10010);
        }

        setContentView(R.layout.activity_create);
    }

    @Override
    public void findView() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        countTextView = (TextView) findViewById(R.id.activity_create_counter_textView);
        textInputLayout = (TextInputLayout) findViewById(R.id.activity_create_textInput);
        imageView = (GifImageView) findViewById(R.id.activity_create_imageView);
    }

    @Override
    public void setOnListener() {
        textInputLayout.getEditText().addTextChangedListener(new MaxLengthWatcher(countTextView));
    }

    @Override
    public void initData() {
        api = new ImageApi(this);
        // The dialog is indeterminate and touching outside does not cancel it, so it stays until a
        // response or error callback dismisses it.
        dialog = new MaterialDialog.Builder(this)
                .content("努力上传中...")
                .progress(true, 0)
                .build();
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_upload:
                upload();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is dismissed in both callbacks; on a server or network error the activity stays
     * open so the caption and image can be sent again.
     */
    private void upload() {
        if (validator()) {
            dialog.show();

            api.store(textInputLayout.getEditText().getText().toString(), FileUtils.getPath(this, imageUri), new Response.Listener<Image.Single>() {
                @Override
                public void onResponse(Image.Single response) {
                    dialog.dismiss();
                    if (response.getError() != null) {
                        Snackbar.make(textInputLayout, response.getError(), Snackbar.LENGTH_LONG).show();
                    } else {
                        EventBus.getDefault().post(new ImageCreatedEvent(response.getImage()));
                        Toast.makeText(CreateActivity.this, "上传成功！", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    Snackbar.make(textInputLayout, "网络错误", Snackbar.LENGTH_LONG).show();
                }
            });
        }
    }

    private boolean validator() {
        // The caption is checked before the image, so at most one message is shown per attempt.
        if (textInputLayout.getEditText().length() == 0) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError("说两句呗~");
            return false;
        } else if (imageUri == null) {
            Snackbar.make(textInputLayout, "缺少图片", Snackbar.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user backing out of the picker, closes this screen
        // because there is nothing to post.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10011) {
                // For the camera, the URI fixed in onCreate is loaded, and the logo drawable is
                // shown if loading fails.
                Glide.with(this).load(imageUri).error(R.drawable.ic_action_logo).into(imageView);
            } else if (requestCode == 10010) {
                // For the gallery, the picked item's URI replaces imageUri and is what upload
                // sends.
                imageUri = data.getData();
                Glide.with(this).load(imageUri).into(imageView);
            }
        } else {
            finish();
        }
    }

}
