// Stand-in for the Facebook share SDK's com.facebook.share.widget.ShareDialog: hands the link, title, description and
// image address to the Facebook app (com.facebook.katana) with an ACTION_SEND intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    /** canShow is static, so it asks the package manager of the last dialog's application. */
    private static Context appContext;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    /** True when the Facebook app is installed (false before any dialog was made). */
    public static boolean canShow(Class<?> contentType) {
        // This needs the Facebook app and an earlier dialog. The SDK can also share links on the
        // web.
        if (appContext == null) {
            return false;
        }
        try {
            appContext.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString());
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
        intent.putExtra("description", content.getContentDescription());
        intent.putExtra("image_url", String.valueOf(content.getImageUrl()));
        activity.startActivity(intent);
    }
}
