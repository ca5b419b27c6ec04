package com.free.camera.translator.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.free.camera.translator.MyApplication;
import com.free.camera.translator.R;
import com.free.camera.translator.controller.utils.Utils;
import com.free.camera.translator.view.fragment.main.SimpleTransFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the text in the image file given as "path", or else in a photo from the camera app, through
 * the recognition service that the remote config names, and shows it translated.
 */
public class CameraActivity extends AppCompatActivity {

    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            recognize(path);
        } else {
            photo = new File(getCacheDir(), "photo.jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".files", photo));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            recognize(photo.getPath());
        } else {
            finish();
        }
    }

    private void recognize(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = "";
                try {
                    text = Utils.request(MyApplication.mFirebaseRemoteConfig.getString("OCR_URL"),
                            Utils.readAll(new FileInputStream(path))).trim();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String found = text;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showText(found);
                    }
                });
            }
        }).start();
    }

    private void showText(String text) {
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.no_text, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, SimpleTransFragment.getInstance(text)).commit();
        }
    }
}
