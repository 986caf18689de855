/*
 * Keeps one device id per install, stored in preferences under "dervice_id" and mirrored into a
 * hidden .system_device_id.txt file in both the Android and DCIM folders of external storage.
 * Until loadDeviceId stores an id, getDeviceId returns the preferences default, the same string
 * loadDeviceId compares against to decide whether an id exists. loadDeviceId recovers an id from
 * the files or creates a random UUID, then restores any missing copies. Every file access needs
 * both storage permissions; without them reads return null and writes do nothing, leaving
 * preferences as the only copy.
 */
package com.lanvavio.android.design591.comm;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.utils.FileIOUtils;
import com.bradatro.utils.PermissionsUtils;
import com.bradatro.utils.SPUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class UUIDUtil {
    private static UUIDUtil instance;
    /**
     * Holds the application context, so the singleton keeps no Activity alive; it is null if the
     * first getInstance call passed null.
     */
    private Context context;

    private UUIDUtil(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    private static final String TAG_CLASS_NAME = UUIDUtil.class.getName();

    /**
     * Static and public, so it is shared by all callers and overwritten by each getDeviceId or
     * loadDeviceId call.
     */
    public static String deviceId;
    /**
     * Resolved once when the class loads; both mirror files live in folders directly under this
     * root.
     */
    private static final String storageRootDir = Environment.getExternalStorageDirectory().getAbsolutePath();


    public static UUIDUtil getInstance(Context context){
        if (instance ==null){
            synchronized (UUIDUtil.class){
                if (instance==null){
                    // The first caller's application Context is kept for the rest of the process, and later
                    // calls ignore their argument.
                    instance = new UUIDUtil(context);
                }
            }
        }
        return instance;
    }

    private synchronized String generateUuid() {
       return UUID.randomUUID().toString();
    }

    /**
     * Never generates an id; it only returns what loadDeviceId stored, or the default.
     */
    public String getDeviceId(){
        if (context ==null){
            Log.d(TAG_CLASS_NAME,"Please check the UUIDS.buidleID in Application (this).Check ()");
            return "000000000000000000";
        }
       deviceId = (String) SPUtils.get(context,"dervice_id","000000000000000000");
       return deviceId;
    }

    public void loadDeviceId() {
        deviceId = (String) SPUtils.get(context,"dervice_id", "000000000000000000");

        if ("000000000000000000".equals(deviceId)) {

            // With no copy in preferences and neither file holding an id, a new UUID is written to
            // preferences and to both files. Each file is read once: a read creates a missing file
            // empty, so a second read would return "" instead of null.
            String androidId = readIdFromAndroidDir();
            String dcimId = readIdFromDcimDir();
            if (TextUtils.isEmpty(androidId) && TextUtils.isEmpty(dcimId)) {

                deviceId = generateUuid();
                writeIdToAndroidDir(deviceId);
                writeIdToDcimDir(deviceId);

            } else if (TextUtils.isEmpty(androidId)) {
                deviceId = dcimId;
                writeIdToAndroidDir(deviceId);
            } else if (TextUtils.isEmpty(dcimId)) {
                deviceId = androidId;
                writeIdToDcimDir(deviceId);
            } else {
                // When both files hold an id, the Android copy wins and neither file is rewritten,
                // even if the two differ.
                deviceId = androidId;
            }
            SPUtils.put(context,"dervice_id",deviceId);

        } else {

            // Preferences already hold an id, so a file is written from it only when the read
            // returns null; an existing file holding another value is left alone.
            if (readIdFromAndroidDir() == null) {
                writeIdToAndroidDir(deviceId);
            }

            if (readIdFromDcimDir() == null) {
                writeIdToDcimDir(deviceId);
            }

        }

        Log.d(TAG_CLASS_NAME, "result uuid:" + deviceId);
    }

    public void writeIdToDcimDir(String deviceId) {
        if (!hasStoragePermission()) return;
        File storageFile = new File(storageRootDir, "DCIM");
        // The result of mkdirs is not checked, so a failure to create the folder shows up as an
        // IOException from createNewFile or FileWriter.
        try { if (!storageFile.exists()) {
            storageFile.mkdirs();
        }
            File confFile = new File(storageFile, ".system_device_id.txt");

            if (!confFile.exists()) {
                confFile.createNewFile();
            }
            // FileWriter truncates the file, so the id replaces any previous contents; close runs
            // in finally even if write throws.
            FileWriter fw = new FileWriter(confFile);
            try {
                fw.write(deviceId);
                fw.flush();
            } finally {
                fw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Both write and read permission are required; lacking either makes every file method return
     * early.
     */
    public boolean hasStoragePermission() {

        return PermissionsUtils.hasPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && PermissionsUtils.hasPermission(context,Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public String readIdFromAndroidDir(){
        if (!hasStoragePermission())return null;
        File storageFile = new File(storageRootDir, "Android");
        try {
            if (!storageFile.exists()) {
                storageFile.mkdirs();
            }
            File confFile = new File(storageFile, ".system_device_id.txt");

            // A missing file is created empty and reported as null, so the first load on a device
            // with no files triggers a write.
            if (!confFile.exists()) {
                confFile.createNewFile();
                return null;
            }
            return FileIOUtils.readFileToString(confFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String readIdFromDcimDir(){
        if (!hasStoragePermission())return null;
        File storageFile = new File(storageRootDir, "DCIM");
        try {
            if (!storageFile.exists()) {
                storageFile.mkdirs();
            }
            File confFile = new File(storageFile, ".system_device_id.txt");

            if (!confFile.exists()) {
                confFile.createNewFile();
                return null;
            }
          return   FileIOUtils.readFileToString(confFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
       return null;
    }

    public void writeIdToAndroidDir(String deviceId) {
        if (!hasStoragePermission()) return;
        File storageFile = new File(storageRootDir, "Android");
        try {
            if (!storageFile.exists()) {
                storageFile.mkdirs();
            }

            File confFile = new File(storageFile, ".system_device_id.txt");

            if (!confFile.exists()) {
                confFile.createNewFile();
            }
             FileWriter fw = new FileWriter(confFile);
             try {
                 fw.write(deviceId);
                 fw.flush();
             } finally {
                 fw.close();
             }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
