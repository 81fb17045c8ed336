/*
 * Launcher screen whose three buttons all open MainActivity through one shared listener, which
 * tells them apart by view id. Its public static fields hold ad and client settings that other
 * screens read.
 */
package com.zenvoro.juicebaru.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvoro.juicebaru.R;

public class FirstActivity extends AppCompatActivity {

    public static String admob_id = "admob-app-id";
    /**
     * AppTest shows this choosing the banner: "admob" puts an AdMob AdView in MainActivity's
     * banner, "fb" a Facebook AdView.
     */
    public static String active_ads = "admob";
    public static String id_banner = "banner-id";
    /**
     * Appended as client_id to the search and stream URLs built in SearchActivity.
     */
    public static String sc = "client-id";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_first);

        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FirstActivity.this, MainActivity.class);
                if (view.getId() == R.id.top) {
                    intent.putExtra("chart", "top");
                } else if (view.getId() == R.id.trending) {
                    intent.putExtra("chart", "trending");
                }
                // The offline button matches neither id, so MainActivity gets no "chart" extra;
                // AppTest expects that to open the "Offline Music" list.
                startActivity(intent);
            }
        };
        findViewById(R.id.top).setOnClickListener(open);
        findViewById(R.id.trending).setOnClickListener(open);
        findViewById(R.id.offline).setOnClickListener(open);
    }
}
