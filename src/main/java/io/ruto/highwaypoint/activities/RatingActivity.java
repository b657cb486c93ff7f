package io.ruto.highwaypoint.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import io.ruto.highwaypoint.Model.RatingModel;
import io.ruto.highwaypoint.R;
import io.ruto.highwaypoint.network.core.RutoControllerListener;
import io.ruto.highwaypoint.network.core.RutoNetworkController;
import io.ruto.highwaypoint.network.jsonmodel.AlertDataModelJs;
import io.ruto.highwaypoint.service.NavigationMapService;
import io.ruto.highwaypoint.utils.Connectivity;
import io.ruto.highwaypoint.utils.DBHandler;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.RootDevice;
import io.ruto.highwaypoint.utils.SessionExpired;
import io.ruto.highwaypoint.utils.SettingsUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles rating and review submission and contains it's controls to interact with
 */

public class RatingActivity extends AppCompatActivity implements View.OnClickListener, RutoControllerListener
{
    /**
     * Request codes shared by startActivityForResult and requestPermissions; onActivityResult and
     * onRequestPermissionsResult switch on these same values, so they must stay distinct within
     * each group.
     */
    public static final int REQUEST_PERMISSION = 0;
    public static final int REQUEST_CAMERA = 1;
    public static final int SELECT_FILE = 2;
    public static final int REQUEST_PERMISSION_EXTERNAL = 3;
    public static final String TAG = "RatingActivity";
    /**
     * Every shop field is filled in onCreate from the launching intent's extras through
     * String.valueOf, so a missing extra becomes the text "null", not a Java null; displayCheck
     * tests for that text.
     */
    public String mShopId, mShopName, mShopRating, mShopOffer, mCategoryID ="0";
    /**
     * Set only by displayCheck; they decide whether updateUI hides the offer checkbox and the bill
     * attach layout.
     */
    public boolean mOfferCheck = false, mRatingCheck = false;
    /**
     * mEncodedImage holds the Base64 JPEG sent as "bill_image"; it is filled by EncodeToBase64 when
     * encoding finishes and cleared after each upload.
     */
    public String mEncodedImage, mFileName = "";
    private EncodeToBase64 mEncodeTask;

    /**
     * mIsDeleted stops onPause from saving a draft again once the server has accepted the review;
     * mOverlayPer is passed to the navigation service as "overlay_per".
     */
    public boolean mIsDeleted = false, mOverlayPer = false;
    /**
     * Path of the compressed bill image in the cache "Images" folder; it is stored in the draft
     * and deleted when the image or the draft is dropped. Empty means no image.
     */
    public String mFilepath = "";
    public TextView mPageHeader;
    public CheckBox mOffersUsed;
    /**
     * mIsChanged gates saveToDB, so a draft is written only after an edit or the Later button.
     * mIsBackPressed only decides whether the "saved" toast is shown. mSpinnerSelect lets the
     * spinner's first selection callback pass without counting as an edit.
     */
    public boolean mIsRootedDev, mIsChanged = false, mIsBackPressed = false, mSpinnerSelect = false;
    public Uri mImageUri;
    public RatingBar mRating;
    public EditText mReview;
    public ImageView mBillImage, mImgDelete;
    public LinearLayout mBillAttach;
    public Spinner mVisitType;
    public DBHandler dbHandler;
    public Button mSubmit, mBack, mLater;
    /**
     * Character count at which the review watcher starts showing the limit toast. It does not
     * truncate the text.
     */
    public int mReviewLength = 500;
    public ProgressDialog pDialog;
    public TextView mRatingText;
    public RatingModel mReviewDetails;
    /**
     * mDisplayOverlay decides whether onPause starts the navigation overlay service. It is cleared
     * on every path that leaves on purpose (back, Later, submit result) and set again only when a
     * permission is denied.
     */
    public boolean mIsFromDB, mDisplayOverlay = false;

    /**
     * Fetches data from DB to the UI components if already saved.
     *
     * @param shopId ID for which data is fetched
     */
    private void fetchFromDB (String shopId)
    {
        LogUtil.d (TAG, "fetchFromDB: Fetching data from DB");
        // The count check skips the per-shop lookup when no drafts exist at all; a null result for
        // this shop leaves the form as initViews set it.
        if (dbHandler.getDraftReviewCount () > 0)
        {
            mReviewDetails = dbHandler.getDraftReview (shopId);

            if (mReviewDetails != null) {
                Float rating = Float.parseFloat (mReviewDetails.rating);

                mRating.setRating (rating);
                mReview.setText (mReviewDetails.review);
                // visittype is stored as the spinner position (see saveToDB), not as the item
                // text, so the spinner's item order must not change while drafts exist.
                mVisitType.setSelection (Integer.parseInt (mReviewDetails.visittype));
                mOffersUsed.setChecked (mReviewDetails.isOfferused ());

                // Only the file path is stored in a draft, so the Base64 payload is rebuilt here
                // from the file before it can be submitted again.
                if (mReviewDetails.bill_image != null && !mReviewDetails.bill_image.isEmpty ())
                {
                    mFilepath = mReviewDetails.bill_image;
                    mImageUri = Uri.fromFile (new File (mFilepath));
                    mBillImage.setImageURI (mImageUri);
                    mImgDelete.setVisibility (View.VISIBLE);

                    mEncodeTask = new EncodeToBase64 (mImageUri);
                    mEncodeTask.execute ();
                }

                // The draft's cashback and offer values replace the ones from the intent, so
                // displayCheck and updateUI run again with them.
                mShopRating = String.valueOf (mReviewDetails.shop_rating);
                mShopOffer = mReviewDetails.coupon;

                displayCheck ();

                updateUI ();

                // Called directly because the rating listener is not attached yet when onCreate
                // restores a draft.
                updateRatingText (rating);

            }
        }
    }

