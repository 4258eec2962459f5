/*
 * Lets the user take a profile photo with the camera or pick one from the gallery, then shows it
 * and stores it as a Base64 PNG string. The object is built with a context and a host activity.
 * givePermission checks the camera permission and either requests it or opens a dialog offering
 * camera, gallery or cancel. Both picks start an activity for result on the host activity. The
 * onActivityResult in this class handles only results delivered to this instance. A handled result
 * is stored in chosenImage, passed to imageChosen and shown in circleImageView, which must be set
 * before a result arrives.
 */
package com.altarel.localhero.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageChoose extends AppCompatActivity {
    /**
     * Has the same value, 1, as INTENT_REQUEST_GET_IMAGES, but one is a permission request code
     * and the other an activity result code, so they never meet.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    Context mContext;
    Activity activity;
    private static final int INTENT_REQUEST_GET_IMAGES = 1;
    /**
     * onActivityResult tells a gallery result apart by this code; it treats any other successful
     * result as a camera result.
     */
    private static final int SELECT_PICTURE = 100;
    String encodedImage;
    public CircleImageView circleImageView;
    String chosenImage;
    String people,price,space;




    public void givePermission(){

        // Runtime permissions exist only from API 23 on; earlier versions grant the camera at
        // install time, so the dialog opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.CAMERA);

                // After a request, chooseType is not called here; the user's answer goes to the
                // host activity's onRequestPermissionsResult with code 1.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            } else {

                chooseType();
            }
        } else {
            chooseType();
        }
    }


    public  void chooseType(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Update Profile Photo");
        // The array order sets the switch indexes: 0 camera, 1 gallery, 2 cancel.
        String[] types = { "Take With Camera",  "Choose From Gallery" ,"Cancel"};
        builder.setItems(types, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0:

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        activity.startActivityForResult(cameraIntent, INTENT_REQUEST_GET_IMAGES);

                        break;
                    case 1:

                        openImageChooser();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;

                }
                // Runs after every choice, including index 2, where dismiss has already closed the
                // dialog.
                dialog.cancel();
            }
        });

        builder.create().show();

    }


    /**
     * mContext is used only for the permission check; activity hosts the dialog and every launch
     * for result.
     */
    public ImageChoose(Context mContext,Activity activity) {

        this.mContext = mContext;
        this.activity = activity;
    }
    /**
     * Returns its argument unchanged; onActivityResult calls it with each new bitmap.
     */
    public Bitmap imageChosen(Bitmap bitmap) {


        return bitmap;

    }

    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the result grows with the pixel
        // count, not with a quality setting.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        // Base64.DEFAULT puts a line break after every 76 output characters, and the string is
        // also kept in encodedImage.
        encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Reverses getStringImage. It returns null when the Base64 decode throws, and also when
     * decodeByteArray cannot read the bytes as an image.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    void openImageChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        // Uses this instance's own content resolver, not the one from mContext or activity.
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        // a provider may answer no cursor, or one without the data column
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0) {
                res = cursor.getString(column_index);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    getPathFromURI(selectedImageUri);
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Scales to exactly 500 by 500 without keeping the aspect ratio, so a
                    // 1000×2000 photo is squashed to half its width relative to its height; filter
                    // false uses the nearest pixel.
                    Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 500, 500, false);
                    chosenImage = getStringImage(bitmap1);
                    imageChosen(bitmap1);
                    circleImageView.setImageBitmap(bitmap1);
                }
            } else {


                // Without EXTRA_OUTPUT the camera returns only a small thumbnail in the "data"
                // extra, and this branch does not scale it.
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                chosenImage = getStringImage(photo);
                imageChosen(photo);
                circleImageView.setImageBitmap(photo);

            }
        }
    }
}
