package com.weldenex.alnenix.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.weldenex.alnenix.R;

/**
 * Shows a profile picture full screen: the Bitmap passed as the Parcelable extra "imagebitmap".
 */
public class DisplayProfileImageActivity extends AlnenixActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_profile_image);
        Bitmap image = getIntent().getParcelableExtra("imagebitmap");
        ImageView imageView = findViewById(R.id.profile_image_full_iv);
        imageView.setImageBitmap(image);
    }
}
