/*
 * Crops a picture given by file path to a fixed rectangle as wide as the screen and screen width
 * divided by 2.4 high, and returns the result. Glide loads the picture into a GlideCropImageView;
 * tapping crop asks the view to save the framed area into the cache folder, and a finished save
 * arrives through OnBitmapSaveCompleteListener. On success the saved File becomes the "cropImg"
 * result and the screen closes.
 */
package com.quanonor.bsuw.V3home.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.quanonor.bsuw.R;
import com.quanonor.bsuw.V3util.ScreenSizeUtils;
import com.quanonor.bsuw.V3util.view.CropImageView;
import com.quanonor.bsuw.V3util.view.GlideCropImageView;

import java.io.File;

public class CropImageActivity extends AppCompatActivity implements CropImageView.OnBitmapSaveCompleteListener {
    private GlideCropImageView gciv;
    private TextView crop;
    private int saveWidth;
    private int saveHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_crop_image);

        gciv = (GlideCropImageView) findViewById(R.id.gciv);
        crop = (TextView) findViewById(R.id.crop);

        gciv.setOnBitmapSaveCompleteListener(this);
        saveWidth = ScreenSizeUtils.getInstance(this).getScreenWidth();
        // Example: a 1080-pixel-wide screen gives a 1080 by 450 focus box and output size, the int
        // cast dropping any fraction.
        saveHeight = (int)(ScreenSizeUtils.getInstance(this).getScreenWidth()/2.4);

        gciv.setFocusStyle(CropImageView.Style.RECTANGLE);
        gciv.setFocusWidth(saveWidth);
        gciv.setFocusHeight(saveHeight);

        // Without "imgPath" nothing is loaded and only a toast is shown; the screen stays open.
        String imgPath = getIntent().getStringExtra("imgPath");
        if (imgPath != null) {
            Glide.with(this).asDrawable().load(Uri.fromFile(new File(imgPath))).into(gciv);
        } else {
            Toast.makeText(this, "图片路径错误", Toast.LENGTH_SHORT).show();
        }

        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File outFile = new File(getCacheDir() + "/cropTemp/");
                // Only a false return is handled here, with a toast while the screen stays open;
                // success is handled in onBitmapSaveSuccess.
                boolean result = gciv.saveBitmapToFile(outFile, saveWidth, saveHeight, false);
                if (!result) {
                    Toast.makeText(CropImageActivity.this, "裁剪失败，换一张试试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBitmapSaveSuccess(File file) {
        Intent intent = new Intent();
        // File is Serializable, so it is stored as a Serializable extra under "cropImg".
        intent.putExtra("cropImg",file);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * A failed save is ignored: no message, and the screen stays open.
     */
    @Override
    public void onBitmapSaveError(File file) {
    }

    /**
     * Closes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void onBack(View view){
        finish();
    }
}
