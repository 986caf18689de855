/*
 * Gates entry to MainActivity on the READ_PHONE_STATE permission. On API 23 and later without that
 * permission, it shows a non-cancelable dialog whose button requests the permission under request
 * code 100. onRequestPermissionsResult then opens MainActivity on a grant, or shows a dialog that
 * closes this screen on a denial. When the permission is already granted, or on older platforms
 * where it is granted at install, it opens MainActivity at once and finishes, so Back does not
 * return here.
 */
package com.lanvavio.android.design591.model;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.lanvavio.android.design591.MainActivity;

public class StartMain extends AppCompatActivity {
    /**
     * The activity itself, used as the context for permission checks, requests and intents,
     * including inside the dialog listeners.
     */
    private Activity context = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int permissionState = ContextCompat.checkSelfPermission(context ,Manifest.permission.READ_PHONE_STATE);
            if( permissionState != PackageManager.PERMISSION_GRANTED){
                AlertDialog.Builder build = new AlertDialog.Builder(StartMain.this);
                build.setTitle("提示");
                build.setCancelable(false);
                build.setMessage("允許使用電話權限，可以更快速競標和與廠商聯繫");
                build.setNegativeButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Code 100 must match the case in onRequestPermissionsResult, or the
                        // result falls through the switch and nothing happens.
                        ActivityCompat.requestPermissions(context,new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
                    }
                });
                build.show();
            }
            else{
                Intent intent = new Intent();
                intent.setClass(context,MainActivity.class);
                startActivity(intent);
                // finish drops this screen from the back stack after handing off.
                finish();
            }
        }else{
            Intent intent = new Intent();
            intent.setClass(context,MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the request made from the first dialog is handled; other codes do nothing.
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("test log = 同意" +grantResults.length + " " + grantResults[0]);
                    Intent intent = new Intent();
                    intent.setClass(context,MainActivity.class);
                    startActivity(intent);

                } else {
                    // Index 0 is read only when the array is non-empty, so a cancelled request
                    // prints an empty code instead of throwing.
                    System.out.println("test log = 拒绝" +grantResults.length + " " + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : ""));
                    AlertDialog.Builder build = new AlertDialog.Builder(StartMain.this);
                    // Non-cancelable, so its button, which finishes the activity, is the only way
                    // out.
                    build.setCancelable(false);
                    build.setTitle("提示");
                    build.setMessage("您拒絕程序獲取您手機相關權限，將無法正常使用程序，您可以重新開啟程序同意授权并繼續使用程序");
                    build.setNegativeButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    build.show();
                }
                return;
            }
        }
    }
}
