/*
 * Displays a finished image passed by path and sends it to other apps, either through a system
 * chooser or to one chosen package or component. Every launch of this screen bumps a static share
 * counter. When that counter hits certain values, it sets GlobalConfig.rateDialogPending, which
 * MainActivity later consumes in onResume. Each share path builds an ACTION_SEND intent for the
 * image file and shows a toast if no app can take it.
 */
package com.zb.kiddoodle.view.common;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zb.kiddoodle.R;
import com.zb.kiddoodle.base.ActivityCallbacks;
import com.zb.kiddoodle.base.BaseActivity;
import com.zb.kiddoodle.base.GlobalConfig;

import java.io.File;
import java.util.List;

public class ShareActivity extends BaseActivity {

    private String imagePath;
    /**
     * Static so it spans instances; MainActivity.onCreate resets it to 0.
     */
    public static int shareCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatusBar();
        setContentView(R.layout.activity_share);

        // Incremented before the check, so the first share screen sees 1.
        shareCount++;
        maybeShowRatePrompt();

        imagePath = getIntent().getStringExtra("KEY_IMAGE_PATH");
        // A missing extra or a deleted file closes the screen at once, since every share path
        // needs a real file.
        if (imagePath == null || !new File(imagePath).exists()) {
            Log.e("ShareActivity", "onCreate: file not exists, path=" + imagePath);
            finish();
        } else {
            SimpleDraweeView iv = (SimpleDraweeView)findViewById(R.id.image_view);
            iv.setImageURI("file://" + imagePath);
        }

    }

    // Flags the rate dialog to be shown on certain share counts, until rated or shown 4 times
    private void maybeShowRatePrompt() {
        // Example, not the first open: the 1st share hits 1, flags the dialog and jumps to 2;
        // shares 2, 3 and 4 reach 3, 4 and 5, so the 4th share flags it again. On the first open
        // the thresholds are 2 and 6 instead.
        if (!GlobalConfig.isRateGiven(this)
                && GlobalConfig.getRateDialogShowTimes(this) < 4) {
            if (GlobalConfig.getOpenTime(this) == 1) {
                if (shareCount == 2 || shareCount == 6) {
                    GlobalConfig.rateDialogPending = true;
                    shareCount++;
                }
            } else {
                if (shareCount == 1 || shareCount == 5) {
                    GlobalConfig.rateDialogPending = true;
                    shareCount++;
                }
            }
        }
    }


    @Override
    public ActivityCallbacks createDelegate() {
        return null;
    }

    /**
     * A null package opens the system chooser; otherwise the intent is sent straight to that
     * package.
     */
    private void shareImage(String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File imageFile = new File(imagePath);
        Uri uri = Uri.fromFile(imageFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.zb.kiddoodle.FileProvider", imageFile);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            if (packageName == null) {
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image)));
            } else {
                shareIntent.setPackage(packageName);
                startActivity(shareIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.app_not_found);
        }
    }

    public void clickFinish(View v) {
        finish();
    }

    public void clickHome(View v) {
        startActivity(new Intent(this, MainActivity.class));
    }

    public void clickMsg(View v) {
        shareImage(null);
    }

    /**
     * Picks the first installed package whose name contains "mail"; if none is found, the null
     * name falls back to the chooser.
     */
    public void clickMail(View v) {
        String packageName = null;
        List<PackageInfo> list = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : list) {
            if (packageInfo.packageName.contains("mail")) {
                packageName = packageInfo.packageName;
                break;
            }
        }

        Log.i("ShareActivity", "clickMail: share by packageName=" + packageName);
        shareImage(packageName);
    }

    /**
     * The button's tag, if set, names the target package; an untagged button opens the chooser.
     */
    public void clickShare(View v) {
        Object tag = v.getTag();
        if (tag == null) {
            shareImage(null);
        } else {
            shareImage(tag.toString());
        }
    }

    /**
     * Same file and URI setup as shareImage, but it targets one fixed activity component and adds
     * a caption under the extra key "Kdescription".
     */
    public void clickMoments(View v) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra("Kdescription",getString(R.string.share_image));

        File imageFile = new File(imagePath);
        Uri uri = Uri.fromFile(imageFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.zb.kiddoodle.FileProvider", imageFile);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
            shareIntent.setComponent(comp);
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.app_not_found);
        }
    }
}
