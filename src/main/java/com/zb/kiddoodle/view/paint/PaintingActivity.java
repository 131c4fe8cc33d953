/*
 * Provides a drawing screen where the user paints on a sketch pad with a chosen stamp or stroke
 * brush or an eraser, then can undo, redo, clear, start over or share the picture. Each click
 * handler from the layout updates the toolbar, rebuilds the current brush through createBrush and
 * gives it to the pad. The pad's listener dims or restores toolbar buttons after each applied or
 * undone action, and installs a fresh brush after each applied stroke. A drawing is written at
 * most once while it stays unchanged: savedFile holds the saved JPEG, and the listener resets it
 * on every change. Sharing also arms an interstitial ad for the next resume, but a pending rate
 * dialog takes that resume instead.
 */
package com.zb.kiddoodle.view.paint;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zb.kiddoodle.R;
import com.zb.kiddoodle.base.ActivityCallbacks;
import com.zb.kiddoodle.base.BaseActivity;
import com.zb.kiddoodle.base.GlobalConfig;
import com.zb.kiddoodle.view.common.ShareActivity;
import com.zb.sketch.brush.ClearLayer;
import com.zb.sketch.brush.EraserStroke;
import com.zb.sketch.brush.FilledStroke;
import com.zb.sketch.brush.MaskedLayerBrush;
import com.zb.sketch.brush.OutlinedPathBrush;
import com.zb.sketch.brush.PathBrush;
import com.zb.sketch.brush.PathStroke;
import com.zb.sketch.brush.ScaledBitmapLayer;
import com.zb.sketch.brush2.ColorCircleDrawable;
import com.zb.sketch.brush2.CompositeDrawable;
import com.zb.sketch.brush2.DashDrawable;
import com.zb.sketch.brush2.StampDrawable;
import com.zb.sketch.pad.CanvasAction;
import com.zb.sketch.pad.SketchPad;
import com.zb.sketch.pad.StrokeAction;
import com.zb.sketch.utils.ColorCycler;
import com.zb.sketch.utils.ImageSaver;
import com.zb.sketch.utils.Interpolator;
import com.zb.sketch.utils.SketchpadView;

import java.io.File;
import java.io.IOException;

public class PaintingActivity extends BaseActivity {

    /**
     * Owned by the sketch view and fetched from it in onCreate; holds the action history that the
     * undo, redo, clear and count checks below work on.
     */
    private SketchPad sketchPad;

    /**
     * Renders the pad; redrawFull is called after undo, redo, clear and new sketch because these
     * change more than the latest stroke.
     */
    private SketchpadView sketchView;

    /**
     * When true, createBrush returns an eraser whatever brush type is selected; clickEraser sets
     * it, and clickPen, clickClear and clickNewSketch clear it.
     */
    private boolean eraserMode = false;

    /**
     * Each non-eraser call to createBrush takes one color from here, so switching brush type also
     * moves on to the next color.
     */
    private ColorCycler colorCycler = new ColorCycler();

    /**
     * Id of the highlighted brush icon view, or 0 before the first selection; it picks the case in
     * createBrush and tells clickBrushType which highlight to remove.
     */
    @IdRes
    private int brushTypeId = 0;

    /**
     * Pixels per density-independent unit, used to scale every brush size and spacing.
     */
    private float density = 1;

    /**
     * File the current drawing was last saved to, or null when the drawing has changed since or
     * was never saved.
     */
    private File savedFile = null;

    /**
     * Assigned only from the interstitial's onAdLoaded, so a non-null value means an ad is ready
     * to show.
     */
    private InterstitialAd interstitialAd;

