package com.belbero.theme.statistic;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * Base of the click statistics: subclasses name their files in getFilesDir() and turn each into
 * the text to upload; this class posts them to the url.
 */
public abstract class AbstractStatistics {
    protected Context mContext;
    private String url;

    public AbstractStatistics(Context context, String url) {
        this.mContext = context;
        this.url = url;
    }

    /** The encrypted upload text of one file, or null to skip it. */
    protected abstract String getStatisticsContent(File file);

    /** Names of the files in context.getFilesDir() to upload. */
    protected abstract String[] getStatisticsFiles(Context context);

    protected abstract String getStatisticsExtension();

    protected abstract String getData();

    /**
     * On a new thread, reads each file and POSTs its content as the form field "data"; a file is
     * deleted once the server accepted it and kept for the next time otherwise.
     */
    public void sendPreviousStatisticsToServer() {
        // The file list is read and each POST is started on this thread. The sends do not wait for
        // one another, so several can be in flight at once.
        new Thread() {
            @Override
            public void run() {
                String[] names = getStatisticsFiles(mContext);
                // A null list ends the run with nothing sent.
                if (names == null) {
                    return;
                }
                for (String name : names) {
                    // Names are always resolved against getFilesDir(), whatever the subclass
                    // listed.
                    final File file = new File(mContext.getFilesDir(), name);
                    String content = getStatisticsContent(file);
                    // A skipped file stays on disk and is offered again on the next call.
                    if (content == null) {
                        continue;
                    }
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("data", content);
                    new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // Deleted only when the server accepted the upload. A failed file
                            // stays and is sent again on the next call.
                            file.delete();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Failures are only printed. Nothing retries until this method is
                            // called again.
                            error.printStackTrace();
                        }
                    });
                }
            }
        }.start();
    }
}
