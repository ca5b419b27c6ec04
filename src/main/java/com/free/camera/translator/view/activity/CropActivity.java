package com.free.camera.translator.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.free.camera.translator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the "key_crop" image in a frame, at first round the whole image; a drag moves the frame's
 * corner nearest to where it starts. Done saves the framed part as a PNG, its path as "key_crop".
 */
public class CropActivity extends AppCompatActivity {

    private static final int DONE = 1;

    private Bitmap image;
    private final RectF frame = new RectF();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        image = BitmapFactory.decodeFile(getIntent().getStringExtra("key_crop"));
        frame.set(0, 0, image.getWidth(), image.getHeight());
        setContentView(new FrameView(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, DONE, 0, R.string.done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != DONE) return super.onOptionsItemSelected(item);
        Rect part = new Rect();
        frame.round(part);
        if (part.isEmpty()) return true;
        try {
            File out = new File(getCacheDir(), "crop.png");
            FileOutputStream stream = new FileOutputStream(out);
            Bitmap.createBitmap(image, part.left, part.top, part.width(), part.height())
                    .compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            setResult(RESULT_OK, new Intent().putExtra("key_crop", out.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
        return true;
    }

    private class FrameView extends View {

        private final Paint paint = new Paint();
        private boolean right, bottom;

        FrameView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.RED);
        }

        private float scale() {
            return Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = scale();
            canvas.scale(scale, scale);
            canvas.drawBitmap(image, 0, 0, null);
            paint.setStrokeWidth(4 / scale);
            canvas.drawRect(frame, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = Math.max(0, Math.min(image.getWidth(), event.getX() / scale()));
            float y = Math.max(0, Math.min(image.getHeight(), event.getY() / scale()));
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                right = x > frame.centerX();
                bottom = y > frame.centerY();
            }
            if (right) frame.right = x; else frame.left = x;
            if (bottom) frame.bottom = y; else frame.top = y;
            frame.sort();
            invalidate();
            return true;
        }
    }
}
