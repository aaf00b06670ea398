package com.zennorix.views;

import static com.zennorix.operations.NullEmptyOpKt.ifNullLog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zennorix.R;
import com.zennorix.operations.ImageOp;

/**
 * Shows an ImageView's picture full screen. It animates from the source view's position and size
 * into the dialog, and back on dismiss.
 */
public class FullScreenPhotoDialog extends Dialog {

    /**
     * Milliseconds, used for each stage. Closing takes twice this (444 ms): the image moves back,
     * then the layout fades.
     */
    private static final int ANIMATION_DURATION = 222;

    ImageView mImageView;
    RelativeLayout mLayout;
    float mYScale = 0;
    float mXScale = 0;
    float mXTranslate;
    float mYTranslate;
    float mFinalScale = 0;
    boolean mIsValuesCalculated = false;
    boolean mIsLandscapeMode = false;

    boolean mIsError;

    /**
     * A transparent window lets the screen behind show through while the image flies in and out.
     */
    public FullScreenPhotoDialog(Context context, ImageView imageView) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Window window = getWindow();
        if(!ifNullLog(window))
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // On error, show() does nothing and dismiss() closes at once without animating.
        if(ifNullLog(context, imageView)) {
            mIsError = true;
            return;
        }
        init(context, imageView);
    }

    @Override
    public void show() {
        if(!mIsError){
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Otherwise the real dismiss is deferred until the closing animation ends, so this returns
        // while the dialog is still visible.
        if(mIsError){
            super.dismiss();
        }else {
            animateEnding();
        }
    }

    /**
     * Checks the bitmap before setContentView, so a failed conversion never leaves a half-built
     * dialog.
     */
    void init(Context context, ImageView fullScreenImage) {
        Bitmap bitmap = ImageOp.toBitmap(fullScreenImage);
        if(ifNullLog(bitmap)){
            mIsError = true;
            return;
        }
        setContentView(R.layout.full_screen_imageview);

        //region rotating bitmap if width > height i.e. landscape
        if(bitmap.getWidth() > bitmap.getHeight()){
            // Landscape pictures are turned upright to fill a portrait screen. mIsLandscapeMode
            // makes the animations counter-rotate by -90 so the image starts and ends in the
            // source's orientation.
            bitmap = getRotatedBitmap(bitmap, 90f);
            mIsLandscapeMode = true;
        }
        //endregion

        mLayout = findViewById(R.id.fspd_layout);

        mImageView = findViewById(R.id.fspd_image_view);
        mImageView.setImageBitmap(bitmap);

        // when close button is clicked close the dialog
        findViewById(R.id.fspd_button_close).setOnClickListener(v -> dismiss());

        // views only give correct dimensions after layout,
        // so wait for the global layout before starting the launch animation
        mImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the launch animation runs only once, even though layouts
                // repeat.
                mImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateLaunching(context, fullScreenImage);
            }
        });
    }

    Bitmap getRotatedBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Returns a new bitmap. Filtering smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * call this after on global layout
     */
    void calculateValues(ImageView imageView) {

        //region returns if values are already calculated
        if (mIsValuesCalculated)
            return;
        //endregion

        //region get imageView dimensions
        int fromImageHeight = imageView.getHeight();
        // Needs both views laid out. Before layout the sizes are 0.
        int fromImageWidth = imageView.getWidth();
        //endregion

        //region get fspd imageView dimensions
        int toImageHeight = mImageView.getHeight();
        int toImageWidth = mImageView.getWidth();
        //endregion

        //region get positions on screen of both of the image views
        int[] location = new int[2];
        int[] fspdLocation = new int[2];

        imageView.getLocationOnScreen(location);
        mImageView.getLocationOnScreen(fspdLocation);
        //endregion

        //region calculate centres of two image views, then x and y deltas
        int toImageCenterX = fspdLocation[0] + toImageWidth / 2;
        // The translate is source center minus dialog center. With the source centered at
        // (200,300) and the dialog image at (540,960), it is (-340,-660).
        int fromImageCenterX = location[0] + fromImageWidth / 2;

        int toImageCenterY = fspdLocation[1] + toImageHeight / 2;
        int fromImageCenterY = location[1] + fromImageHeight / 2;

        mXTranslate = fromImageCenterX - toImageCenterX;
        mYTranslate = fromImageCenterY - toImageCenterY;
        //endregion

        //region calculate scale of x and y
        if (fromImageHeight != 0)
            mYScale = fromImageHeight / (float) toImageHeight;
        // A zero source size leaves that scale at 0.
        if (fromImageWidth != 0)
            mXScale = fromImageWidth / (float) toImageWidth;

        // The larger ratio wins. A 200x100 source in a 1080x1920 view gives x 0.185 and y 0.052,
        // so 0.185.
        mFinalScale = mYScale > mXScale ? mYScale : mXScale;
        //endregion

        //region update calculated boolean
        mIsValuesCalculated = true;
        //endregion
    }


    /**
     * call this after on global layout
     */
    void animateLaunching(Context context, ImageView fullScreenImage) {

        // Computed once and cached, so animateEnding returns to the same spot.
        calculateValues(fullScreenImage);

        //region listener to launch color transition once translate and scale anitmation are complete
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ColorDrawable[] colorDrawables =
                        {
                                new ColorDrawable(Color.TRANSPARENT),
                                new ColorDrawable(ContextCompat.getColor(context, R.color.black_transparent_c))
                        };
                // The dim background fades in only after the image has arrived.
                TransitionDrawable drawable = new TransitionDrawable(colorDrawables);

                mLayout.setBackground(drawable);
                drawable.startTransition(ANIMATION_DURATION);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        //endregion

        //region translate and scale animations
        TranslateAnimation translateAnimation = new TranslateAnimation(mXTranslate, 0, mYTranslate, 0);
        // Pivoting at the view's center keeps the center fixed while scaling, so the translate
        // alone places the image over the source.
        ScaleAnimation scaleAnimation = new ScaleAnimation(mFinalScale, 1, mFinalScale, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); // 1 means no change

        // false lets each child keep its own interpolator.
        AnimationSet set = new AnimationSet(false);
        if(mIsLandscapeMode)
            set.addAnimation(new RotateAnimation(-90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);
        // Keeps the final transform after the set ends instead of snapping back.
        set.setFillAfter(true);
        set.setDuration(ANIMATION_DURATION);
        set.setAnimationListener(animationListener);
        //endregion

        //region start animation
        mImageView.startAnimation(set);
        //endregion
    }

    void animateEnding() {

        //region translate and scale animations

        AnimationSet set = new AnimationSet(false);
        if(mIsLandscapeMode)
            set.addAnimation(new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        // Mirror of the launch: from the dialog position back to the source offset and scale.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, mXTranslate, 0, mYTranslate);
        set.addAnimation(new ScaleAnimation(1, mFinalScale, 1, mFinalScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)); // 1 means no change
        set.addAnimation(translateAnimation);
        set.setDuration(ANIMATION_DURATION);
        set.setFillAfter(true);
        //endregion

        //region start animation
        mImageView.startAnimation(set);
        //endregion


        //region listener to hide dialog once transition is complete
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // super.dismiss is used because this class's dismiss would start the closing
                // animation again.
                FullScreenPhotoDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        //endregion

        //region layout fade animation overlay
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        // Starts after the image's return motion (offset of one duration). The dialog closes when
        // this fade ends, not when the image set ends.
        alphaAnimation.setDuration(ANIMATION_DURATION);
        alphaAnimation.setAnimationListener(animationListener);
        alphaAnimation.setFillAfter(true);
        //endregion

        alphaAnimation.setStartOffset(ANIMATION_DURATION);

        //region start alpha animation
        mLayout.startAnimation(alphaAnimation);

        //endregion

    }

}