    /**
     * Set once the share screen is launched; onResume shows the interstitial at most once for it
     * and then clears the flag.
     */
    private boolean imageShared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatusBar();
        setContentView(R.layout.activity_painting);
        sketchView = (SketchpadView) findViewById(R.id.sketch_view);
        sketchPad = sketchView.getPad();
        // densityDpi over 160 gives the scale factor, e.g. a 480 dpi screen gives 3, so the
        // 32-unit eraser becomes 96 pixels wide.
        density = getResources().getDisplayMetrics().densityDpi / 160f;
        sketchPad.setListener(new SketchPad.SketchPadListener() {
            // Alpha 0.5 marks a button as unavailable and 1 as available; the redo button is only
            // dimmed here and is restored in clickSketchGoBack.
            private void updateButtons(int actionCount, int redoCount) {
                // Any applied or undone action changes the picture, so the next saveImage must
                // write a new file instead of reusing the old one.
                savedFile = null;
                if (sketchPad.getUndoneCount() <= 0) {
                    findViewById(R.id.sketch_redo_bt).setAlpha(0.5f);
                }
                // Eraser and clear have nothing to act on when the pad has no action on top or the
                // top action is itself a clear.
                CanvasAction peek = sketchPad.peekAction(true);
                if (peek == null || peek instanceof ClearLayer) {
                    findViewById(R.id.eraser_bt).setAlpha(0.5f);
                    findViewById(R.id.sketch_clear_bt).setAlpha(0.5f);
                } else {
                    findViewById(R.id.eraser_bt).setAlpha(1f);
                    findViewById(R.id.sketch_clear_bt).setAlpha(1f);
                }
                // Subtracting redoCount gives the actions still in effect, e.g. 5 and 2 give 3;
                // only 0 and 1 change the new and back buttons, and any other count leaves them as
                // they were.
                int realActionCount = actionCount - redoCount;
                if (realActionCount == 0) {
                    findViewById(R.id.new_bt).setAlpha(0.5f);
                    findViewById(R.id.sketch_back_bt).setAlpha(0.5f);
                } else if (realActionCount == 1) {
                    findViewById(R.id.new_bt).setAlpha(1f);
                    findViewById(R.id.sketch_back_bt).setAlpha(1f);
                }
            }

            @Override
            public void onApplied(int actionCount, int redoCount) {
                // A finished stroke has been consumed by the pad, so a new brush instance is built
                // for the next one.
                updateButtons(actionCount, redoCount);
                // createBrush draws colorCycler.next() on every call, so each applied stroke
                // advances the cycler before the next stroke starts.
                sketchPad.setCurrentAction(createBrush());
            }

            @Override
            public void onUndone(int actionCount, int redoCount) {
                // Undo only refreshes the buttons; the current brush stays installed.
                updateButtons(actionCount, redoCount);
            }
        });
        // An optional image path from the launching intent is added to the pad as a scaled bitmap
        // layer before any brush is set.
        String path = getIntent().getStringExtra("OPEN_WITH_BITMAP_PATH");
        if(path!=null){
            sketchPad.addAction(new ScaledBitmapLayer(path));
        }
        // Starts with the first brush type; brushTypeId is still 0, so no earlier highlight needs
        // removing.
        clickBrushType(findViewById(R.id.brush_type_1));
        initAds();
        // Request code 194 has no case in onRequestPermissionsResult, so a grant here only makes
        // later shares possible; the share flow asks again with 156.
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 194);
        }
    }

    /**
     * Builds a new stroke action on each call: an eraser in eraser mode, otherwise a brush chosen
     * by brushTypeId, with sizes in density units times density; an id matching no case leaves the
     * result null. Bitmaps are decoded from resources again on every call.
     */
    private StrokeAction createBrush() {
        StrokeAction brush = null;
        if (eraserMode) {
            // The eraser path does not take a color, so erasing leaves the color sequence where it
            // was.
            brush = new EraserStroke(32 * density);
        } else {
            // The color is taken before the switch, so brush types 3 and 5, which do not use it,
            // still advance the cycler.
            int color = colorCycler.next();

            switch (brushTypeId) {
                case R.id.brush_type_1: {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.light_pen);
                    StampDrawable drawable = new StampDrawable(bitmap, color, false).setSize(48 * density);
                    // At density 2 the pen stamp is 96 pixels across, the outline 8 pixels and
                    // stamps are placed every 6 pixels.
                    brush = new OutlinedPathBrush(4 * density).setPrimaryStamp(drawable).setSpacing(density * 3);
                    break;
                }
                case R.id.brush_type_2: {
                    brush = new PathStroke(color, 5 * density, density, color);
                    break;
                }
                case R.id.brush_type_3: {
                    Bitmap circle = BitmapFactory.decodeResource(getResources(), R.drawable.change_color_circle);
                    DashDrawable drawable = new ColorCircleDrawable(circle).setSize(8 * density);
                    brush = new PathBrush().setSpacing(density / 3).setPrimaryStamp(drawable);
                    break;
                }
                case R.id.brush_type_4: {
                    // The width arguments here are fixed and not multiplied by density, unlike the
                    // other brushes.
                    brush = new FilledStroke(color, 1.0f, 0.0f, 0);
                    break;
                }
                case R.id.brush_type_5: {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rainbow);
                    DashDrawable drawable = new StampDrawable(bitmap).setSize(16 * density).setFollowDirection(true);
                    brush = new PathBrush().setPrimaryStamp(drawable).setSpacing(4 * density);
                    break;
                }
                case R.id.brush_type_6: {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fibre);
                    DashDrawable drawable = new StampDrawable(bitmap, color,false).setSize(16 * density).setFollowDirection(true);
                    brush = new PathBrush().setPrimaryStamp(drawable).setSpacing(4 * density);
                    break;
                }
                case R.id.brush_type_7: {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brush01);
                    DashDrawable drawable = new StampDrawable(bitmap, color,false).setSize(24 * density).setRandomRotation(true).setFollowDirection(false);
                    brush = new PathBrush().setPrimaryStamp(drawable).setSpacing(5 * density);
                    break;
                }
                case R.id.brush_type_8: {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mark_pen2);
                    // Masking with 0xbbffffff keeps the color's RGB and caps its alpha at 0xbb,
                    // e.g. opaque 0xffff0000 becomes 0xbbff0000.
                    brush = new MaskedLayerBrush(bitmap,12*density).setColor(0xbbffffff&color);
                    break;
                }
                case R.id.brush_type_9: {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mark_pen1);
                    // The pressure curve maps the input t to a stamp factor that falls as t grows.
                    DashDrawable drawable = new StampDrawable(bitmap, color,false).setSize(24 * density).setPressureCurve(new Interpolator() {
                        @Override
                        public float getValueAt(float t) {
                            // Sigmoid curve over the density-scaled input, clamped to [0, 1]
                            float v = (float) (-0.5/(Math.pow(Math.E,-((t/density-500)/1300))+1)+0.5);
                            // Tracing t/density = 500: the exponent is 0, so v = -0.5/2 + 0.5 =
                            // 0.25, then 0.25*4 - 0.2 = 0.8; v reaches the lower clamp of 0 past
                            // t/density of about 3356, and the clamps keep it within [0, 1].
                            v = v*4-0.2f;
                            if (v > 1) {
                                v = 1;
                            }
                            if (v < 0) {
                                v = 0;
                            }
                            return v;
                        }

                        // The current value is fixed at 1.
                        @Override
                        public float getCurrent() {
                            return 1;
                        }
                    });
                    // Half-unit spacing lays stamps densely so the marker reads as a solid line.
                    brush = new PathBrush().setSpacing(density/2).setPrimaryStamp(drawable);
                    break;
                }
                case R.id.brush_type_10: {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paint);
                    // The colored paint stamp is the primary stamp, with random rotation so
                    // repeated dabs do not look identical.
                    DashDrawable drawable = new StampDrawable(bitmap,color,true).setSize(22*density).setRandomRotation(true);
                    Bitmap maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paint_mask);
                    // The secondary stamp is a white mask, smaller than the paint stamp at 16
                    // units, with 20 percent scale jitter and random rotation.
                    DashDrawable mask = new StampDrawable(maskBitmap,0xffffffff,false).setSize(16*density).setScaleJitter(0.2f).setRandomRotation(true);
                    brush = new PathBrush().setPrimaryStamp(drawable).setSpacing(density *2).setSecondaryStamp(mask);
                    break;
                }
                case R.id.brush_type_11:{
                    Bitmap circle = BitmapFactory.decodeResource(getResources(), R.drawable.star_glow);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star);
                    // Cases 11 to 17 share one pattern: a glow tinted with the cycled color under
                    // a white icon of the same size, combined with scale jitter.
                    StampDrawable glow = new StampDrawable(circle,color,false).setSize(36*density);
                    StampDrawable star = new StampDrawable(bitmap,0xffffffff,false).setSize(36*density);
                    DashDrawable drawable = new CompositeDrawable(glow,star).setScaleJitter(0.3f);
                    // Spacing is twice the stamp size (36 to 72 here, 48 to 96 below), so the
                    // icons are placed well apart instead of forming a line.
                    brush = new PathBrush().setSpacing(density *72).setPrimaryStamp(drawable);
                    break;
                }
                case R.id.brush_type_12:{
                    Bitmap circle = BitmapFactory.decodeResource(getResources(), R.drawable.halo_glow);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.halo);
                    StampDrawable glow = new StampDrawable(circle,color,false).setSize(36*density);
                    StampDrawable star = new StampDrawable(bitmap,0xffffffff,false).setSize(36*density);
                    DashDrawable drawable = new CompositeDrawable(glow,star).setScaleJitter(0.3f);
                    brush = new PathBrush().setSpacing(density *72).setPrimaryStamp(drawable);
                    break;
                }
                case R.id.brush_type_13:{
                    Bitmap circle = BitmapFactory.decodeResource(getResources(), R.drawable.moon_glow);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.moon);
                    StampDrawable glow = new StampDrawable(circle,color,false).setSize(48*density);
                    StampDrawable star = new StampDrawable(bitmap,0xffffffff,false).setSize(48*density);
                    DashDrawable drawable = new CompositeDrawable(glow,star).setScaleJitter(0.3f);
                    brush = new PathBrush().setSpacing(density *96).setPrimaryStamp(drawable);
                    break;
                }
                case R.id.brush_type_14:{
                    Bitmap circle = BitmapFactory.decodeResource(getResources(), R.drawable.cloud_glow);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cloud);
                    StampDrawable glow = new StampDrawable(circle,color,false).setSize(48*density);
                    StampDrawable star = new StampDrawable(bitmap,0xffffffff,false).setSize(48*density);
                    DashDrawable drawable = new CompositeDrawable(glow,star).setScaleJitter(0.3f);
                    brush = new PathBrush().setSpacing(density *96).setPrimaryStamp(drawable);
                    break;
                }
                case R.id.brush_type_15:{
                    Bitmap circle = BitmapFactory.decodeResource(getResources(), R.drawable.flower_glow);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flower);
                    StampDrawable glow = new StampDrawable(circle,color,false).setSize(48*density);
                    StampDrawable star = new StampDrawable(bitmap,0xffffffff,false).setSize(48*density);
                    DashDrawable drawable = new CompositeDrawable(glow,star).setScaleJitter(0.3f);
                    brush = new PathBrush().setSpacing(density *96).setPrimaryStamp(drawable);
                    break;
                }
                case R.id.brush_type_16:{
                    Bitmap circle = BitmapFactory.decodeResource(getResources(), R.drawable.butterfly_glow);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.butterfly);
                    StampDrawable glow = new StampDrawable(circle,color,false).setSize(48*density);
                    StampDrawable star = new StampDrawable(bitmap,0xffffffff,false).setSize(48*density);
                    // Only this variant adds random rotation to the combined stamp.
                    DashDrawable drawable = new CompositeDrawable(glow,star).setScaleJitter(0.3f).setRandomRotation(true);
                    brush = new PathBrush().setSpacing(density *96).setPrimaryStamp(drawable);
                    break;
                }
                case R.id.brush_type_17:{
                    Bitmap circle = BitmapFactory.decodeResource(getResources(), R.drawable.bow_glow);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bow);
                    StampDrawable glow = new StampDrawable(circle,color,false).setSize(48*density);
                    StampDrawable star = new StampDrawable(bitmap,0xffffffff,false).setSize(48*density);
                    DashDrawable drawable = new CompositeDrawable(glow,star).setScaleJitter(0.3f);
                    brush = new PathBrush().setSpacing(density *96).setPrimaryStamp(drawable);
                    break;
                }
            }
        }
        return brush;
    }

    /**
     * Eraser mode is refused while the pad is empty or its top action is a clear, matching the
     * dimmed eraser button set by the listener.
     */
    public void clickEraser(View view) {
        if (sketchPad.getActionCount() == 0) {
            return;
        }
        CanvasAction peek = sketchPad.peekAction(true);
        if (peek == null || peek instanceof ClearLayer) {
            return;
        }
        eraserMode = true;
        ImageView pen = (ImageView) findViewById(R.id.pen_button);
        pen.setImageResource(R.drawable.ctl_brush);
        ImageView eraser = (ImageView) findViewById(R.id.eraser_bt);
        eraser.setImageResource(R.drawable.ctl_eraser_selected);
        // The brush list is hidden because choosing a brush type does not apply while erasing.
        findViewById(R.id.brush_list).setVisibility(View.GONE);
        sketchPad.setCurrentAction(createBrush());
    }

    @Override
    public ActivityCallbacks createDelegate() {
        return null;
    }

    public void clickFinish(View view) {
        // Goes through onBackPressed so a non-empty drawing is saved before the screen closes.
        onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void clickSketchGoBack(View view) {
        // Nothing to undo on an empty pad.
        if (sketchPad.getActionCount() == 0) {
            return;
        }
        sketchPad.undo();
        sketchView.redrawFull();
        // An undo always leaves something to redo, so the redo button is restored here; the
        // listener only dims it.
        findViewById(R.id.sketch_redo_bt).setAlpha(1f);
    }

    /**
     * Selects pen mode and toggles the brush list open or closed; each tap rebuilds the brush,
     * which also takes the next color.
     */
    public void clickPen(View view) {
        ImageView pen = (ImageView) findViewById(R.id.pen_button);
        pen.setImageResource(R.drawable.ctl_brush_selected);
        ImageView eraser = (ImageView) findViewById(R.id.eraser_bt);
        eraser.setImageResource(R.drawable.ctl_eraser);
        View brushList = findViewById(R.id.brush_list);
        if(brushList.getVisibility()==View.VISIBLE){
            brushList.setVisibility(View.GONE);
        }else {
            brushList.setVisibility(View.VISIBLE);
        }
        eraserMode = false;
        sketchPad.setCurrentAction(createBrush());
    }

    /**
     * Clearing is recorded as a ClearLayer action on the pad; the checks stop an empty pad or two
     * clears in a row.
     */
    public void clickClear(View view) {
        if (sketchPad.getActionCount() == 0) {
            return;
        }
        CanvasAction peek = sketchPad.peekAction(true);
        if(peek == null || peek instanceof ClearLayer){
            return;
        }
        sketchPad.addAction(new ClearLayer());
        sketchView.redrawFull();
        ImageView pen = (ImageView) findViewById(R.id.pen_button);
        pen.setImageResource(R.drawable.ctl_brush_selected);
        ImageView eraser = (ImageView) findViewById(R.id.eraser_bt);
        eraser.setImageResource(R.drawable.ctl_eraser);
        eraserMode = false;
        // Leaving eraser mode after a clear means the next stroke uses the selected brush.
        sketchPad.setCurrentAction(createBrush());
    }

    public void clickShare(View view) {
        shareImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 156, raised by shareImage, is handled; a grant retries the share that
        // asked for it.
        switch (requestCode) {
            case 156:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without storage permission it only requests it and returns, and the share resumes from
     * onRequestPermissionsResult; if saving fails, nothing is launched and no message is shown.
     */
    private void shareImage() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (saveImage()) {
                Intent intent = new Intent(this, ShareActivity.class);
                // savedFile is non-null here because saveImage returned true.
                intent.putExtra("KEY_IMAGE_PATH", savedFile.getPath());
                startActivity(intent);
                imageShared = true;
                showToast(R.string.image_save_msg);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 156);
        }
    }

    /**
     * Returns true without writing when savedFile is already set, so repeated shares of an
     * unchanged drawing reuse one file; an IOException resets savedFile to null so the next call
     * tries again.
     */
    private boolean saveImage() {
        if (savedFile == null) {
            try {
                savedFile = new File(buildImagePath());
                ImageSaver.save(sketchPad.getBitmap(), savedFile);
                Uri contentUri = Uri.fromFile(savedFile);
                // The media scanner broadcast makes the saved JPEG appear to gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
            } catch (IOException e) {
                e.printStackTrace();
                savedFile = null;
                return false;
            }
        }
        return true;
    }

    private String buildImagePath() {
        // A millisecond timestamp gives each save a distinct file name in the shared cache
        // directory.
        return GlobalConfig.cacheDir + "/" + System.currentTimeMillis() + ".jpg";
    }

    public void clickNewSketch(View view) {
        // An empty pad has nothing to save or clear.
        if (sketchPad.getActionCount() == 0) {
            return;
        }
        // The current drawing is saved before the pad is cleared; a failed save does not stop the
        // clear.
        saveImage();
        sketchPad.clear();
        sketchView.redrawFull();
        ImageView pen = (ImageView) findViewById(R.id.pen_button);
        pen.setImageResource(R.drawable.ctl_brush_selected);
        ImageView eraser = (ImageView) findViewById(R.id.eraser_bt);
        eraser.setImageResource(R.drawable.ctl_eraser);
        findViewById(R.id.brush_list);
        eraserMode = false;
        sketchPad.setCurrentAction(createBrush());
    }

    /**
     * Loads a banner that stays hidden until its ad arrives, and an interstitial that is stored in
     * the field only once loaded.
     */
    private void initAds() {
        if (interstitialAd == null) {
            final AdView adView = (AdView) findViewById(R.id.adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }
            });
            adView.loadAd(new AdRequest.Builder().build());

            final InterstitialAd interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitial.loadAd(new AdRequest.Builder().build());
            interstitial.setAdListener(new AdListener(){

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAd = interstitial;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending rate dialog takes this resume: clearing imageShared skips the interstitial so
        // the two do not stack.
        if(GlobalConfig.rateDialogPending){
            showRateDialog();
            GlobalConfig.rateDialogPending = false;
            imageShared = false;
        }
        // Shows the interstitial only after a share and only when one has loaded; clearing the
        // flag limits it to one showing per share.
        if (interstitialAd != null && imageShared) {
            interstitialAd.show();
            imageShared = false;
        }
    }

    public void clickBrushType(View view) {
        // Tapping the selected brush again returns early, so the brush is not rebuilt and no color
        // is used up.
        if(view.getId() == brushTypeId){
            return;
        }
        if(brushTypeId != 0){
            // Removes the highlight from the previous brush icon before the new one gets it.
            findViewById(brushTypeId).setBackground(null);
        }
        view.setBackgroundResource(R.drawable.brush_icon_sel);
        brushTypeId = view.getId();
        sketchPad.setCurrentAction(createBrush());
    }

    public void clickRedraw(View view) {
        // Redo and redraw run even when there is nothing to redo.
        sketchPad.redo();
        sketchView.redrawFull();
    }

    @Override
    public void onBackPressed() {
        // Only a pad with actions is saved, so closing an empty screen writes no file.
        if(sketchPad.getActionCount()>0) {
            saveImage();
        }
        finish();
    }

    /**
     * Each showing raises the stored count; the positive button records that a rating was given
     * and opens the store page, the negative opens an email draft for feedback, and the neutral
     * one just dismisses.
     */
    public void showRateDialog() {
        GlobalConfig.incrementRateDialogShowTimes(this);
        new AlertDialog.Builder(this).setTitle(R.string.rate_title)
                .setMessage(R.string.rate_msg)
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GlobalConfig.setRateGiven(asBaseActivity());
                        // The market scheme is handled by the store app; if no app can open it,
                        // startActivity throws and a toast explains why nothing opened.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(R.string.no_google_play);
                        }
                    }
                }).setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // ACTION_SENDTO with a mailto address lets only email apps handle the intent;
                    // if none exists, the exception is caught and a toast is shown.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:feedback@mail.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.no_email_app_for_feedback);
                }
            }
        })
                .setNeutralButton(R.string.rate_cancel, null)
                .setCancelable(false)
                .show();
    }
}
