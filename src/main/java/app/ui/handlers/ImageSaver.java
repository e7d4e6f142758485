/*
 * Saves a Bitmap as a JPEG named after the current time to the seconds, and returns the saved
 * file's absolute path as a String. Any failure returns an empty string. On API 29 and later it
 * inserts a MediaStore row under Pictures and writes at quality 50. Earlier versions write a file
 * directly into the public Pictures directory at quality 100.
 */
package app.ui.handlers;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.dranevel.android.activity.CameraActivity;

import app.util.ActivityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public final class ImageSaver implements io.reactivex.functions.Function {
  @Override
  @SuppressLint("SimpleDateFormat")
  public final Object apply(final Object value) {
    final Bitmap bitmap = (Bitmap) value;
    String strFolder = "";
    String strFileAbsolutePath = "";
    String strFileAPath_less_Q = "";
    File file;

    try {
      Date currentTime = Calendar.getInstance().getTime();
      String ext = ".jpg";
      // Because the name resolves only to the second, two saves in the same second get the same
      // name.
      String fileName = "PHOTO" + "-" + new SimpleDateFormat("yyyyMMddHHmmss").
          format(currentTime) + ext;
      // API 29 is where MediaStore RELATIVE_PATH applies; older versions take the direct file path
      // instead.
      if (Build.VERSION.SDK_INT >= 29) {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        // A null Uri throws here and is caught by the outer handler, which returns the empty path.
        // The path is returned only once the picture is written and the stream closed.
        String path;
        try (OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(imageUri))) {
          // The path is resolved from the new Uri before compressing, but it is only kept once the
          // stream has closed without error.
          path = ActivityUtils.getFileFromUri(activity, imageUri).getAbsolutePath();
          Log.e("strFileAbsolutePath_Q", path + "_");
          bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
        }
        strFileAbsolutePath = path;
      } else {
        strFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        file = new File(strFolder, fileName);
        Log.e("fileName_ud", file.getAbsolutePath() + "_");

        try {
          file.createNewFile();
        } catch (Exception ex) {
          // If the file cannot be created, the method returns the still-empty path at once.
          return strFileAPath_less_Q;
        }
        try {
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
          byte[] bitmapdata = bytes.toByteArray();

          FileOutputStream outputStream = null;
          try {
            outputStream = new FileOutputStream(file);
            outputStream.write(bitmapdata);
            outputStream.flush();
            outputStream.close();
          } catch (Exception e3) {
            // A write failure returns the empty path, though the finally block still runs first.
            return strFileAPath_less_Q;
          } finally {
            try {
              // If the stream was never opened, this call throws and the exception is only
              // printed.
              outputStream.close();
            } catch (Exception e2) {
              e2.printStackTrace();
            }
          }
          strFileAPath_less_Q = file.getAbsolutePath();
          Log.e("strFileAPath_less_Q", strFileAPath_less_Q + "_");
          // Only a successful write reaches this line, so a failure further down leaves the result
          // empty.
          strFileAbsolutePath = strFileAPath_less_Q;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The result stays empty unless one of the two branches assigned it after writing the image.
    return strFileAbsolutePath;
  }

  public ImageSaver (CameraActivity activity) {
    super();
    this.activity = activity;
  }

  public final CameraActivity activity;
}
