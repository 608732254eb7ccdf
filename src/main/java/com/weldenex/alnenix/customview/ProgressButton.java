/*
 * A LinearLayout that inflates custom_view_progress_button and switches between a text label and
 * an image. isProcessing hides the text and starts the rotate animation on the image; that
 * animation is loaded once in the constructor. setText reverses this and shows the new text.
 */
package com.weldenex.alnenix.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldenex.alnenix.R;

/**
 * This Class is used to show Button template with Progress
 */
public class ProgressButton extends LinearLayout{
  Context mContext;
  TextView textview;
  ImageView imageview;
  Animation animation;

  public ProgressButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.custom_view_progress_button, this);
    textview =   (TextView)findViewById(R.id.tv_textview);
    imageview =    (ImageView)findViewById(R.id.iv_imageview);
    animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
  }


  public void setTextColor(int color) {
    textview.setTextColor(color);
  }

  public void setText(String input) {
    // Clearing the animation first stops the rotation started by isProcessing before the image is
    // hidden.
    imageview.clearAnimation();
    imageview.setVisibility(View.GONE);
    textview.setVisibility(View.VISIBLE);
    textview.setText(input);
  }

  public void isProcessing() {
    textview.setVisibility(View.GONE);
    imageview.setVisibility(View.VISIBLE);
    imageview.startAnimation(animation);
  }
}
