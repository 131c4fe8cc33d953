/*
 * Base for the app's activities: tracks whether the activity is resumed, runs queued actions on
 * each resume, opens and closes an analytics session around resume and pause, and forwards
 * lifecycle events to the delegate a subclass returns from createDelegate. The delegate may be
 * null, and every forward checks for that. On the first resume after onCreate the delegate gets
 * onFirstResume before the regular onResume.
 */
package com.zb.kiddoodle.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.LinkedList;
import java.util.Queue;

public abstract class BaseActivity extends AppCompatActivity implements ActivityDelegateProvider {

    /**
     * Actions waiting for the next resume; onResume drains them in first-in, first-out order.
     */
    private Queue<Runnable> pendingActions = new LinkedList<>();
    private boolean resumed = false;
    /**
     * True until the first onResume after onCreate, so onFirstResume fires once per created
     * instance.
     */
    private boolean firstResume = true;
    private ActivityCallbacks delegate;

    /**
     * Subclasses override this to return false to keep the action bar's up arrow off.
     */
    protected boolean shouldEnableHomeButton() {
        return true;
    }

    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (shouldEnableHomeButton() && actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        resumed = false;
        firstResume = true;
        // The delegate is created here, so it exists before a subclass's own onCreate code that
        // follows its super call, such as setContentView.
        delegate = createDelegate();
    }

    protected void onResume() {
        // onFirstResume runs before super.onResume and before pending actions drain.
        if (firstResume) {
            if (delegate != null) {
                delegate.onFirstResume();
            }
            firstResume = false;
        }

        super.onResume();
        // The analytics session opened here is closed in onPause, so sessions match foreground
        // periods.
        FlurryHelper.startSession(this);
        // Set before draining, so queued actions see isInForeground() as true. They run in
        // insertion order, and each is removed before it runs.
        resumed = true;
        while (pendingActions.size() > 0) {
            pendingActions.remove().run();
        }

        if (delegate != null) {
            delegate.onResume();
        }
    }

    protected void onPause() {
        super.onPause();
        FlurryHelper.endSession(this);
        resumed = false;

        if (delegate != null) {
            delegate.onPause();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    protected void setTranslucentStatusBar() {
        // Only on API 21 and above; on older versions the window is left unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public boolean isInForeground() {
        return resumed;
    }

    public void showToast(@StringRes int res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    public boolean hasPermission(String permission) {
        // True only when the permission is currently granted to this app.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public BaseActivity asBaseActivity() {
        return this;
    }
}
