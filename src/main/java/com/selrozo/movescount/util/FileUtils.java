/*
 * Static file helpers. They create a timestamped temp JPEG under the public Pictures/Movescount
 * folder, write a string to external storage, read an asset as UTF-8 text, and append, read back
 * or delete line-based files in app-private storage. Most of them swallow I/O errors: the results
 * are null, an empty or partial array, or no effect at all.
 */
package com.selrozo.movescount.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Create a temporary image file in Environment.DIRECTORY_PICTURES / Movescount.
     */
    public static File createTempImageFile() throws IOException {
        // The name is JPEG_ followed by the local date and time and an underscore; createTempFile
        // then appends a unique part and ".jpg".
        String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + dateTime + "_";
        File storageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "Movescount");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    public static void writeStringToExternalStorage(String dirName, String fileName, String data) {
        // dirName is concatenated directly onto the storage root path, so it needs its own leading
        // separator, e.g. "/logs".
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dirName);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            PrintWriter out = new PrintWriter(fOut);
            // println ends the data with a line separator. The file is overwritten, not appended
            // to.
            out.println(data);
            out.flush();
            out.close();
            fOut.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    public static String loadJSONFromAsset(Context context, String fileName) {
        String json;
        try {
            InputStream is = context.getAssets().open(fileName);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // The asset is copied in 8192-byte chunks until read returns -1, then decoded as UTF-8
            // in one step.
            byte[] buffer = new byte[8192];

            int size;
            while ((size = is.read(buffer)) != -1) {
                bos.write(buffer, 0, size);
            }

            is.close();

            json = new String(bos.toByteArray(), "UTF-8");


        } catch (IOException ex) {
            String.format("Failed to load %s JSON asset file.", fileName);
            // Callers get null when the asset is missing or cannot be read.
            return null;
        }
        return json;
    }

    public static void appendStringToInternalStorage(Context context, String fileName, String data) {
        FileOutputStream outputStream;
        try {
            // MODE_APPEND keeps earlier content, so each call adds one "\n"-terminated line,
            // encoded with the platform default charset.
            outputStream = context.openFileOutput(fileName, Context.MODE_APPEND);
            outputStream.write((data + "\n").getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file's lines in order. A missing file gives an empty array, and a read error
     * gives the lines read so far; the result is never null.
     */
    public static String[] readStringsFromInternalStorage(Context context, String fileName) {
        List<String> res = new ArrayList<>();
        try {
            FileInputStream fis = context.openFileInput(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;
            while ((line = br.readLine()) != null) {
                res.add(line);
            }
            br.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String[] arr = new String[res.size()];
        res.toArray(arr);
        return arr;
    }

    public static void deleteFileFromInternalStorage(Context context, String fileName) {
        // getFilesDir is the directory that openFileOutput and openFileInput use, so this removes
        // files written by the methods above.
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            if (!file.delete()) {
                String.format("Delete internal file %s failed", file.toString());
            }
        } else {
            String.format("Delete internal file %s not found", file.toString());
        }
    }
}
