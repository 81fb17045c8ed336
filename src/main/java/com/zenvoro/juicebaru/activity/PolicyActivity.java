/*
 * Shows the policy string resource as the entire screen: one TextView built in code becomes the
 * content view, under a fixed window title.
 */
package com.zenvoro.juicebaru.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvoro.juicebaru.R;

public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TextView text = new TextView(this);
        text.setText(R.string.policy);
        setContentView(text);
        setTitle("Privacy Policy");
    }
}
