/*
 * Shows a Facebook native ad for the exit placement in a dialog whose two buttons close the whole
 * app. showAd creates and shows it. onCreateView looks up the ad views, then asks AdManager to
 * show the ad with this dialog as the target, and the INativeAdView methods write the ad's text,
 * media and choices view into those views. Touching outside and every key are ignored, leaving the
 * buttons to close it.
 */
package com.belbero.theme.adUi;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.INativeAdView;
import com.belbero.theme.ad.PlacementAdId;
import com.belbero.theme.lovecandies.R;
import com.belbero.theme.utils.DisplayUtils;
import com.belbero.theme.utils.SizeConstant;

import java.util.List;

public class AdFragmentDialog extends DialogFragment implements View.OnClickListener, INativeAdView,DialogInterface.OnKeyListener {

    private RelativeLayout adContainer;
    private RelativeLayout nativeAdTheme;
    private ImageView nativeAdIcon;
    private TextView nativeAdTitle;
    private TextView nativeAdBody;
    private MediaView nativeAdMedia;
    private Button nativeAdCallToAction;
    private ImageView ad_cancel;
    private TextView cancel;

    public AdFragmentDialog() {
    }


    @Override
    public void onResume() {
        // Width is the screen width less a 45 dp margin converted to pixels; height follows the
        // content.
        int screenWidth = SizeConstant.instance(getActivity()).getScreenWidth()
                - DisplayUtils.dip2px(getActivity(), 45);
        getDialog().getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must run before the dialog window gets its content, which DialogFragment sets after
        // onCreateView returns.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCanceledOnTouchOutside(false);
        this.getDialog().setOnKeyListener(this);
        View view = inflater.inflate(R.layout.ad_dialog, null);

        nativeAdTheme = view.findViewById(R.id.ad_unit);
        nativeAdIcon = nativeAdTheme.findViewById(R.id.native_ad_icon);
        nativeAdTitle = nativeAdTheme.findViewById(R.id.native_ad_title);
        nativeAdBody = nativeAdTheme.findViewById(R.id.native_ad_body);
        nativeAdMedia = nativeAdTheme.findViewById(R.id.native_ad_media);
        // setAdChoicesView later adds the ad choices view into this container.
        adContainer = nativeAdTheme.findViewById(R.id.ad_choices_view);
        nativeAdCallToAction = nativeAdTheme.findViewById(R.id.native_ad_call_to_action);

        ad_cancel = view.findViewById(R.id.cancel_ad);
        cancel = view.findViewById(R.id.quit_button);
        ad_cancel.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // The request comes after all lookups so the INativeAdView callbacks find their views set,
        // whether they run now or later.
        AdManager.instance().showNativeAd(getActivity(),PlacementAdId.EXIT_THEME_PLACEMENT, this);

        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_ad:
            case R.id.quit_button:
                // Whichever button was pressed, the dialog is cancelled first and then the process
                // ends with status 0.
                this.getDialog().cancel();
                System.exit(0);
                break;
            default:

                break;
        }
    }

    @Override
    public void setNativeAdCallToAction(String adCallToAction) {
        nativeAdCallToAction.setText(adCallToAction);
    }


    @Override
    public void setNativeAdTitle(String adTitle) {
        nativeAdTitle.setText(adTitle);
    }

    @Override
    public void setNativeAdBody(String adBody) {
        nativeAdBody.setText(adBody);
    }

    /**
     * This layout has no social context view, so the text is dropped.
     */
    @Override
    public void setNativeAdSocialContext(String adSocialContext) {

    }

    @Override
    public ImageView getAdIconView() {

        return nativeAdIcon;
    }

    @Override
    public void setNativeAd(NativeAd nativeAd) {
        nativeAdMedia.setNativeAd(nativeAd);
    }

    @Override
    public void setAdChoicesView(AdChoicesView adChoicesView) {
        adContainer.addView(adChoicesView);
    }

    @Override
    public View getRegisterViewForInteraction() {
        // The whole ad unit layout is returned as the view registered for interaction.
        return nativeAdTheme;
    }

    @Override
    public List<View> getListRegisterViewForInteraction() {
        // No list is given, leaving the single view above as the registered one.
        return null;
    }

    public static void showAd(Activity activity) {

        // Each call builds a new dialog and shows it through the activity's fragment manager under
        // a fixed tag.
        AdFragmentDialog adDialog = new AdFragmentDialog();
        adDialog.show(activity.getFragmentManager(), "KeyboardGridView");

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // consume every key, so the dialog can't be dismissed with back
        return true;
    }
}
