/*
 * Splash screen that shows a logo decoded from the file path given in the "Logo" intent extra, or
 * keeps the layout's image when there is no extra, and closes itself three seconds later.
 */
package com.galrevel.cimon.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.galrevel.cimon.R;

public class IMLogoActivity extends Activity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.logo);

        // スリープしない
        getWindow().addFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ImageView logoImage = (ImageView) findViewById(R.id.logoImageView);

        // Intent経由のパラメータを取得
        String logo = getIntent().getStringExtra("Logo");
        if (logo != null) {
            logoImage.setImageBitmap(BitmapFactory.decodeFile(logo));
        }

        // 3秒後に画面を閉じる
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                finish();
            }
        };
        // The delayed empty message reaches handleMessage after 3000 ms, which then calls
        // finish().
        handler.sendEmptyMessageDelayed(0, 3000);
    }
}
