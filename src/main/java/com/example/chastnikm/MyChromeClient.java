/*
 * Answers web file inputs with one chooser. It offers an any-type, multi-select content picker
 * and, when a camera app exists and a file could be made, a camera capture into a new JPEG. The
 * pending WebView callback and photo path are stored on MainActivity, and its onActivityResult
 * answers and clears the callback.
 */
package com.example.chastnikm;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyChromeClient extends WebChromeClient {

    int fileChooserParams = 1;
    MainActivity activity;

    public MyChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * createTempFile creates the file at once with a random suffix, so two calls in the same
     * second still get distinct files: "JPEG_", the timestamp, "_", the suffix and ".jpg", in the
     * public Pictures folder.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    // Загрузка файлов
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>filePathCallback,
                                     FileChooserParams fileChooserParams) {

        // Double check that we don't have any existing callbacks
        if (activity.mFilePathCallback != null) {
            // An earlier request still waiting is answered with null before it is replaced, so the
            // WebView is not left waiting for it.
            activity.mFilePathCallback.onReceiveValue(null);
        }
        activity.mFilePathCallback = filePathCallback;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is offered only if some app handles ACTION_IMAGE_CAPTURE; if the file cannot
        // be created, the camera option is dropped and only the content picker remains.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;

            try {
                photoFile = createImageFile();

            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("file", "Unable to create Image File", ex);
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // This "file:" path is what onActivityResult parses when the camera returns no
                // data intent.
                activity.mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra("PhotoPath", activity.mCameraPhotoPath);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        contentSelectionIntent.setType("*/*");

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        // The content picker is the chooser's main intent, and the camera intent is added as an
        // extra initial option; the title is the app name followed by " Choose".
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, activity.getResources().getString(R.string.app_name) + " Choose");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        activity.startActivityForResult(chooserIntent, MainActivity.INPUT_FILE_REQUEST_CODE);
        // Returning true tells the WebView that the app is handling the chooser and will call the
        // callback.
        return true;
    }

}
