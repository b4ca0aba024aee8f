/*
 * Shows a full-screen dialog that the user cannot close. Two seconds after it is shown, it opens
 * adjustUrl with a VIEW intent and dismisses itself. A background thread does the waiting and then
 * posts the open-and-dismiss step to the handler. Because of that post, startActivity and dismiss
 * run on the thread that built the dialog. The dismiss override clears that handler's queue.
 */
package com.belbero.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belbero.theme.lovecandies.R;

public class DownloadDialog extends Dialog{
    private Context context;
    private String adjustUrl;
    /**
     * Bound to the looper of the thread that constructs the dialog, normally the main thread. The
     * timer thread posts here so that UI work does not run on the timer thread.
     */
    private Handler handler = new Handler();
    public DownloadDialog(Context context, String adjustUrl) {
        super(context, R.style.CommonAlertDialog);
        this.context = context;
        this.adjustUrl = adjustUrl;
        // Together with the empty onBackPressed, this leaves dismiss() as the only way the dialog
        // closes.
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_layout, null);
        setContentView(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window exists once super.onCreate has run, and the attributes set here make the
        // dialog cover the whole screen.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void show() {
        super.show();
        // The wait runs on its own thread, so show() returns at once and the UI thread is not
        // blocked for the 2000 ms.
        new Thread("DownloadDialogThread") {
            @Override
            public void run() {
                SystemClock.sleep(2000);
               handler.post(new Runnable() {
                   @Override
                   public void run() {
                       Intent it = new Intent("android.intent.action.VIEW", Uri.parse(adjustUrl));
                       context.startActivity(it);
                       // Closes the dialog right after the VIEW activity is started, so it does
                       // not remain behind it.
                       dismiss();
                   }
               });
            }
        }.start();
    }

    /**
     * Left empty without calling super, so the back key does not cancel the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Drops any runnable that is queued but has not yet run, so a pending open-and-dismiss
        // step is discarded.
        handler.removeCallbacksAndMessages(null);
    }
}
