/*
 * Shows the saved drawings in the album directory as a two-column staggered grid, newest first,
 * with a banner ad. Each resume checks storage permission and either reloads the file list or
 * requests the permission; the permission result reloads or closes the screen. The activity and
 * AlbumAdapter share one AlbumItem list: the adapter toggles selection flags on it in edit mode,
 * and deleteSelected removes the selected entries, updates the grid and deletes their files on a
 * background thread. enterEditMode and exitEditMode switch the buttons between normal and edit
 * mode.
 */
package com.zb.kiddoodle.view.album;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zb.kiddoodle.R;
import com.zb.kiddoodle.base.ActivityCallbacks;
import com.zb.kiddoodle.base.BaseActivity;
import com.zb.kiddoodle.base.GlobalConfig;
import com.zb.kiddoodle.view.common.ShareActivity;
import com.zb.kiddoodle.view.paint.PaintingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {

    /**
     * The same list object is handed to AlbumAdapter, so changes here are what the grid shows
     * after a notify call.
     */
    private List<AlbumItem> albumItems = new ArrayList<>();
    /**
     * Null until loadAlbums first finds files; onResume only reaches it when items are non-empty,
     * which means it was created.
     */
    private AlbumAdapter adapter;
    private RecyclerView pictureList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTranslucentStatusBar();
        setContentView(R.layout.activity_album);

        pictureList = (RecyclerView) findViewById(R.id.list_view);
        pictureList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        pictureList.setHasFixedSize(true);

        final AdView adView = (AdView) findViewById(R.id.adView);
        // The ad view becomes visible only when onAdLoaded() is called on this listener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked because one permission is requested; a denial or an
        // empty result closes the album.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadAlbums();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadAlbums();
        } else {
            // 561 is the request code; onRequestPermissionsResult does not compare it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 561);
        }

        // With no pictures the edit button is hidden; otherwise it is shown unless edit mode is
        // active, where enterEditMode already hid it.
        if (albumItems.size() == 0) {
            findViewById(R.id.edit_button).setVisibility(View.GONE);
        } else if (!adapter.isEditMode()) {
            findViewById(R.id.edit_button).setVisibility(View.VISIBLE);
        }
    }

    private void loadAlbums() {
        // listFiles returns null when the directory is missing or unreadable, which leaves the
        // current list unchanged.
        File[] files = new File(GlobalConfig.cacheDir).listFiles();
        // Reloads only when the file count differs from the loaded item count; e.g. 5 files and 5
        // items returns early.
        if (files == null || files.length == albumItems.size()) {
            return;
        }
        albumItems.clear();

        // Keep the list sorted by modification time, newest first
        for (File file : files) {
            // Insertion sort: each file goes before the first item with an older timestamp, or at
            // the end; e.g. items modified at 30 and 10 and a new file at 20: index 0 is not
            // older, index 1 is, so the list becomes 30, 20, 10.
            int i = 0;
            for (; i < albumItems.size(); i++) {
                if (albumItems.get(i).file.lastModified() < file.lastModified()) {
                    albumItems.add(i, new AlbumItem(file));
                    break;
                }
            }
            if (i == albumItems.size()) {
                albumItems.add(new AlbumItem(file));
            }
        }
        // The adapter and its listeners are set up once; later loads only refresh the attached
        // adapter.
        if (adapter == null) {
            adapter = new AlbumAdapter(albumItems);
            adapter.setEditModeListener(new AlbumAdapter.EditModeListener() {
                @Override
                public void onEditModeEntered() {
                    enterEditMode();
                }
            });
            adapter.setListener(new AlbumAdapter.ItemActionListener() {
                @Override
                public void onItemClicked(File file) {
                    Intent intent = new Intent(asBaseActivity(), PaintingActivity.class);
                    // Hands the picture's path to PaintingActivity under this key.
                    intent.putExtra("OPEN_WITH_BITMAP_PATH", file.getPath());
                    AlbumActivity.this.startActivity(intent);
                }

                @Override
                public void onItemShared(File file) {
                    Intent intent = new Intent(asBaseActivity(), ShareActivity.class);
                    intent.putExtra("KEY_IMAGE_PATH", file.getPath());
                    AlbumActivity.this.startActivity(intent);
                }
            });
            pictureList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the shared list and the grid on the calling thread, then deletes the files on a
     * separate thread so disk work stays off it.
     */
    private void deleteSelected() {
        final List<File> deleteFiles = new ArrayList<>();
        for (int i = 0; i < albumItems.size(); i++) {
            AlbumItem albumItem = albumItems.get(i);
            if (!albumItem.selected) {
                // Unselected items are rebound so each cell redraws its selection mark.
                adapter.notifyItemChanged(i);
                continue;
            }
            deleteFiles.add(albumItem.file);
            // After removal the next item shifts into index i, hence the i-- below; e.g. [A
            // selected, B, C selected]: A goes at 0, B is then checked at 0, C goes at 1, and
            // removal notices 0 then 1 match the list after each earlier removal.
            albumItems.remove(i);

            final int position = i;
            // runOnUiThread runs the call at once when already on the UI thread, as in a click
            // handler, so notices keep the order of removals.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemRemoved(position);
                }
            });
            i--;
        }

        new Thread(new Runnable() {
            public void run() {
                for (File file : deleteFiles) {
                    if (file.delete()) {
                        Log.i("AlbumActivity", "delete album success: " + file.getPath());
                        // A media-scan broadcast for the deleted path lets the system media store
                        // drop its entry.
                        AlbumActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    } else {
                        Log.w("AlbumActivity", "delete album failed: " + file.getPath());
                    }
                }
            }
        }).start();
    }

    public ActivityCallbacks createDelegate() {
        // No delegate, so BaseActivity forwards no lifecycle events for this screen.
        return null;
    }

    public void onBackPressed() {
        // In edit mode, back only leaves edit mode and redraws the grid; otherwise it closes the
        // screen.
        if (adapter != null && adapter.isEditMode()) {
            exitEditMode(true);
        } else {
            finish();
        }
    }

    public void clickEdit(View view) {
        enterEditMode();
    }

    public void clickFinish(View view) {
        finish();
    }

    public void clickDelete(View view) {
        if (adapter != null) {
            deleteSelected();
        }
    }

    public void clickEditCancel(View view) {
        exitEditMode(true);
    }

    /**
     * When the adapter enters edit mode from here, its listener calls this method again, and that
     * second adapter call returns at once because edit mode is already set.
     */
    public void enterEditMode() {
        if (adapter != null) {
            adapter.enterEditMode();
        }

        findViewById(R.id.finish_button).setVisibility(View.GONE);
        findViewById(R.id.edit_button).setVisibility(View.GONE);

        findViewById(R.id.delete_button).setVisibility(View.VISIBLE);
        findViewById(R.id.done_button).setVisibility(View.VISIBLE);
    }

    /**
     * With needNotify true every cell is redrawn, so share buttons return and selection marks
     * disappear.
     */
    private void exitEditMode(boolean needNotify) {
        if (adapter != null) {
            adapter.exitEditMode(needNotify);
        }

        findViewById(R.id.finish_button).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_button).setVisibility(View.VISIBLE);

        findViewById(R.id.delete_button).setVisibility(View.GONE);
        findViewById(R.id.done_button).setVisibility(View.GONE);
    }

}
