/*
 * Shows a CT native ad for the exit placement in a darkened, blurred dialog whose own cancel and
 * quit buttons end the app. onCreateView builds it from two layouts: an outer one holding the
 * buttons and an ad slot, and the native ad layout inflated separately with its own buttons
 * hidden. showNativeAd fills that inner layout from the ad held by CTAdvanceManager, wraps it in
 * the ad object and puts the ad into the slot. Touches outside and every key are ignored.
 */
package com.belbero.theme.adUi;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTNative;
import com.belbero.theme.ad.CTAdvanceManager;
import com.belbero.theme.ad.PlacementAdId;
import com.belbero.theme.lovecandies.R;
import com.belbero.theme.utils.DisplayUtils;
import com.belbero.theme.utils.SizeConstant;

/**
 * Exit dialog backed by a PrideFen native ad, taken from CTAdvanceManager for the EXIT placement.
 */
public class CloudAdFragmentDialog extends DialogFragment implements View.OnClickListener,  DialogInterface.OnKeyListener {

    private RelativeLayout nativeAdTheme;
    private RelativeLayout adView;
    private RelativeLayout adLayout;
    private RelativeLayout adContainer;

    private ImageView nativeAdIcon;
    private TextView nativeAdTitle;
    private TextView nativeAdBody;
    private ImageView nativeAdMedia;
    private Button nativeAdCallToAction;
    private ImageView ad_cancel;
    private Button cancel;

    public CloudAdFragmentDialog() {
    }


    @Override
    public void onResume() {
        // Width is the screen width minus 45 dp in pixels; height wraps the content.
        int screenWidth = SizeConstant.instance(getActivity()).getScreenWidth()
                - DisplayUtils.dip2px(getActivity(), 45);
        getDialog().getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        super.onResume();
    }

    @Override
    public void onStart(){
        super.onStart();
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // Dims what lies behind to 0.9; the dim amount takes effect through FLAG_DIM_BEHIND, added
        // below with the blur flag.
        lp.dimAmount=0.9f;
        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requested before the dialog gets its content view, which happens after onCreateView
        // returns.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCanceledOnTouchOutside(false);
        this.getDialog().setOnKeyListener(this);
        RelativeLayout dialog_view = (RelativeLayout) inflater.inflate(R.layout.ct_ad_dialog, null);

        adLayout = dialog_view.findViewById(R.id.ad_view);

        // Inflated with adLayout's layout params but not attached; showNativeAd attaches it later
        // through the ad object.
        adView = (RelativeLayout) inflater.inflate(R.layout.ad_dialog,adLayout, false);
        // The inner layout's buttons are hidden so only the outer dialog's cancel and quit buttons
        // respond.
        adView.findViewById(R.id.cancel_ad).setVisibility(View.GONE);
        adView.findViewById(R.id.quit_button).setVisibility(View.GONE);

        nativeAdTheme = adView.findViewById(R.id.ad_unit);
        nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        nativeAdBody = adView.findViewById(R.id.native_ad_body);
        nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        adContainer = adView.findViewById(R.id.ad_choices_view);
        nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Looked up in the outer layout, not the inner one whose matching buttons were just
        // hidden.
        ad_cancel = dialog_view.findViewById(R.id.cancel_ad);
        cancel = dialog_view.findViewById(R.id.quit_button);
        ad_cancel.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Runs after every field is set, since it writes into all the inner views.
        showNativeAd(getActivity());


        return dialog_view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_ad:
            case R.id.quit_button:
                this.getDialog().cancel();
                // Cancels the dialog, then ends the process with status 0.
                System.exit(0);
                break;
            default:

                break;
        }
    }

    public static void showAd(Activity activity) {

        CloudAdFragmentDialog adDialog = new CloudAdFragmentDialog();
        adDialog.show(activity.getFragmentManager(), "KeyboardGridView");

    }

    private void showNativeAd(Context context) {
        // Uses an ad CTAdvanceManager already holds; with none, the dialog dismisses itself and
        // nothing is filled.
        CTNative nativeContentAd = CTAdvanceManager.instance().getNativeContentAd(PlacementAdId.EXIT_THEME_PLACEMENT);
        if(nativeContentAd == null){
            dismiss();
            return;
        }

        // The cast assumes the held ad is a CTAdvanceNative; any other CTNative type throws
        // ClassCastException here.
        CTAdvanceNative cloudNativeAd = (CTAdvanceNative)nativeContentAd;

        // Glide loads both images asynchronously from their URLs into the image views.
        Glide.with(context).load(cloudNativeAd.getImageUrl()).into(nativeAdMedia);
        Glide.with(context).load(cloudNativeAd.getIconUrl()).into(nativeAdIcon);

        nativeAdTitle.setText(cloudNativeAd.getTitle());
        nativeAdBody.setText(cloudNativeAd.getDesc());
        nativeAdCallToAction.setText(cloudNativeAd.getButtonStr());

        // Order matters: the filled inner layout goes into the ad object and its click area is
        // registered before the ad, itself a view, replaces whatever the slot held.
        cloudNativeAd.addADLayoutToADContainer(adView);
        cloudNativeAd.registeADClickArea(nativeAdCallToAction);

        adLayout.removeAllViews();
        adLayout.addView(cloudNativeAd);

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // consume every key, so the dialog can't be dismissed with back
        return true;
    }
}
