/*
 * Runs a GET request on a background thread and acts only when the server answers HTTP 200 with a
 * body of exactly "1". In that case it hands a message to its Handler, which loads a banner ad
 * into the given AdView and shows a toast. The Handler lets the ad load run on the thread that
 * created this object rather than on the network thread. Any IOException ends the thread quietly,
 * so no ad is requested.
 */
package com.brilador.babyface.babyface;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThreadActivity extends Thread{

    AdView mView = null;

    /**
     * Stores the view that handleMessage later fills.
     */
    public ThreadActivity(AdView myView) { mView = myView;}

    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so this
     * object must be created on the UI thread for loadAd to run there.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only a message carrying show set to "1" triggers the ad request, and run sends no
            // other kind.
            if (msg.getData().getString("show").equals("1")) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mView.loadAd(adRequest);
                Toast.makeText(mView.getContext(),"您就是救世主, 为了山区的孩子, 您每点击一次广告, 就相当于为山区的孩子捐了一分钱!", Toast.LENGTH_LONG).show();
            }
        }
    };

    // 服务器返回 "1" 时才加载广告
    public void run() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://www.app.example/appPhone.php");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charset","UTF-8");
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                // Lines are joined without separators, so a reply of "1" followed by a newline
                // still equals "1".
                String str = convertStreamToString(is);
                if (str.equals("1")) {
                    Bundle b = new Bundle();
                    b.putString("show", "1");
                    Message msg = new Message();
                    msg.setData(b);
                    myHandler.sendMessage(msg);
                }
            }
        } catch (IOException e) {
            // A network failure just ends the thread, and the finally block still disconnects.
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the whole stream line by line with the platform default charset and closes it. On a
     * read error the trace is printed and whatever was read so far is returned.
     */
    public String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while((line = reader.readLine()) != null){
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
