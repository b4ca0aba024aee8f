/*
 * Launch screen that shows a GL surface view and a simulated loading bar, then moves on to a
 * full-screen ad screen or the theme screen. The bar is driven by a background thread for 1 second
 * when offline or 10 seconds when online. The screen moves on when that timer runs out or when the
 * start-placement ad reports loaded; both paths call end(), which checks and sets the finish flag
 * before doing its work. onDestroy also sets finish, which stops the loop and turns later end()
 * calls into no-ops. Creation also records an icon-click statistic, sends stored statistics, and
 * starts ad loading with this activity as the ad listener.
 */
package com.belbero.theme;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bn.belbero.MySurfaceView;
import com.belbero.theme.ad.CTAdvanceManager;
import com.belbero.theme.ad.PlacementAdId;
import com.belbero.theme.adUi.FullScreenCloudAdActivity;
import com.belbero.theme.listener.MyActionListener;
import com.belbero.theme.lovecandies.R;
import com.belbero.theme.statistic.DeviceUtils;
import com.belbero.theme.statistic.KeyboardClickStatistics;
import com.belbero.theme.utils.NetworkUtils;

public class MainActivity extends Activity implements MyActionListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private SeekBar mSeekBar;
    private TextView mProgress;
    /**
     * Read by the loading thread and written on the UI thread and in onDestroy, so it is volatile
     * so the loop sees the change.
     */
    private volatile boolean finish;
    private RelativeLayout title;
    /**
     * Created on the main thread; the loading thread posts progress updates here so views are only
     * touched on that thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Built before super.onCreate but attached only after the task-root check, so a relaunch
        // that finishes early never shows it.
        RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(this, R.layout.loading_layout, null);
        this.getWindow().getDecorView().setBackgroundResource(R.drawable.bg);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        KeyboardClickStatistics.instance(getApplicationContext()).addClickStatistics(KeyboardClickStatistics.themeIcon);
        // Sets DeviceUtils.isARM, which end() reads later to decide whether to navigate at all.
        DeviceUtils.setIsARM();
        FrameLayout frameLayout = layout.findViewById(R.id.surfaceView);
        MySurfaceView mGLSurfaceView = new MySurfaceView(this);
        frameLayout.addView(mGLSurfaceView);
        mGLSurfaceView.requestFocus();
        mGLSurfaceView.setFocusableInTouchMode(true);
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent arriving when this activity is not the task root means the app's
        // task already exists. Finishing here brings that task forward instead of stacking a
        // second launch screen on it.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(layout);
        mSeekBar = findViewById(R.id.loading_progress);
        mProgress = findViewById(R.id.progress_text);
        title = findViewById(R.id.logo_title);
        // The offline run is short because no ad can arrive; the online 10 seconds leaves time for
        // the start ad to load and end the wait early.
        if (!NetworkUtils.isNetworkConnected(this)) {
            loading(1);
        } else {
            loading(10);
        }
        KeyboardClickStatistics.instance(getApplicationContext()).sendPreviousStatisticsToServer();
        // The listener is set before loadAd so that callbacks from these requests reach this
        // activity.
        CTAdvanceManager.instance().setActionListener(this);
        CTAdvanceManager.instance().loadAd(this);
    }

    /**
     * @param time 模拟loading的时间（秒）
     */
    private void loading(final float time) {
        // Elapsed time is measured from here in nanoseconds and converted to seconds for
        // comparison with time.
        final long startTime = System.nanoTime();
        new Thread() {
            @Override
            public void run() {
                long endTime = System.nanoTime();

                float duration = (endTime - startTime) / 1e9f;
                boolean flag = duration < time;
                // Also stops once end() or onDestroy has set finish. flag then stays true, so end()
                // is not called again.
                while (flag && !finish) {
                    // Fraction of the run done, as a percentage: with time 10 and 2.5 s elapsed,
                    // progress = 100 * 2.5 / 10 = 25.
                    final int progress = (int) ((100 * duration) / time);
                    // Each update is queued 500 ms late, so the bar trails the timer by half a
                    // second. The views first become visible when the first update runs.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSeekBar.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.VISIBLE);
                            title.setVisibility(View.VISIBLE);
                            mSeekBar.setProgress(progress);
                            mSeekBar.setMax(100);
                            mProgress.setText(progress + "%");
                        }
                    }, 500);
                    try {
                        // One iteration per about 50 ms, so a 10 s run queues roughly 200 updates.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    endTime = System.nanoTime();
                    duration = (endTime - startTime) / 1e9f;
                    flag = duration < time;
                }

                // Only a run that used up its full time moves on from here.
                if (!flag) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            end();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * The finish check makes this body run at most once whether the timer or the ad callback gets
     * here first.
     */
    private void end() {
        if (!finish) {
            finish = true;
            // When isARM is false, finish is still set but neither activity is started, so the
            // screen stays.
            if (DeviceUtils.isARM) {
                // A stored start-placement ad means a full-screen ad is shown first, with the
                // placement key passed as the "placement" extra.
                if (CTAdvanceManager.instance().hasPlacementId(PlacementAdId.START_THEME_PLACEMENT)) {
                    Intent intent = new Intent(this, FullScreenCloudAdActivity.class);
                    intent.putExtra("placement", PlacementAdId.START_THEME_PLACEMENT);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, ThemeActivity.class);
                    startActivity(intent);
                    finish();
                    // Called right after startActivity and finish so these animations replace the
                    // default transition.
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued progress updates so none runs against views of a destroyed activity, and
        // stops the wait and the ad callback from moving on from a screen the user left.
        handler.removeCallbacksAndMessages(null);
        finish = true;
    }

    @Override
    public void load(String adPlacement) {
        Log.e("123", "MainActivity---load---adPlacement---" + adPlacement);
        // Only the start placement ends the wait; loads for the other five placements are ignored
        // here.
        if (adPlacement.equals(PlacementAdId.START_THEME_PLACEMENT)) {
            end();
        }
    }

    @Override
    public void fail(String adPlacement) {
        Log.e("123", "MainActivity---fail---adPlacement---" + adPlacement);
    }

    @Override
    public void open(String adPlacement) {
        Log.e("123", "MainActivity---open---adPlacement---" + adPlacement);
    }

    @Override
    public void close(String adPlacement) {
        Log.e("123", "MainActivity---close---adPlacement---" + adPlacement);
    }
}
