/*
 * Compresses a bitmap to JPEG, writes it under a folder in external storage with a timestamp file
 * name, and asks the media scanner to index it. It returns the file's absolute path, or an empty
 * string if writing fails.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class BitmapSaver {


    public static String saveBitmapToGallery(Bitmap bitmap, Context context) {


        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 70 out of 100. The whole JPEG is held in memory before any file is opened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
        File f1 = new File(Environment.getExternalStorageDirectory()
                + "/COVENET");
        if (!f1.exists()) {
            f1.mkdirs();
        }
        String filePath = "";
        try {


            // The file name is the current time in milliseconds followed by .jpeg.
            File f = new File(f1,
                    Calendar.getInstance().getTimeInMillis() + ".jpeg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
                String[] fileToScan = {f.getPath()};
                String[] mimeType = {"image/jpeg"};
                MediaScannerConnection.scanFile(context, fileToScan, mimeType, null);

            } finally {
                fo.close();
            }
            // This line runs only after the write and close succeed. An IOException skips it, so
            // the empty default is returned.
            filePath = f.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

}
