/*
 * Shows one keyboard theme's preview, a grid of up to four other themes read from a server JSON
 * list that is cached in shared preferences, and ad slots supplied by CTAdvanceManager, whose
 * callbacks come back here through MyActionListener. The use-theme action, sometimes after a
 * full-screen ad that returns through onActivityResult, checks storage and the installed hitap
 * input method. A worker thread then copies the bundled preview and theme asset to files and posts
 * the outcome to a main-thread Handler, which sends a ThemeInstall intent. The persisted
 * lastLoaded flag hides the failure panel once any preview has loaded.
 */
package com.belbero.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTNative;
import com.facebook.ads.MediaView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belbero.theme.ad.CTAdvanceManager;
import com.belbero.theme.ad.PlacementAdId;
import com.belbero.theme.adUi.CloudAdFragmentDialog;
import com.belbero.theme.adUi.FullScreenCloudAdActivity;
import com.belbero.theme.bean.JsonBean;
import com.belbero.theme.listener.MyActionListener;
import com.belbero.theme.lovecandies.R;
import com.belbero.theme.statistic.KeyboardClickStatistics;
import com.belbero.theme.utils.MyConstants;
import com.belbero.theme.utils.MyLogUtils;
import com.belbero.theme.utils.MyUtils;
import com.belbero.theme.utils.SingleToast;
import com.belbero.theme.view.CustomScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the ad manager's action listener in onCreate, so load, fail, open and close
 * receive the placement id of each ad event.
 */
public class ThemeActivity extends Activity implements View.OnClickListener, MyActionListener {

    private ThemeActivity activity;
    /**
     * Message codes that the extraction thread posts to handler; handleMessage switches on them.
     */
    private static final int THEME_EXTRACT_SUCCESS = 1;
    private static final int THEME_EXTRACT_FAILURE = 2;
    /**
     * Preference key under which lastLoaded is kept across launches.
     */
    private static final String LAST_LOADED = "lastLoaded";
    /**
     * The initial capacity of 4 matches the cap that parseJson applies when filling this list.
     */
    private List<JsonBean.ThemeBean> recommendThemes = new ArrayList<JsonBean.ThemeBean>(4);
    /**
     * Set by parseJson to the entry whose id equals CURRENT_THEME_ID, and null until then; sharing
     * and the install intent read its URLs.
     */
    private JsonBean.ThemeBean current_themeBean;
    private ProgressDialog progressDialog;
    private ShareDialog shareDialog;
    private HttpUtils httpUtils;
    private BitmapUtils bitmapUtils;
    private GridView hlv_recommend;
    private ThemeAdapter mAdapter;
    /**
     * Default target package, overwritten by checkHitap before any install or download step uses
     * it.
     */
    private String hitapPackageName = "com.hitap.inputmethod";
    private LinearLayout ll_load_failed;
    /**
     * Set by setThemeGridHeight before the adapter is notified, so every cell that getView
     * inflates takes this size.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * Views of the preview ad slot, assigned only by showPreviewAd; a non-null
     * nativeAdCallToAction is what makes initView schedule the auto-scroll.
     */
    private RelativeLayout nativeAdTheme; //ctadvance的布局
    private RelativeLayout previewAdView;
    private ImageView nativeAdIcon;
    private TextView nativeAdTitle;
    private TextView nativeAdBody;
    private ImageView nativeAdMedia;
    private RelativeLayout adContainer;
    private Button nativeAdCallToAction;

    private SharedPreferences sp;
    /**
     * Becomes true after any grid preview image loads and is saved under LAST_LOADED; while true,
     * loadFailed does nothing.
     */
    private boolean lastLoaded = false;
    /**
     * Placeholder drawable that each grid cell shows while its preview downloads.
     */
    private Drawable previewLoding;
    private CustomScrollView scrollView;
    private ViewGroup adBannerLayout; // 主题商店底部广告位