    /**
     * Fetches result from camera and gallery and compresses it before being added to view.
     *
     * @param requestCode Code to identify the camera or gallery request
     * @param resultCode Code to identify the result of the camera or gallery request
     * @param data Contains data from camera and gallery such as image uri
     */

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        LogUtil.d (TAG, "onActivityResult");
        super.onActivityResult (requestCode, resultCode, data);
        switch (requestCode)
        {
            case REQUEST_CAMERA:
                LogUtil.d (TAG, "onActivityResult: REQUEST_CAMERA");
                if (resultCode == Activity.RESULT_OK)
                {
                    // The camera wrote its result to the Uri created in openCamera, so mImageUri,
                    // not the returned intent, points to the photo. The compressed copy then
                    // replaces it.
                    String path = compressImage(mImageUri.toString());
                    mFilepath = path;
                    mImageUri = Uri.fromFile(new File(mFilepath));
                    mEncodeTask = new EncodeToBase64(mImageUri);
                    mEncodeTask.execute();
                }
                break;
            case SELECT_FILE:
                LogUtil.d (TAG, "onActivityResult: SELECT_FILE");
                if (resultCode == Activity.RESULT_OK)
                {
                    // Gallery picks deliver a content Uri in the result intent; compressImage
                    // resolves it to a file path before decoding.
                    String path = compressImage(data.getData().toString());
                    mFilepath = path;
                    Uri uri = Uri.fromFile(new File(mFilepath));
                    mEncodeTask = new EncodeToBase64(uri);
                    mEncodeTask.execute();
                }
                break;
        }
    }

    /**
     * Calculates sample size for image compression required
     *
     * @param options Image options for image compression
     * @param reqWidth Width of image required
     * @param reqHeight Height of image required
     * @return Int value for samplesize
     */

    public int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        LogUtil.d (TAG, "calculateInSampleSize");
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The smaller of the two rounded ratios is taken, so neither side is shrunk below its
        // target. Example: a 3000x4000 image with a 612x816 target gives round(4.90) = 5 on both
        // sides, so the sample size is 5.
        if (height > reqHeight || width > reqWidth)
        {
            final int heightRatio = Math.round ((float) height / (float) reqHeight);
            final int widthRatio = Math.round ((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;

        // The loop then raises the sample size until the decoded pixel count is at most twice the
        // target. Continuing the example: 12,000,000 / 25 = 480,000, which is under the 998,784
        // cap, so 5 stays.
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
        {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Gets Bitmap from file URI and returns the Base64 encoded of the bitmap.
     */

    private class EncodeToBase64 extends AsyncTask<Void, Void, Uri>
    {
        Uri imageUri;
        String encodedImage;

        public boolean isOutOfMemory = false, isFileFound = true;

        public EncodeToBase64 (Uri imageUri)
        {
            this.imageUri = imageUri;
        }

        @Override
        public Uri doInBackground (Void... params)
        {
            LogUtil.d (TAG, "EncodeToBase64: doInBackground");
            if (imageUri != null)
            {
                Bitmap bitmap = null;
                try
                {
                    // If this read fails, bitmap stays null and the compress call below throws
                    // NullPointerException. That exception is what sets isFileFound to false.
                    bitmap = MediaStore.Images.Media.getBitmap (getContentResolver (), imageUri);
                }
                catch (IOException e)
                {
                    e.printStackTrace ();
                }
                try
                {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // Re-encodes at full quality because the file was already reduced to JPEG
                    // quality 80 by compressImage.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    // Recycled right after compressing, since only the encoded bytes are kept.
                    bitmap.recycle();
                    byte[] byteArray = outputStream.toByteArray ();
                    encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                }
                catch (OutOfMemoryError e)
                {
                    isOutOfMemory = true;
                    e.printStackTrace ();
                }
                catch (NullPointerException e)
                {
                    isFileFound = false;
                    e.printStackTrace ();
                }

            }
            return null;
        }

        @Override
        public void onPostExecute (Uri uri)
        {
            LogUtil.d (TAG, "EncodeToBase64: onPostExecute");
            // Out of memory takes priority in the message. In both error cases mEncodedImage keeps
            // its previous value.
            if (isOutOfMemory)
            {
                LogUtil.d (TAG, "EncodeToBase64: Out of memory");
                Toast.makeText (RatingActivity.this, "Error: Out of Memory", Toast.LENGTH_SHORT).show ();
            }else if (!isFileFound)
            {
                LogUtil.d (TAG, "EncodeToBase64: File not found");
                Toast.makeText (RatingActivity.this, "Error fetching image. Please attach again", Toast.LENGTH_SHORT).show ();
            }

            if (encodedImage != null)
            {
                mEncodedImage = encodedImage;
            }

            super.onPostExecute (uri);
        }
    }

    /**
     * Creates a temporary file in temp folder in directory to store the camera image
     *
     * @param part Prefix of created file
     * @param ext Extension of the file to be created
     * @return File created in directory
     * @throws IOException
     */

    private File createTemporaryFile(String part, String ext) throws IOException
    {
        LogUtil.d (TAG, "createTemporaryFile: ");
        File sdCard = Environment.getExternalStorageDirectory();

        File tempDir = new File(sdCard.getAbsolutePath() + "/.temp/");
        if (!tempDir.exists())
        {
            // The ".temp" folder under the external storage root holds the camera's full-size shot
            // until compressImage writes a smaller copy to the cache.
            tempDir.mkdirs();
        }
        return File.createTempFile(part, ext, tempDir);
    }

    /**
     * Sets whether cashback and offer are available based on the shop details fetched
     */

    private void displayCheck ()
    {
        // The "null" comparison catches extras that String.valueOf turned into text. The flags are
        // only ever set to true here, never cleared.
        if (!mShopRating.equals (null) && !mShopRating.equals ("") && !mShopRating.equals ("null")) {
            LogUtil.d (TAG, "displayCheck: Cashback available");
            mRatingCheck = true;
        }
        if (!mShopOffer.equals (null) && !mShopOffer.equals ("") && !mShopOffer.equals ("null")) {
            LogUtil.d (TAG, "displayCheck: Offer available");
            mOfferCheck = true;

        }
    }

    /**
     * Retrieves size of directory, including its subdirectories
     *
     * @param directory Directory to be measured
     * @return Size of the directory in bytes
     */

    public static long folderSize (File directory)
    {
        LogUtil.d (TAG, "folderSize");
        long length = 0;
        // Recurses into subfolders. listFiles returns null for a path that is not a readable
        // directory, so the caller must pass an existing folder; compressImage creates it first.
        for (File file : directory.listFiles ())
        {
            if (file.isFile ()) {
                length += file.length ();
            }
            else {
                length += folderSize (file);
            }
        }
        return length;
    }

    /**
     * Retrieves the image actual path from its uri
     *
     * @param Uri Uri of the image
     * @return Actual path of the image as String
     */

    private String getRealPathFromURI (String Uri)
    {
        LogUtil.d (TAG, "getRealPathFromURI");
        Uri mUri = android.net.Uri.parse (Uri);
        // A Uri with no content provider behind it, such as a file Uri, gives no cursor, so its
        // path is used directly.
        Cursor cursor = getContentResolver ().query (mUri, null, null, null, null);
        if (cursor ==null) {
            return mUri.getPath ();
        } else {
            try {
                cursor.moveToFirst ();
                // The DATA column holds the file path on disk, which BitmapFactory and ExifInterface
                // need below.
                int idx = cursor.getColumnIndex (MediaStore.Images.ImageColumns.DATA);
                return cursor.getString (idx);
            } finally {
                cursor.close ();
            }
        }
    }

    /**
     * Saves the data entered to Sqlite DB
     */

    private void saveToDB ()
    {
        LogUtil.d (TAG, "saveToDB");
        // Nothing is written unless something was edited, so opening and leaving a shop does not
        // create an empty draft.
        if (mIsChanged) {
            RatingModel mReviewModel = new RatingModel ();
            mReviewModel.setShop_id (mShopId);
            mReviewModel.setShop_name (mShopName);
            mReviewModel.setCategory_id (mCategoryID);
            mReviewModel.setRating (String.valueOf (mRating.getRating ()));
            mReviewModel.setReview (String.valueOf (mReview.getText ()));
            mReviewModel.setVisittype (String.valueOf (mVisitType.getSelectedItemPosition ()));
            mReviewModel.setOfferused (mOffersUsed.isChecked ());
            mReviewModel.setBill_image (mFilepath);
            mReviewModel.setShop_rating (String.valueOf (mShopRating));
            mReviewModel.setCoupon (String.valueOf (mShopOffer));


            // Checked again here because the draft may have been created by an earlier save during
            // this same visit; that choice decides between insert and update.
            mIsFromDB = dbHandler.recordCheck (mShopId);
            if (!mIsFromDB) {
                dbHandler.addDraftReview (mReviewModel);

                // Toast only when leaving by back or Later, not on the saves triggered by server
                // replies.
                if (mIsBackPressed) {
                    Toast.makeText (RatingActivity.this, R.string.rating_review_saved, Toast.LENGTH_SHORT).show ();
                }
            } else {
                dbHandler.updateDraftReview (mReviewModel);

                if (mIsBackPressed)
                    Toast.makeText (RatingActivity.this, R.string.rating_review_saved, Toast.LENGTH_SHORT).show ();
            }
        }
    }

    /**
     * Activates a dialog with options to open camera or gallery
     */

    private void selectImage()
    {
        LogUtil.d (TAG, "selectImage");
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel" };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    // Runtime permissions exist only from API 23, so older versions go straight to
                    // the camera.
                    boolean result = Build.VERSION.SDK_INT < 23 || checkPermission();
                    if (result) {
                        openCamera();
                    } else {
                        requestPermission();
                    }
                } else if (items[item].equals("Choose from Library")) {
                    boolean result = Build.VERSION.SDK_INT < 23 || checkPermissionExternal();
                    if (result) {
                        openGallery();
                    } else {
                        requestPermissionExternal();
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Displays Alert Dialog with OK button and custom message
     *
     * @param message CustomMessage to be displayed
     */

    private void showAlertDialog(String message) {
        LogUtil.d (TAG, "showAlertDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Updates the page header and hides the offer and bill attach views if not available.
     */

    private void updateUI() {
        LogUtil.d (TAG, "updateUI");

        mPageHeader.setText ("Review: " +mShopName);

        // Views are only ever hidden here, never shown again, so a later displayCheck that sets a
        // flag does not bring them back.
        if (!mOfferCheck)
        {
            mOffersUsed.setVisibility(View.GONE);
        }
        if(!mRatingCheck)
        {
            mBillAttach.setVisibility(View.GONE);
        }


    }

    /**
     * Checks whether permission for required components has been granted or not.
     * Permission used in the class are Camera, Storage
     * @return Values of whether permission for required components has been granted or not as Boolean
     */

    public boolean checkPermission()
    {
        LogUtil.d (TAG, "checkPermission");
        // Clears the overlay request so that leaving for the camera or the system permission
        // dialog does not start the overlay service.
        mDisplayOverlay = false;
        if (Build.VERSION.SDK_INT >= 23)
        {
            // The camera path needs storage too, because the photo is written to a temporary file
            // on external storage.
            if (ContextCompat.checkSelfPermission (this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission (this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                LogUtil.d (TAG, "checkPermission: PERMISSION_GRANTED");
                return true;
            } else {
                LogUtil.d (TAG, "checkPermission: PERMISSION NOT GRANTED");
                return false;
            }
        }
        else
        {
            LogUtil.d (TAG, "checkPermission: PERMISSION NOT GRANTED");
            return false;
        }
    }

    /**
     * Checks permission for accessing external components.
     * Permission used in the class are Storage
     *
     * @return Values of whether permission for required components has been granted or not as Boolean
     */

    public boolean checkPermissionExternal() {
        LogUtil.d (TAG, "checkPermissionExternal");
        mDisplayOverlay = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                LogUtil.d (TAG, "checkPermissionExternal: PERMISSION GRANTED");
                return true;
            } else {
                LogUtil.d (TAG, "checkPermissionExternal: PERMISSION NOT GRANTED");
                return false;
            }
        } else {
            LogUtil.d (TAG, "checkPermissionExternal: PERMISSION NOT GRANTED");
            return false;
        }
    }

    /**
     * Processes image from uri into a Bitmap for compressed and scaled down.
     *
     * @param imageUri Image uri which is to be compressed
     * @return Compressed image file path
     */

    public String compressImage(String imageUri)
    {
        LogUtil.d (TAG, "compressImage");
        // Gallery content Uris are mapped to the underlying file path through MediaStore; for a
        // file Uri the path is used as is.
        String filePath = getRealPathFromURI(imageUri);
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // The first pass reads only the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // The target box is 612x816, a 3:4 portrait. The longer side is fitted to the box and the
        // aspect ratio kept. Example: a 3000x4000 photo becomes 612x816.
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        float imgRatio = (float) actualWidth / actualHeight;

        if (actualHeight > maxHeight || actualWidth > maxWidth)
        {
            if (imgRatio < 0.75f)
            {
                actualWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                actualHeight = (int) maxHeight;

            } else if (imgRatio > 0.75)
            {
                actualHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                actualWidth = (int) maxWidth;

            } else
            {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        // The sample size is computed against the final size, so the decoded bitmap stays close to
        // it before the exact scaling below.
        options.inSampleSize = calculateInSampleSize (options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try
        {
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        try
        {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        // outWidth and outHeight now describe the sampled bitmap, so these ratios scale it to the
        // exact target. Drawing it centered around the middle point with that scale fills the new
        // bitmap.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth () / 2, middleY - bmp.getHeight () / 2, new Paint (Paint.FILTER_BITMAP_FLAG));

        try
        {
            ExifInterface exif = new ExifInterface(filePath);

            // EXIF orientation values 6, 3 and 8 mean the picture has to be turned 90, 180 and 270
            // degrees clockwise to be upright. Any other value leaves the image unrotated.
            int orientation = exif.getAttributeInt (ExifInterface.TAG_ORIENTATION, 0);
            LogUtil.d (TAG, "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6)
            {
                matrix.postRotate (90);
                LogUtil.d (TAG, "Exif: " + orientation);
            }
            else if (orientation == 3)
            {
                matrix.postRotate (180);
                LogUtil.d (TAG, "Exif: " + orientation);
            }
            else if (orientation == 8)
            {
                matrix.postRotate (270);
                LogUtil.d (TAG, "Exif: " + orientation);
            }
            // Always creates a new bitmap, even with an identity matrix, so the saved file is
            // upright whatever the camera reported.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth (), scaledBitmap.getHeight (), matrix,
                    true);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        mFileName = getFilename ();

        FileOutputStream out = null;
        String filename = mFileName;
        try
        {
            out = new FileOutputStream (filename);
            // Saved at JPEG quality 80 to a fresh file in the cache "Images" folder. The returned
            // path becomes mFilepath.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            File directory = new File(getCacheDir (), "Images");
            if (!directory.exists())
            {
                directory.mkdirs();
            }
            // folderSize is in bytes, so dividing by 1024 gives KB; 5120 KB is 5 MB. Going over
            // only shows a warning, and the image is still attached.
            long size = folderSize (directory) / 1024;
            LogUtil.d (TAG, "getFilename: Size: "+size);
            if (size > 5120)
            {
                showAlertDialog (getString (R.string.rating_image_limit));
            }
            mBillImage.setImageBitmap (scaledBitmap);
            mImgDelete.setVisibility (View.VISIBLE);
            // Attaching an image counts as an edit, so the draft will be saved.
            mIsChanged = true;
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } finally
        {
            if (out != null)
            {
                try
                {
                    out.close ();
                } catch (IOException e)
                {
                    e.printStackTrace ();
                }
            }
        }

        return mFileName;
    }

    /**
     * Delete the temporary file created once it's purpose has been completed
     * @param path Absolute path of the file to be deleted
     */

    public void deleteTempFile(String path)
    {
        LogUtil.d (TAG, "deleteTempFile");
        File fdelete = new File(path);
        fdelete.delete();
    }

    /**
     * Returns a new file path in the cache directory for the image taken
     *
     * @return Absolute path of the file as a String
     */
    public String getFilename()
    {
        LogUtil.d (TAG, "getFilename: ");
        File directory = new File(getCacheDir (), "Images");
        if (!directory.exists())
        {
            directory.mkdirs();
        }
        LogUtil.d (TAG, "getFilename: " + directory.getAbsolutePath ());

        // Files are named by the current time in milliseconds, so two images compressed in the
        // same millisecond would share a path.
        String uriSting = (directory.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");

        return uriSting;
    }

    /**
     * Implements changed listener for Rating Bar and update rating changes
     */

    public void initListeners()
    {
        LogUtil.d (TAG, "initListeners");
        mRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged (RatingBar ratingBar, float rating, boolean fromUser)
            {
                LogUtil.d (TAG, "initListeners: Rating Changed");
                mIsChanged = true;
                // Zero stars are not allowed: the bar is pushed back to 1. That fires this
                // listener again with 1, which sets the text.
                if (rating < 1.0f)
                {
                    ratingBar.setRating (1.0f);
                    mRatingText.setText (R.string.rating_terrible);
                }
                updateRatingText (rating);
            }
        });

        mVisitType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The first callback arrives when the spinner is first laid out with its current
                // selection, not from the user, so it only arms the flag.
                if (mSpinnerSelect)
                {
                    LogUtil.d (TAG, "initListeners: Spinner Changed");
                    mIsChanged = true;
                } else {
                    mSpinnerSelect = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mOffersUsed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
            {
                LogUtil.d (TAG, "initListeners: Offer Checkbox Changed");
                mIsChanged = true;
            }
        });

        mReview.addTextChangedListener(textWatcher);

    }

    /**
     * Updates text on each press in Rating Bar
     *
     * @param rating Rating value of the component
     */

    public void updateRatingText(float rating)
    {
        LogUtil.d (TAG, "updateRatingText");
        // Only whole values match, so a half-star rating leaves the previous text in place.
        if (rating == 1) {
            mRatingText.setText(R.string.rating_terrible);

        } else if (rating == 2) {
            mRatingText.setText(R.string.rating_poor);

        } else if (rating == 3) {
            mRatingText.setText(R.string.rating_average);

        } else if (rating == 4) {
            mRatingText.setText(R.string.rating_very_good);

        } else if (rating == 5) {
            mRatingText.setText(R.string.rating_excellent);
        }
    }

    /**
     * Implements changed listener EditText view
     */

    public TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged (Editable s)
        {
            mIsChanged = true;
        }

        public void beforeTextChanged (CharSequence s, int start, int count, int after)
        {}

        public void onTextChanged (CharSequence s, int start, int before, int count)
        {
            // The limit is checked after every change, so each keystroke at or over the limit
            // shows the toast again.
            if (mReview.getText ().length () >= mReviewLength)
            {
                Toast.makeText (RatingActivity.this,R.string.review_limit_text, Toast.LENGTH_SHORT).show ();

            }
        }
    };

    /**
     * Initializes UI components of the page
     */
    public void initViews()
    {
        LogUtil.d (TAG, "initViews");
        mRating = findViewById(R.id.ratingBar_restaurant);
        mRatingText = findViewById(R.id.text_rating);
        mVisitType = findViewById(R.id.spinner_visit_type);
        mReview = findViewById(R.id.feedback);
        mOffersUsed = findViewById(R.id.checkbox_offers_used);
        mBillAttach = findViewById(R.id.layout_bill_attach);
        mBillAttach.setOnClickListener(this);
        mBillImage = findViewById(R.id.image_bill);
        mSubmit = findViewById(R.id.button_submit);
        mSubmit.setOnClickListener(this);
        mImgDelete = findViewById(R.id.image_delete);
        mImgDelete.setOnClickListener (this);

        mImgDelete.setVisibility (View.GONE);

        mPageHeader = findViewById(R.id.text_header);
        // The header is set here and again in updateUI, once drafts or shop details are known.
        mPageHeader.setText ("Review: "+mShopName);
        mBack = findViewById(R.id.button_back);
        mBack.setOnClickListener(this);

        mLater = findViewById(R.id.button_later);
        mLater.setOnClickListener(this);



        // Hides the offer and bill controls according to the intent's shop details before any
        // draft is loaded.
        displayCheck ();

        updateUI ();
    }

    /**
     * Initializes layout and gets details from extra passed from previous page.
     * Initializes the database and overlay boolean
     *
     * @param savedInstanceState Bundle instance to restore data
     */

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState)
    {
        LogUtil.d (TAG, "onCreate");
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_rating);

        dbHandler = DBHandler.getHelper (RatingActivity.this);

        Bundle bundle = getIntent().getExtras ();

        // getExtras is assumed to exist, and every value is passed through String.valueOf as
        // described at the fields.
        mShopId = String.valueOf (bundle.getString ("shop_id"));
        mShopName = String.valueOf (bundle.getString ("shop_name"));
        mShopRating = String.valueOf (bundle.getString ("shop_rating"));
        mShopOffer = String.valueOf (bundle.getString ("shop_offer"));
        mCategoryID = String.valueOf (bundle.getString ("category_id"));
        mDisplayOverlay = bundle.getBoolean ("isOverlay", false);


        initViews();

        // Restoring runs after initViews because it writes into the views, and before
        // initListeners so that filling them in does not mark the form changed.
        mIsFromDB = dbHandler.recordCheck (mShopId);
        if (mIsFromDB)
        {
            LogUtil.d (TAG, "onCreate: Already saved in DB");
            fetchFromDB (mShopId);
        }

        // Checked once here and sent to the server as "is_rooted".
        mIsRootedDev = new RootDevice ().isDeviceRooted ();
        initListeners();
    }

    /**
     * Hides keyboard when onpause is called and saves data to DB if new
     */

    @Override
    public void onPause ()
    {
        LogUtil.d (TAG, "onPause");
        super.onPause ();

        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mReview.getWindowToken(), 0);

        // Saving on pause keeps edits as a draft whenever the screen is left, unless a successful
        // submission has already removed the draft.
        if (!mIsDeleted)
        {
            saveToDB ();
        }

        if (mDisplayOverlay)
        {
            // Overlay permission only needs checking from Marshmallow on; on earlier versions it
            // is reported as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays (this))
            {
                mOverlayPer = false;
            }
            else {
                mOverlayPer = true;
            }

            Intent startIntent = new Intent(this, NavigationMapService.class);
            startIntent.setAction("io.ruto.action.startforeground");
            startIntent.putExtra ("overlay_per", mOverlayPer);
            startService(startIntent);
        }

    }

    /**
     * Disables Navigation overlay when onresume is called
     */

    @Override
    public void onResume ()
    {
        LogUtil.d (TAG, "onResume");
        super.onResume ();

        // The overlay service is stopped whenever this screen is visible and started again in
        // onPause when mDisplayOverlay is set.
        Intent startIntent = new Intent(this, NavigationMapService.class);
        startIntent.setAction("io.ruto.action.stopforeground");
        startService(startIntent);
    }

    /**
     * Implements onClickListener to detect user clicks and take necessary action
     *
     * @param v Current touched view
     */

    @Override
    public void onClick (View v)
    {
        LogUtil.d (TAG, "onClick");
        switch (v.getId()) {

            case R.id.button_submit:
                LogUtil.d (TAG, "onClick: Submit");
                if (Connectivity.isConnected (RatingActivity.this))
                {
                    if (mEncodeTask != null && mEncodeTask.getStatus () != AsyncTask.Status.FINISHED && !mEncodeTask.isCancelled ())
                    {
                        Toast.makeText (RatingActivity.this, "Please wait, the image is still being attached", Toast.LENGTH_SHORT).show ();
                        break;
                    }
                    // Submits when the review comes from a saved draft or has been edited.
                    // Otherwise the only result is the "No Data Entered" toast.
                    if (mIsFromDB || !mIsFromDB && mIsChanged)
                    {
                        showDialog ();
                        updateToServer ();
                    } else
                    {
                        if (!mIsChanged)
                        {
                            Toast.makeText (RatingActivity.this, "No Data Entered", Toast.LENGTH_SHORT).show ();
                        }
                    }
                } else {
                    Connectivity.showNoConnectionDialog (RatingActivity.this);
                }
                break;
            case R.id.layout_bill_attach:
                LogUtil.d (TAG, "onClick: Bill Attach");
                selectImage();
                break;
            case R.id.image_delete:
                LogUtil.d (TAG, "onClick: Delete Image");
                mBillImage.setImageDrawable(null);
                mIsChanged = true;
                mImgDelete.setVisibility(View.GONE);
                // Removing the image deletes the compressed copy and drops its encoded data.
                mEncodedImage = "";
                if (mEncodeTask != null)
                {
                    mEncodeTask.cancel (false);
                }
                if (!mFilepath.equals(null) && !mFilepath.isEmpty())
                {
                    deleteTempFile(mFilepath);
                    mFilepath = "";
                    mFileName = "";
                }
                break;
            case R.id.button_later:
                LogUtil.d (TAG, "onClick: Later");

                // Setting mIsChanged makes onPause save the draft even when nothing was edited.
                mIsChanged = true;
                mIsBackPressed = true;
                mDisplayOverlay = false;
                finish();
                break;

            case R.id.button_back:
                LogUtil.d (TAG, "onClick: Back");
                mDisplayOverlay = false;
                finish();
                break;
        }
    }

    /**
     * Shows progress dialog while the rating service is called
     */

    public void showDialog()
    {
        pDialog = new ProgressDialog(RatingActivity.this);
        pDialog.setMessage("Loading Data...");
        // Cancelable, so the user can dismiss the dialog while the request is still running; the
        // reply callbacks check isShowing before dismissing.
        pDialog.setCancelable(true);
        pDialog.getWindow().setGravity(Gravity.CENTER) ;
        pDialog.show();
    }

    /**
     * Creates a bundle object with all review data and passes it to RutoNetworkController
     * which sends it to the server
     */

    public void updateToServer ()
    {
        LogUtil.d (TAG, "updateToServer");
        String DEVICE_ROOT="0";

        if (mIsRootedDev)
        {
            DEVICE_ROOT="1";
        }

        Bundle params = new Bundle ();
        params.putString ("user_id", SettingsUtils.getInstance ().getValue ("id", ""));

        params.putString ("shop_id",mShopId);
        // The rating is cut to a whole number: 3.5 stars is sent as "3".
        params.putString ("rating", String.valueOf ((int) mRating.getRating ()));
        params.putString ("review", String.valueOf (mReview.getText ()));
        // Sent as "true" or "false".
        params.putString ("offer", String.valueOf (mOffersUsed.isChecked ()));
        params.putString ("is_rooted", DEVICE_ROOT);
        // The server gets the visit type's display text here, while drafts store its position.
        params.putString ("visit_type", mVisitType.getSelectedItem ().toString ());
        params.putString ("bill_image", mEncodedImage);

        // Cleared so the same image is not sent again with a later request unless it is encoded
        // again.
        mEncodedImage = "";

        new RutoNetworkController (RatingActivity.this).request (RutoNetworkController.API_RATING_REVIEW, RatingActivity.this, params, false);

    }

    /**
     * Implements onSuccess method for the rating request which displays the result toast
     * and finishes the current activity
     *
     * @param rId ID used to identify the service called
     * @param requestParams Bundle value of parameters passed to the service
     * @param response Response object of the entire service
     */

    @Override
    public void onControlSuccess (int rId, Bundle requestParams, Object response)
    {
        LogUtil.d (TAG, "onControlSuccess");
        if (pDialog.isShowing())
        {
            pDialog.dismiss();
        }
        Toast toast;
        switch (rId) {
            case RutoNetworkController.API_RATING_REVIEW:
                mDisplayOverlay = false;
                // A 1019 reply is expected to be an AlertDataModelJs; status and msg go through
                // String.valueOf, so missing values become "null" and reach the final else.
                AlertDataModelJs alertData = (AlertDataModelJs) response;
                String INT_RESULT_CODE = String.valueOf (alertData.status);
                LogUtil.d (TAG, "onControlSuccess: " +INT_RESULT_CODE);
                String RESULT_MESSAGE = String.valueOf (alertData.msg);
                LogUtil.d (TAG, "onControlSuccess: "+RESULT_MESSAGE);
                mIsFromDB = dbHandler.recordCheck (mShopId);

                // Statuses "1" and "3" both drop the draft and its image file and set mIsDeleted,
                // so onPause will not save it again. They differ only in toast length.
                if (INT_RESULT_CODE.equals ("1"))
                {
                    if (mIsFromDB) {
                        dbHandler.deleteDraftReview (mShopId);

                        if (!mFilepath.equals (null) && !mFilepath.isEmpty ()) {
                            deleteTempFile (mFilepath);
                        }
                    }
                    mIsDeleted = true;
                    toast = Toast.makeText (RatingActivity.this, RESULT_MESSAGE, Toast.LENGTH_LONG);
                }

                else if (INT_RESULT_CODE.equals ("0"))
                {
                    // Status "0" keeps the review as a draft, but only if it was edited in this
                    // visit, since saveToDB checks mIsChanged.
                    saveToDB ();
                    toast = Toast.makeText (RatingActivity.this, RESULT_MESSAGE, Toast.LENGTH_LONG);
                } else if (INT_RESULT_CODE.equals ("3"))
                {
                    if (mIsFromDB) {
                        dbHandler.deleteDraftReview (mShopId);

                        if (!mFilepath.equals (null) && !mFilepath.isEmpty ()) {
                            deleteTempFile (mFilepath);
                        }
                    }
                    mIsDeleted = true;
                    toast = Toast.makeText (RatingActivity.this, RESULT_MESSAGE, Toast.LENGTH_SHORT);

                } else if (INT_RESULT_CODE.equals ("5"))
                {
                    // Status "5" returns without finishing and leaves the session dialog in
                    // charge.
                    new SessionExpired ().showSessionDialog (RESULT_MESSAGE, RatingActivity.this);
                    return;
                }
                else
                {
                    // Any other status shows a generic error and keeps the screen open. The break
                    // skips toast.show, because toast is only assigned in the branches above.
                    Toast.makeText (RatingActivity.this, R.string.errormsgs, Toast.LENGTH_SHORT).show ();
                    break;
                }
                toast.show ();
                finish();
                break;
        }
    }

    /**
     * Implements onError method for the rating request which saves the draft, displays failure toast
     * and finishes the current activity
     *
     * @param rId ID used to identify the service called
     * @param requestParams Bundle value of parameters passed to the service
     * @param error Error
     * @param message Error message
     * @param networkAvail Returns current network connection status
     */

    @Override
    public void onControlFail (int rId, Bundle requestParams, String error, String message, boolean networkAvail)
    {
        LogUtil.d (TAG, "onControlFail: " +error+","+message);
        if (pDialog.isShowing())
        {
            pDialog.dismiss();
        }
        mDisplayOverlay = false;
        // On network failure the entered data is kept as a draft, subject to the same mIsChanged
        // check, before the screen closes.
        saveToDB ();

        Toast.makeText (this, R.string.rating_error, Toast.LENGTH_SHORT).show ();
        finish ();
    }

    /**
     * Implements onback pressed to update boolean values needed for processing entered data
     */

    @Override
    public void onBackPressed ()
    {
        super.onBackPressed ();
        LogUtil.d (TAG, "onBackPressed");
        // These flags are set after the super call, but they are read later by saveToDB and
        // onPause.
        mIsBackPressed = true;
        mDisplayOverlay = false;
    }

    /**
     * Implements request permission results and makes the next course of action based on whether permission was granted
     *
     * @param requestCode Code to identify the permission request
     * @param permissions Array list of permissions requested
     * @param grantResults Array list for result of each permission requested.
     *                     It will correspond to the permission array list
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        LogUtil.d (TAG, "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION:
                LogUtil.d (TAG, "onRequestPermissionsResult: REQUEST_PERMISSION");
                // Permissions are checked again rather than read from grantResults, so both camera
                // and storage must be granted.
                if (checkPermission()) {
                    openCamera();
                } else {
                    LogUtil.d (TAG, "onRequestPermissionsResult: REQUEST_PERMISSION- User denied permission");
                    // After a denial the overlay is allowed to start again when the screen is
                    // left.
                    mDisplayOverlay = true;
                    showAlertDialog(getString (R.string.rating_camera_storage));
                }
                break;
            case REQUEST_PERMISSION_EXTERNAL:
                LogUtil.d (TAG, "onRequestPermissionsResult: REQUEST_PERMISSION_EXTERNAL");
                if (checkPermissionExternal()) {
                    openGallery();
                } else {
                    LogUtil.d (TAG, "onRequestPermissionsResult: REQUEST_PERMISSION_EXTERNAL - User denied permission");
                    mDisplayOverlay = true;
                    showAlertDialog(getString (R.string.rating_camera_permission));
                }
        }
    }

    /**
     * Opens camera and saves captures image to a temporary location
     */

    public void openCamera()
    {
        LogUtil.d (TAG, "openCamera");
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photo = null;
        try
        {
            // A unique name is reserved and the file removed at once, so the camera app creates
            // the file at that path itself. If this fails, photo is null and the camera is not
            // opened.
            photo = this.createTemporaryFile("picture", ".jpg");
            photo.delete();
        }
        catch(Exception e)
        {
            LogUtil.v(TAG, "Can't create file to take picture!");
        }
        if (photo == null)
        {
            return;
        }
        mDisplayOverlay = false;
        // Kept in a field because the camera's result intent does not return the output Uri;
        // onActivityResult reads it from here. The camera app itself gets a content Uri, since
        // Android 7 refuses to hand a file Uri to another app.
        mImageUri = Uri.fromFile(photo);
        cameraIntent.putExtra (MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    /**
     * Opens gallery to pick an image
     */

    public void openGallery()
    {
        LogUtil.d (TAG, "openGallery");
        Intent intent = new Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mDisplayOverlay = false;
        startActivityForResult
                (intent, SELECT_FILE);
    }

    /**
     * Requests storage and camera permissions
     */

    public void requestPermission()
    {
        LogUtil.d (TAG, "requestPermission");
        // Both permissions are requested together; the result is handled under REQUEST_PERMISSION
        // in onRequestPermissionsResult.
        ActivityCompat.requestPermissions (RatingActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                REQUEST_PERMISSION
        );
    }

    /**
     * Requests storage permission for the gallery
     */

    public void requestPermissionExternal() {
        LogUtil.d (TAG, "requestPermissionExternal");
        ActivityCompat.requestPermissions (RatingActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_PERMISSION_EXTERNAL
        );
    }

}
