package com.belbero.theme.statistic;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
     * On a new thread, POSTs "data=" + the content of each file; a file is deleted once the server
     * answered 200 and kept for the next time otherwise.
     */
    public void sendPreviousStatisticsToServer() {
        new Thread() {
            @Override
            public void run() {
                String[] names = getStatisticsFiles(mContext);
                if (names == null) {
                    return;
                }
                for (String name : names) {
                    File file = new File(mContext.getFilesDir(), name);
                    String content = getStatisticsContent(file);
                    if (content != null && post(content)) {
                        file.delete();
                    }
                }
            }
        }.start();
    }

    private boolean post(String content) {
        HttpURLConnection connection = null;
        try {
            byte[] body = ("data=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