    /**
     * A load event for the banner or preview placement rebuilds that slot with the newly available
     * ad; other placements are only logged.
     */
    @Override
    public void load(String adPlacement) {
        Log.e("123", "ThemeActivity---load---adPlacement---" + adPlacement);
        if(adPlacement.equals(PlacementAdId.BANNER_THEME_PLACEMENT)){
            showBannerAd();
        }else if(adPlacement.equals(PlacementAdId.PREVIEW_THEME_PLACEMENT)){
            showPreviewAd();
        }
    }

    @Override
    public void fail(String adPlacement) {
        Log.e("123", "ThemeActivity---fail---adPlacement---" + adPlacement);
    }

    @Override
    public void open(String adPlacement) {
        Log.e("123", "ThemeActivity---open---adPlacement---" + adPlacement);
    }

    @Override
    public void close(String adPlacement) {
        Log.e("123", "ThemeActivity---close---adPlacement---" + adPlacement);
    }

    /**
     * Set to true in every onResume and checked in onRestart before the back ad is shown; being
     * public and static, one value is shared by all instances.
     */
    public static boolean isShowPreviewAd = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The platform requires window features to be requested before content is set, so this
        // call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.fragment_theme);
        sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Read before any view or network work so that loadFailed already knows whether a preview
        // loaded in an earlier session.
        lastLoaded = sp.getBoolean(LAST_LOADED, false);
        httpUtils = new HttpUtils();
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultReadTimeout(30000);
        bitmapUtils.configDefaultConnectTimeout(30000);
        previewLoding = getResources().getDrawable(R.drawable.preview_loding);
        // Registering before initView means later load events for the banner and preview
        // placements reach load() and refresh their slots.
        CTAdvanceManager.instance().setActionListener(this);
        // initView must run first: it creates the adapter, grid and spinner that parseJson in
        // initData updates.
        initView();
        initData();
    }

    /**
     * Spinner shown until setThemeGridHeight hides it after the first successful parse.
     */
    private ProgressBar downloading;

    private void initView() {
        scrollView = findViewById(R.id.theme_scroll_view);
        adBannerLayout = findViewById(R.id.banner_ad);

        // Made visible here, but showBannerAd hides it again when no banner placement is
        // available.
        adBannerLayout.setVisibility(View.VISIBLE);
        // Only when a preview placement exists are the preview views built; otherwise
        // nativeAdCallToAction stays null and no auto-scroll is scheduled.
        if(CTAdvanceManager.instance().hasPlacementId(PlacementAdId.PREVIEW_THEME_PLACEMENT)){
            // CTAdvance广告加载
            showPreviewAd();
        }
        showBannerAd();

        ll_load_failed = findViewById(R.id.ll_load_failed);
        Button bt_open_theme = findViewById(R.id.bt_open_theme);
        bt_open_theme.setOnClickListener(this);
        Button bt_share_to_fb = findViewById(R.id.bt_share_to_fb);
        bt_share_to_fb.setOnClickListener(this);
        Button bt_follow_our_fb = findViewById(R.id.bt_follow_our_fb);
        bt_follow_our_fb.setOnClickListener(this);

        TextView tv_more_theme = findViewById(R.id.tv_more_theme);
        tv_more_theme.setOnClickListener(this);

        downloading = findViewById(R.id.pb_loading);
        downloading.setVisibility(View.VISIBLE);


        ImageView iv_preview = findViewById(R.id.iv_preview);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_preview.getLayoutParams();
        // Sizes the main preview to the screen width while keeping the drawable's aspect ratio.
        setImageViewParams(iv_preview, layoutParams, R.drawable.theme_preview);

        hlv_recommend = findViewById(R.id.hlv_recommend);
        mAdapter = new ThemeAdapter(this);
        hlv_recommend.setAdapter(mAdapter);
        hlv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes recommendThemes directly, which is valid because getCount
                // returns that list's size; a false result from goGoogleplay shows a toast.
                if (!MyUtils.goGoogleplay(activity, recommendThemes.get(position).googlePlayUrl)) {
                    SingleToast.showToast(activity, R.string.no_googleplay);
                }
            }
        });
        // The 800 ms delay gives layout and the ad content time to settle before the button's
        // screen position is measured.
        if(nativeAdCallToAction!=null){
            // 带有广告的情况下自动滚动到广告按钮可见位置
            Handler scrollHandler = new Handler();
            scrollHandler.postDelayed(runnable,800);
        }
    }

    private Runnable runnable = new Runnable(){
        @Override
        public void run() {
            scrollToLocation();
        }
    };

    /**
     * Scrolls so that the preview ad's button sits near the bottom of the visible area; posting to
     * the scroll view runs the measurement after its pending layout pass.
     */
    private void scrollToLocation() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                nativeAdCallToAction.getLocationOnScreen(location);

                // Example: button top at screen y 1800, scroll view height 1500 and status bar 75
                // give y = 1800 - 1500 + 75 + 20 = 395.
                int y = location[1] - scrollView.getMeasuredHeight() + getTitleHeight() + 20;

                // A negative value means the button is already within view, so no upward scroll is
                // done.
                if (y < 0) {
                    y = 0;
                }

                scrollView.autoScroll(y);
            }
        });
    }

    /**
     * Reads the status bar height through reflection on the platform's internal dimension class;
     * if any step throws, the fixed 100 px fallback is returned.
     */
    private int getTitleHeight() {
        int titleHeight = 100;

        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            titleHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return titleHeight;
    }

    /**
     * Each call replaces the banner container's children with the current ad view, or hides the
     * container when no banner placement is available.
     */
    private void showBannerAd() {
        if(CTAdvanceManager.instance().hasPlacementId(PlacementAdId.BANNER_THEME_PLACEMENT)){
            CTNative bannerCtNative = CTAdvanceManager.instance().getNativeContentAd(PlacementAdId.BANNER_THEME_PLACEMENT);
            adBannerLayout.setVisibility(View.VISIBLE);
            adBannerLayout.removeAllViews();
            adBannerLayout.addView(bannerCtNative);
        } else {
            adBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated without attaching (false) so the layout can be placed inside the ad object instead
     * of directly in the slot; the slot is made visible even if no ad object comes back.
     */
    private void showPreviewAd() {
        nativeAdTheme= findViewById(R.id.ad_unit);
        nativeAdTheme.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        previewAdView = (RelativeLayout) inflater.inflate(R.layout.preview_ad_layout, nativeAdTheme, false);
        nativeAdIcon = previewAdView.findViewById(R.id.native_ad_icon);
        nativeAdTitle = previewAdView.findViewById(R.id.native_ad_title);
        nativeAdBody = previewAdView.findViewById(R.id.native_ad_body);
        nativeAdMedia = previewAdView.findViewById(R.id.native_ad_media);
        adContainer = previewAdView.findViewById(R.id.ad_choices_view);
        nativeAdCallToAction = previewAdView.findViewById(R.id.native_ad_call_to_action);

        CTNative ctNative = CTAdvanceManager.instance().getNativeContentAd(PlacementAdId.PREVIEW_THEME_PLACEMENT);
        if (ctNative != null) {


            // The cast assumes the manager returns the advanced native type for this placement.
            CTAdvanceNative ctAdvanceNative = (CTAdvanceNative) ctNative;
            Glide.with(this).load(ctAdvanceNative.getImageUrl()).into(nativeAdMedia);
            Glide.with(this).load(ctAdvanceNative.getIconUrl()).into(nativeAdIcon);
            nativeAdTitle.setText(ctAdvanceNative.getTitle());
            nativeAdBody.setText(ctAdvanceNative.getDesc());
            nativeAdCallToAction.setText(ctAdvanceNative.getButtonStr());

            // Order matters: the filled layout goes into the ad view, the button is registered as
            // its click area, and only then does the ad view replace the slot's children.
            ctAdvanceNative.addADLayoutToADContainer(previewAdView);
            ctAdvanceNative.registeADClickArea(nativeAdCallToAction);
            nativeAdTheme.removeAllViews();
            nativeAdTheme.addView(ctAdvanceNative);
        }
    }

    /**
     * The cached JSON is parsed first so the grid can appear before the network reply; the POST
     * then sends the device width so the server can pick preview sizes.
     */
    private void initData() {
        previewsJson = sp.getString(PREVIEWS_JSON, null);
        if (previewsJson != null) {
            parseJson(previewsJson);
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("width", "" + MyUtils.getSysResolution(this));
        httpUtils.send(HttpRequest.HttpMethod.POST, MyConstants.JSON_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                MyLogUtils.i(result);
                // A failure is reported only when both the reply and the cache are empty; an empty
                // reply with a cache keeps the cached grid.
                if (TextUtils.isEmpty(result) && TextUtils.isEmpty(previewsJson)) {//json为空，本地也无缓存
                    loadFailed();
                } else {
                    // Re-parse and store only a non-empty server copy that differs from the cached one.
                    // The cache was already parsed in initData, so an identical reply leaves the
                    // grid unchanged.
                    if (!TextUtils.isEmpty(result) && !result.equals(previewsJson)) {
                        // commit writes synchronously, so the new cache is stored before parsing
                        // replaces the grid contents.
                        sp.edit().putString(PREVIEWS_JSON, result).commit();
                        parseJson(result);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadFailed();
                error.printStackTrace();
            }
        });
        // Created here, so shareToFacebook relies on initData having run in onCreate.
        shareDialog = new ShareDialog(this);
    }

    /**
     * Decodes only the drawable's bounds, without pixel data, then sets the view to the screen
     * width minus its side margins and scales the height by the same factor.
     */
    private void setImageViewParams(ImageView imageView, ViewGroup.MarginLayoutParams layoutParams, int picId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), picId, opts);
        int mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        int width = mScreenWidth - layoutParams.leftMargin - layoutParams.rightMargin;
        // Example: screen 1080 and margins 20 + 20 give width 1040; an image 520 by 300 then gives
        // height 1040 / 520 * 300 = 600.
        int height = (int) ((float) width / opts.outWidth * opts.outHeight);
        layoutParams.width = width;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(picId);
    }

    /**
     * Grid adapter backed directly by recommendThemes, so parseJson must call notifyDataSetChanged
     * after changing that list.
     */
    private class ThemeAdapter extends BaseAdapter {

        private Context context;

        public ThemeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return recommendThemes.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View-holder pattern: only newly inflated cells look up their child views; recycled
            // cells reuse the tagged holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = getLayoutInflater().inflate(R.layout.preview_layout, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(previewWidth, previewHeight));
                viewHolder.themeView = convertView.findViewById(R.id.theme_view);
                viewHolder.mediaView = convertView.findViewById(R.id.native_ad_media);
                convertView.setTag(viewHolder);
            }
            ViewHolder mViewHolder = (ViewHolder) convertView.getTag();

            // The media view is always hidden and the theme image always shown, because every cell
            // displays a theme preview.
            mViewHolder.mediaView.setVisibility(View.GONE);
            mViewHolder.themeView.setVisibility(View.VISIBLE);
            // 设置主题预览
            bitmapUtils.display(mViewHolder.themeView, recommendThemes.get(position).previewUrl,
                    new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onPreLoad(ImageView container, String uri, BitmapDisplayConfig config) {
                            // Shows the placeholder while the remote preview is fetched.
                            config.setLoadingDrawable(previewLoding);
                        }

                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                            container.setImageBitmap(bitmap);
                            // Any successful preview marks the store as having loaded and saves
                            // that, so later network failures no longer show the failure panel.
                            lastLoaded = true;
                            sp.edit().putBoolean(LAST_LOADED, lastLoaded).commit();
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                            // A single failed image can show the failure panel and hide the grid,
                            // but only while lastLoaded is still false.
                            loadFailed();
                        }
                    });
            return convertView;
        }

        private class ViewHolder {
            ImageView themeView;
            MediaView mediaView;
        }
    }

    private String previewsJson;
    private static final String PREVIEWS_JSON = "previews_json";
    /**
     * Malformed JSON is logged and skipped, leaving the current grid unchanged; likewise a missing
     * or empty data list keeps the previous themes.
     */
    private void parseJson(String json) {
        Gson gson = new Gson();
        JsonBean jsonBean = null;
        try {
            jsonBean = gson.fromJson(json, JsonBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (jsonBean != null) {
            List<JsonBean.ThemeBean> allThemes = jsonBean.data;
            if (allThemes != null && allThemes.size() != 0) {
                // Cleared only after a non-empty list is confirmed, so a bad reply never empties a
                // grid that is already showing.
                recommendThemes.clear();

                for (JsonBean.ThemeBean themeBean : allThemes) {
                    String themeDownloadUrl = themeBean.googlePlayUrl;
                    // Entries without a store URL are dropped entirely, even when they match the
                    // current theme id.
                    if (!TextUtils.isEmpty(themeDownloadUrl)) {
                        // The entry for this app's own theme is kept for sharing and install data
                        // and is never added to the grid.
                        if (themeBean.id == MyConstants.CURRENT_THEME_ID) {
                            current_themeBean = themeBean;
                        } else {
                            // Keeps the first four qualifying entries in server order; any later
                            // ones are ignored.
                            if (recommendThemes.size() != 4) {
                                recommendThemes.add(themeBean);
                            }
                        }
                    }
                }
                // Clears only the parsed list, never recommendThemes.
                allThemes.clear();
                // The grid height and cell sizes must be set before the adapter is notified,
                // because getView reads previewWidth and previewHeight.
                setThemeGridHeight(recommendThemes.size());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sizes the two-column grid: each row is one fifth of the screen height, rounded, rows are
     * count divided by two rounded up, plus two 5 dp paddings.
     */
    private void setThemeGridHeight(int count) {
        downloading.setVisibility(View.GONE);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) hlv_recommend.getLayoutParams();
        int height = (int) (MyUtils.getSysHeight(getApplicationContext()) / 5f + 0.5f);
        // Example: screen height 1920 gives rows of 384; count 3 needs 2 rows, so 768 before the
        // padding; count 4 also gives 768.
        linearParams.height = count % 2 == 0 ? (count / 2 * height) : ((count / 2 + 1) * height);
        linearParams.height += MyUtils.dip2px(this, 5) * 2;
        hlv_recommend.setLayoutParams(linearParams);
        hlv_recommend.setVerticalSpacing(MyUtils.dip2px(this, 5));
        previewHeight = height;
        // Each cell takes half the screen width minus 10 dp of spacing.
        previewWidth = MyUtils.getSysWidth(this) / 2 - MyUtils.dip2px(this, 5) * 2;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(CTAdvanceManager.instance().hasPlacementId(PlacementAdId.BACK_THEME_PLACEMENT) && isShowPreviewAd){
            Intent intent = new Intent(this, FullScreenCloudAdActivity.class);
            intent.putExtra("placement",PlacementAdId.BACK_THEME_PLACEMENT);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowPreviewAd = true;
    }

    /**
     * The failure panel appears only while no preview has ever loaded, so a device that once
     * showed the grid keeps it after later errors.
     */
    private void loadFailed() {
        if (!lastLoaded) {
            ll_load_failed.setVisibility(View.VISIBLE);
            hlv_recommend.setVisibility(View.GONE);
            SingleToast.showToast(activity, R.string.load_preview_failed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (!MyUtils.isSdcardAvailable()) {
                SingleToast.showToast(this, R.string.no_sdcard);
            } else if (checkHitap(true)) {
                extractTheme();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_follow_our_fb: // 点击关注FB
                SingleToast.showToast(this, R.string.follow_our_fb);
                followOurFb();
                break;
            case R.id.bt_share_to_fb: // 点击分享到FB
                SingleToast.showToast(this, R.string.share_to_fb);
                shareToFacebook();
                break;
            case R.id.bt_open_theme://点击使用主题
                // The use event is counted before any ad or check, so it is recorded even when
                // extraction never starts.
                KeyboardClickStatistics.instance(this).addClickStatistics(KeyboardClickStatistics.themeUsed);
                if (CTAdvanceManager.instance().hasPlacementId(PlacementAdId.USE_THEME_PLACEMENT)) {
                    Intent intent = new Intent(this, FullScreenCloudAdActivity.class);
                    intent.putExtra("placement",PlacementAdId.USE_THEME_PLACEMENT);
                    startActivityForResult(intent, 0);
                } else {
                    if (!MyUtils.isSdcardAvailable()) {
                        SingleToast.showToast(this, R.string.no_sdcard);
                    } else if (checkHitap(true)) {
                        extractTheme();
                    }
                }
                break;
            case R.id.tv_more_theme://点击更多主题
                if (checkHitap(true)) {
                    Intent intent = new Intent("com.funny.inputmethod.action.ThemeInstall");
                    intent.putExtra("goWhere", "justGoThemeStore");
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            KeyboardClickStatistics.instance(this).addClickStatistics(KeyboardClickStatistics.themeBack);
            if(CTAdvanceManager.instance().hasPlacementId(PlacementAdId.EXIT_THEME_PLACEMENT)){
                CloudAdFragmentDialog.showAd(this);
            }else{
                long secondPressTime = System.currentTimeMillis();
                // The first press always shows the hint because firstPressTime starts at 0; a
                // second press within 2000 ms, for example 1500 ms later, finishes the activity.
                if (secondPressTime - firstPressTime > 2000) {
                    SingleToast.showToast(activity, R.string.press_back_again);
                    firstPressTime = secondPressTime;
                } else {
                    finish();
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private long firstPressTime = 0;

    /**
     * Sets hitapPackageName and returns true only when at least one hitap package is installed;
     * with none it picks a package by country, optionally starts the download, and returns false.
     */
    private boolean checkHitap(boolean toDownload) {
        boolean hasChosen = false;
        List<String> packageNames = MyUtils.getHitapPackageNames(activity);
        switch (packageNames.size()) {
            case 0://没有安装任何国际键盘
                String countryIso = MyUtils.getCountryIso(activity);
                if ("IN".equalsIgnoreCase(countryIso)) {
                    hitapPackageName = "com.hitap.inputmethod.indic";
                } else {
                    hitapPackageName = "com.hitap.inputmethod";
                }
                if (toDownload) {
                    downloadHitap(hitapPackageName);
                }
                break;
            case 1://安装过一个
                hitapPackageName = packageNames.get(0);
                hasChosen = true;
                break;
            default://安装过多个
                // With several installed, the current default input method wins when it is one of
                // the two known packages; otherwise the country decides, with "IN" choosing the
                // indic package.
                String defaultInputMethod = MyUtils.getDefaultInputMethod(activity);
                if ("com.hitap.inputmethod".equals(defaultInputMethod)) {
                    hitapPackageName = "com.hitap.inputmethod";
                } else if ("com.hitap.inputmethod.indic".equals(defaultInputMethod)) {
                    hitapPackageName = "com.hitap.inputmethod.indic";
                } else {
                    String countryIso1 = MyUtils.getCountryIso(activity);
                    if ("IN".equalsIgnoreCase(countryIso1)) {
                        hitapPackageName = "com.hitap.inputmethod.indic";
                    } else {
                        hitapPackageName = "com.hitap.inputmethod";
                    }
                }
                hasChosen = true;
                break;
        }
        return hasChosen;
    }

    /**
     * The progress dialog is shown on the main thread, then file work runs on a new thread, and
     * the outcome is posted to handler because only the main thread may touch views.
     */
    private void extractTheme() {
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    //提取预览图
                    File parentPath=new File(MyConstants.EXTRACT_DIR);
                    // Creates the target directory first, since FileOutputStream cannot create
                    // missing parent folders.
                    if(!parentPath.exists()){
                        parentPath.mkdirs();
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.theme_preview);
                    if (drawable != null) {
                        // The cast assumes the preview resource is a plain bitmap drawable.
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        Bitmap bitmap = bd.getBitmap();
                        FileOutputStream previewOut = new FileOutputStream(MyConstants.EXTRACT_PREVIEW_PATH);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, previewOut);
                        previewOut.close();
                    }
                    //提取主题
                    BufferedInputStream bis = new BufferedInputStream(getAssets().open("theme.mobi"));
                    File file = new File(MyConstants.EXTRACT_THEME_PATH);
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                        bos.flush();
                    }
                    bos.close();
                    bis.close();

                    handler.sendEmptyMessage(THEME_EXTRACT_SUCCESS);
                } catch (IOException e) {
                    handler.sendEmptyMessage(THEME_EXTRACT_FAILURE);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Opens a download dialog whose URL is a fixed prefix plus a tracker code read from a string
     * resource for the chosen package; any other package name does nothing.
     */
    private void downloadHitap(String packageName) {
        String adjustUrlPrefix = "https://app.adjust.com/";
        if ("com.hitap.inputmethod".equals(packageName)) {
            String trackerCode = getString(R.string.hitap_adjust_tracker_code);
            new DownloadDialog(this, adjustUrlPrefix + trackerCode.trim()).show();
        } else if ("com.hitap.inputmethod.indic".equals(packageName)) {
            String trackerCode = getString(R.string.hitap_india_adjust_tracker_code);
            new DownloadDialog(this, adjustUrlPrefix + trackerCode).show();
        }
    }

    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and
     * handleMessage may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case THEME_EXTRACT_SUCCESS:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String logUrl;
                    // Falls back to a fixed logo URL when the current theme or its logo is
                    // unknown, for example when no server list has been parsed.
                    if (current_themeBean != null && current_themeBean.logoUrl != null) {
                        logUrl = current_themeBean.logoUrl;
                    } else {
                        logUrl = "http://res.theme-assets.example/img/logo.png";
                    }
                    Intent intent = new Intent("com.funny.inputmethod.action.ThemeInstall");
                    // The key joins six fields with "::": theme id, display name, preview path,
                    // theme path, this app's package name and logo URL.
                    String path = MyConstants.CURRENT_THEME_ID + "::"
                            + MyConstants.SHOW_NAME + "::"
                            + MyConstants.EXTRACT_PREVIEW_PATH
                            + "::" + MyConstants.EXTRACT_THEME_PATH
                            + "::" + getPackageName() + "::"
                            + logUrl;
                    intent.putExtra("theme_key", path);
                    intent.putExtra("placementId", getString(R.string.hitap_input_placement_id));
                    startActivity(intent);
                    break;
                case THEME_EXTRACT_FAILURE:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    SingleToast.showToast(activity, "Extract failed , try again!");
                    break;
            }
        }
    };

    /**
     * 分享到FB
     */
    private void shareToFacebook() {
        // Sharing needs the Facebook app and a parsed current theme; the theme's googlePlayUrl
        // value is appended to the store details URL as its id parameter.
        if (!MyUtils.checkIsInstalled(this, "com.facebook.katana")) {
            SingleToast.showToast(activity, R.string.no_fb);
        } else {
            if(current_themeBean!=null){
                String themeGooglePlayURL = "https://play.google.com/store/apps/details?id=" + current_themeBean.googlePlayUrl;
                if (!TextUtils.isEmpty(themeGooglePlayURL)) {
                    String app_name = MyConstants.SHOW_NAME;
                    // When the SDK cannot show a link share, the method returns without any
                    // message.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle(app_name)
                                .setContentDescription(getString(R.string.share_to_fb_description))
                                .setContentUrl(Uri.parse(themeGooglePlayURL))
                                .setImageUrl(current_themeBean.logoUrl == null ? null : Uri.parse(current_themeBean.logoUrl))
                                .build();
                        shareDialog.show(linkContent);
                    }
                } else {
                    SingleToast.showToast(activity, "themeGooglePlayUrl is null!");
                }
            }else {
                SingleToast.showToast(this, R.string.share_failed);
            }
        }
    }

    /**
     * 关注FB
     */
    private void followOurFb() {
        // Opens the page through the Facebook app's own URI scheme; when that app is missing only
        // a toast is shown.
        if (MyUtils.checkIsInstalled(this, "com.facebook.katana")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("fb://page/100000000000000"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            SingleToast.showToast(activity, R.string.no_fb);
        }
    }
}
