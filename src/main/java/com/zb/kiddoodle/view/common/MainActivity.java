/*
 * Home screen that counts app opens, fills three thumbnail slots with the newest files in the
 * cache directory, and routes taps to painting or the album. Each time it resumes it rebuilds
 * those thumbnails and shows the rating dialog if a share screen has set
 * GlobalConfig.rateDialogPending. It also resets ShareActivity.shareCount on creation, so the
 * share-count thresholds start again from zero for each new home screen. The rating dialog records
 * how often it was shown and whether a rating was given, and ShareActivity reads both before it
 * flags the dialog.
 */
package com.zb.kiddoodle.view.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zb.kiddoodle.R;
import com.zb.kiddoodle.base.ActivityCallbacks;
import com.zb.kiddoodle.base.BaseActivity;
import com.zb.kiddoodle.base.GlobalConfig;
import com.zb.kiddoodle.view.album.AlbumActivity;
import com.zb.kiddoodle.view.paint.PaintingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatusBar();
        setContentView(R.layout.activity_main);

        // Bumps the stored open count; ShareActivity compares it with 1 to pick which share counts
        // flag the rating prompt.
        GlobalConfig.incrementOpenTime(this);
        // Resetting here restarts the share-count thresholds whenever a new home screen is
        // created, including via ShareActivity.clickHome.
        ShareActivity.shareCount = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // For Chinese locales, the logo and the two button images are swapped for their localized
        // drawables.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            ((ImageView)findViewById(R.id.logo_view)).setImageResource(R.drawable.logo_zh);
            ((ImageView)findViewById(R.id.imageView10)).setImageResource(R.drawable.btn_new_zh);
            ((ImageView)findViewById(R.id.imageView9)).setImageResource(R.drawable.btn_gallery_zh);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        showRecentImages();

        // The flag is cleared after the check, so one pending request shows the dialog on one
        // resume only.
        if (GlobalConfig.rateDialogPending) {
            showRateDialog();
        }
        GlobalConfig.rateDialogPending = false;
    }

    /**
     * Insertion sort by descending lastModified: each file goes before the first entry that is
     * strictly older, or at the end. Example with times 5, 9, 7: [5], then 9 goes before 5 giving
     * [9,5], then 7 goes before 5 giving [9,7,5]. Files with equal times keep listFiles order, and
     * a null listFiles result (not a directory or unreadable) yields an empty list.
     */
    public static List<File> listFilesNewestFirst(File dir) {
        List<File> results = new ArrayList<File>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                int i;
                for (i = 0; i < results.size(); i++) {
                    if (results.get(i).lastModified() < file.lastModified()) {
                        results.add(i, file);
                        break;
                    }
                }
                // No strictly older entry was found, so the file is the oldest so far and is
                // appended.
                if (i == results.size()) {
                    results.add(file);
                }
            }
        }
        return results;
    }

    /**
     * Each slot takes the head of the list and then removes it, so slots recent1 to recent3 get
     * the first, second and third newest files. Slots without a file are hidden.
     */
    private void showRecentImages() {
        final List<File> files = listFilesNewestFirst(new File(GlobalConfig.cacheDir));

        // Hidden when the cache directory has no files.
        findViewById(R.id.imageView6).setVisibility(files.size() == 0 ? View.GONE : View.VISIBLE);

        SimpleDraweeView iv = (SimpleDraweeView)findViewById(R.id.recent1);
        if (files.size() >= 1) {
            // The path kept in the tag is what clickRecent reads back to reopen this image.
            iv.setTag(files.get(0).getPath());
            iv.setVisibility(View.VISIBLE);
            iv.setImageURI("file://" + files.get(0).getPath());
            Log.i("MainActivity", "showRecent1: " + files.get(0).getPath());
            files.remove(0);
        } else {
            iv.setVisibility(View.GONE);
        }

        iv = (SimpleDraweeView)findViewById(R.id.recent2);
        if (files.size() >= 1) {
            iv.setTag(files.get(0).getPath());
            iv.setVisibility(View.VISIBLE);
            iv.setImageURI("file://" + files.get(0).getPath());
            Log.i("MainActivity", "showRecent2: " + files.get(0).getPath());
            files.remove(0);
        } else {
            iv.setVisibility(View.GONE);
        }

        iv = (SimpleDraweeView)findViewById(R.id.recent3);
        if (files.size() >= 1) {
            iv.setTag(files.get(0).getPath());
            iv.setVisibility(View.VISIBLE);
            iv.setImageURI("file://" + files.get(0).getPath());
            Log.i("MainActivity", "showRecent3: " + files.get(0).getPath());
            files.remove(0);
        } else {
            iv.setVisibility(View.GONE);
        }
    }


    @Override
    public ActivityCallbacks createDelegate() {
        return null;
    }

    public void clickNewSketch(View v) {
        startActivity(new Intent(this, PaintingActivity.class));
    }

    /**
     * Relies on the tag set in showRecentImages; only visible slots carry one.
     */
    public void clickRecent(View v) {
        Intent intent = new Intent(this, PaintingActivity.class);
        intent.putExtra("OPEN_WITH_BITMAP_PATH", v.getTag().toString());
        startActivity(intent);
    }

    public void clickAlbum(View v) {
        startActivity(new Intent(this, AlbumActivity.class));
    }

    public void showRateDialog() {
        // Counted before display; ShareActivity stops flagging the dialog once this count reaches
        // 4.
        GlobalConfig.incrementRateDialogShowTimes(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_msg)
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marked as rated before the store is opened, so the prompt stops even if
                        // no store app can handle the link.
                        GlobalConfig.setRateGiven(asBaseActivity());
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(R.string.no_google_play);
                        }
                    }
                })
                .setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens an email composer with a feedback subject; a toast is shown if no
                        // app accepts the intent.
                        try {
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
