/*
 * Shows the signed-in user's profile photo as a circular image, and lets the user replace it with
 * a new camera shot. When the view is created it builds the profile URL and loads the photo,
 * either from the image URL cached in persistence or by first fetching the profile JSON to learn
 * that URL. A tap starts the camera with a file Uri under DCIM. The returned file is decoded,
 * turned using its EXIF orientation, masked and shown. It is then uploaded, and the upload
 * response is PUT to the profile URL. The camera target Uri is saved in the instance state so a
 * recreated fragment can still find the file.
 */
package com.belvarel.medical.user;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.UserProfile;
import com.belvarel.medical.utils.UIWarnings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserImageFragment extends Fragment implements View.OnClickListener {
    /**
     * Held per instance. onCreateView detaches it from any earlier parent before inflating again.
     */
    private ImageView mImageView;
    /**
     * The last decoded or downloaded photo; addMaskAndSetImageView reads it as its only image
     * source.
     */
    private Bitmap mPhoto;
    /**
     * Degrees from EXIF, set only for captured photos; downloaded images are shown with whatever
     * value is already here, 0 at first.
     */
    private int mRotation = 0;
    private UserProfile mUserProfile;
    /**
     * Built in onCreateView; loadProfile and the PUT in uploadImage both read it, so they rely on
     * onCreateView having run first.
     */
    private String mProfileUrl;

    /**
     * Matched in onActivityResult so only results from this capture request are handled.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final String TAG = "UserImageFragment";
    /**
     * The file the camera writes to; set by selectImage, restored in onCreate, and read in
     * onActivityResult and uploadImage.
     */
    private Uri fileUri;

    /**
     * Create a file Uri for saving an image
     */
    private static Uri getOutputMediaFileUri(){
        // A null result makes selectImage return without starting the camera.
        File file = getOutputMediaFile();
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Create a File for saving an image
     */
    private static File getOutputMediaFile() {//only called by getOutputMediaFileUri() method
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), Constants.APP_ID);
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // If the directory cannot be created no file name is produced, and the capture is
            // abandoned.
            if (! mediaStorageDir.mkdirs()){
                Log.d("UserImageFragment", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        // Names look like IMG_yyyyMMdd_HHmmss.jpg, so two captures within the same second get the
        // same path.
        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_"+ timeStamp + ".jpg");

        return mediaFile;
    }

    /*Returns the orientation of the image given the file path*/
    public static int getImageOrientation(String imagePath){
        // Stays 0 for ORIENTATION_NORMAL, for any EXIF value other than the three rotations (for
        // example mirrored ones), and when the file cannot be read.
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * The inflated root must be an ImageView, because onCreateView casts it; a subclass that
     * overrides this must keep that rule.
     */
    public int getLayoutResource(){
        return R.layout.profile_small_image;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the camera target so onActivityResult can find the captured file after the
        // fragment is recreated.
        if (savedInstanceState != null)
            fileUri = savedInstanceState.getParcelable("fileUri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that still has a parent cannot be returned for a new container, so the
        // view is removed from its old one first.
        if (mImageView != null) {
            ViewGroup parent = (ViewGroup) mImageView.getParent();
            if (parent != null)
                parent.removeView(mImageView);
        }
        try {
            // attachToRoot is false because the fragment framework attaches the returned view to
            // the container itself.
            mImageView = (ImageView) inflater.inflate(getLayoutResource(), container, false);
        } catch (InflateException e) {} // intentionally ignored

        // When inflation throws, mImageView keeps any earlier view, so this is null only if no
        // view was ever inflated; the fragment then has no UI.
        if (mImageView == null)
            return null;
        mImageView.setOnClickListener(this);
        // Fills the user_uri_format string with the stored user ID and the "profile" segment; this
        // address is used for both the GET and the later PUT.
        mProfileUrl = String.format(getString(R.string.user_uri_format), Constants.getPersistence(getActivity()).getUserID(),"profile");
        loadProfile();
        return mImageView;
    }

    private void loadProfile() {
        final Activity activity = getActivity();
        if (activity != null) {
            // An empty cached URL means nothing is cached yet, so the profile is fetched; a null
            // value skips the fetch and reaches loadProfileImage, which ignores null.
            String imageUrl = Constants.getPersistence(activity).getUserImageUrl();
            if (!"".equalsIgnoreCase(imageUrl)) {
                loadProfileImage(imageUrl);
            } else {
                // Parses the profile response into a UserProfile; a failure shows a network
                // warning and leaves the image empty.
                Ion.with(activity, mProfileUrl)
                        .as(new TypeToken<UserProfile>() { })
                        .setCallback(new FutureCallback<UserProfile>() {
                            @Override
                            public void onCompleted(Exception e, UserProfile profile) {
                                if (e != null) {
                                    UIWarnings.displayGeneralNetworkWarning(activity);
                                    e.printStackTrace();
                                    return;
                                }
                                if (profile != null) {
                                    mUserProfile = profile;
                                    String userProfileImageURL = mUserProfile.image_url;
                                    if (userProfileImageURL != null) {
                                        // Caching the URL lets the next loadProfile skip the
                                        // profile request.
                                        Constants.getPersistence(activity).setUserImageUrl(userProfileImageURL);
                                        loadProfileImage(userProfileImageURL);
                                    }
                                }
                            }
                        });
            }
        }
    }

    public void loadProfileImage(String imageUrl) {
        final Activity activity = getActivity();
        if (activity != null) {
            // Null or empty URLs start no request.
            if (imageUrl != null && imageUrl.length() >= 1) {
                Ion.with(activity, imageUrl)
                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap bitmapFromURL) {
                                if (e != null) {
                                    UIWarnings.displayGeneralNetworkWarning(activity);
                                    e.printStackTrace();
                                } else {
                                    // Shown with the current mRotation, because downloaded images
                                    // carry no EXIF rotation step here.
                                    mPhoto = bitmapFromURL;
                                    addMaskAndSetImageView();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        selectImage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Activity activity = getActivity();
        if (activity != null) {

            if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    // Image captured and saved to fileUri specified in the Intent
                    String imagePath = fileUri.getPath();
                    Log.v(TAG, "Image saved at: " + imagePath);
                    try {
                        // Decodes at full resolution; a large photo can raise OutOfMemoryError,
                        // which shows a memory warning and stops before the upload.
                        mPhoto = BitmapFactory.decodeFile(imagePath);
                        if (mPhoto == null) {
                            Toast.makeText(activity, "Could not read the captured image", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The rotation is applied to the view rather than to the bitmap pixels, so
                        // the uploaded file stays as the camera wrote it.
                        mRotation = getImageOrientation(imagePath);
                        addMaskAndSetImageView();
                        // The upload reads the same file again from fileUri, not the decoded
                        // bitmap.
                        uploadImage();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        UIWarnings.displayGeneralMemoryWarning(activity);
                        return;
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(activity, "Capture cancelled", Toast.LENGTH_LONG).show();
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void addMaskAndSetImageView() {
        Bitmap output = null;
        try {
            // A fixed 1000×1000 canvas with a circle of radius 400 at its centre, which leaves a
            // 100-pixel transparent margin on each side.
            output = Bitmap.createBitmap(1000,
                    1000, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            int primaryColor = 0xFF424242;
            final Paint paint = new Paint();
            // The same rect is used as source and destination, so the photo's top-left 1000×1000
            // region is copied at one-to-one scale.
            final Rect rect = new Rect(0, 0, 1000, 1000);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(primaryColor);
            canvas.drawCircle(500, 500, 400, paint);
            // SRC_IN keeps photo pixels only where the opaque circle was drawn; everywhere else
            // stays transparent, so only the colour's alpha matters.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(mPhoto, rect, rect, paint);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }
        // Rotates the whole view, mask included, which is harmless because the mask is a centred
        // circle.
        mImageView.setRotation(mRotation);
        mImageView.setImageBitmap(output);
    }

    private void selectImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        // Each tap makes a new timestamped target file and overwrites fileUri.
        fileUri = getOutputMediaFileUri();
        if (fileUri == null)
            return;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // The result comes back through onActivityResult with this request code.
        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    private void uploadImage() {
        final Activity activity = getActivity();
        if (activity != null) {
            // Sends the captured file as the multipart part "file" to the image service, with a
            // 30-second timeout.
            Ion.with(activity, String.format(getString(R.string.service_uri_format),"image"))
                    .setTimeout(30 * 1000)
                    .setMultipartFile("file", new File(fileUri.getPath()))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                UIWarnings.displayGeneralNetworkWarning(activity);
                                e.printStackTrace();
                            } else {
                                // The response must contain image_url; it is cached before the
                                // profile update is tried, so the cache changes even if the PUT
                                // fails.
                                JsonElement image = result.get("image_url");
                                String image_url = image.getAsString();
                                Constants.getPersistence(activity).setUserImageUrl(image_url);
                                // PUTs the whole upload response as the body to the profile URL,
                                // which records the new image there.
                                Ion.with(activity)
                                        .load("PUT", mProfileUrl)
                                        .setJsonObjectBody(result)
                                        .asJsonObject()
                                        .setCallback(new FutureCallback<JsonObject>() {
                                            @Override
                                            public void onCompleted(Exception e, JsonObject result) {
                                                if (e != null) {
                                                    UIWarnings.displayGeneralNetworkWarning(activity);
                                                    e.printStackTrace();
                                                } else {
                                                    // The success toast appears only after both the
                                                    // upload and the PUT complete without error.
                                                    Toast toast = Toast.makeText(activity, activity.getString(R.string.image_uploaded_successfully), Toast.LENGTH_SHORT);
                                                    toast.show();
                                                }
                                            }
                                        });
                            }
                        }
                    });
        }
    }
}
