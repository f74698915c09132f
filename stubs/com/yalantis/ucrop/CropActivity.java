// Stand-in for the image crop library's crop screen (uCrop's activity): shows the source image
// cropped centrally to the asked aspect ratio; "确定" writes it as JPEG to the destination and
// returns RESULT_OK with the destination in ImageCropper.EXTRA_OUTPUT, "取消" returns
// RESULT_CANCELED. Views are built in code: the buttons have the ids android.R.id.button1 (确定)
// and android.R.id.button2 (取消).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends Activity implements View.OnClickListener {

    private Bitmap cropped;
    private Uri output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        output = intent.getParcelableExtra(ImageCropper.EXTRA_OUTPUT);
        Uri input = intent.getParcelableExtra(ImageCropper.EXTRA_INPUT);
        Bitmap source;
        try (InputStream in = getContentResolver().openInputStream(input)) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        // The largest centred part of the source with the ratio x : y.
        float x = intent.getFloatExtra(ImageCropper.EXTRA_RATIO_X, 1F);
        float y = intent.getFloatExtra(ImageCropper.EXTRA_RATIO_Y, 1F);
        int w = source.getWidth(), h = source.getHeight();
        int cw = Math.min(w, Math.round(h * x / y)), ch = Math.min(h, Math.round(w * y / x));
        cropped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);

        getWindow().setStatusBarColor(intent.getIntExtra(ImageCropper.EXTRA_STATUS_BAR_COLOR, Color.BLACK));
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(intent.getIntExtra(ImageCropper.EXTRA_TOOLBAR_COLOR, Color.DKGRAY));
        int textColor = intent.getIntExtra(ImageCropper.EXTRA_WIDGET_COLOR, Color.WHITE);
        addButton(bar, android.R.id.button2, "取消", textColor);
        addButton(bar, android.R.id.button1, "确定", textColor);
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(cropped);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F));
        setContentView(root);
    }

    private void addButton(LinearLayout bar, int id, String text, int textColor) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setTextColor(textColor);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(this);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1F));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.button1) {
            try (OutputStream out = new FileOutputStream(output.getPath())) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().putExtra(ImageCropper.EXTRA_OUTPUT, output));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else setResult(RESULT_CANCELED);
        finish();
    }
}
