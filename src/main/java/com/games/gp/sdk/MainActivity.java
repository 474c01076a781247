/*
 * Builds a vertical test screen in code: an edit field and five buttons that call Adunion4Unity to
 * initialise, to show three kinds of ad by id string, and to close the banner. Only the first
 * button calls init and setHandleName, so the show buttons run against whatever state the library
 * has before it is pressed. The back key ends both the activity and the process.
 */
package com.games.gp.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ltad.core.Adunion4Unity;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout mainView = new LinearLayout(this);
        LinearLayout.LayoutParams lpMainView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainView.setLayoutParams(lpMainView);
        mainView.setOrientation(LinearLayout.VERTICAL);

        EditText divView = new EditText(this);
        LinearLayout.LayoutParams lpDiv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        divView.setLayoutParams(lpDiv);
        mainView.addView(divView);

        // Init must come before setHandleName here; the handle name is passed exactly as written.
        Button btnInit = new Button(this);
        btnInit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Adunion4Unity.init(MainActivity.this);
                Adunion4Unity.setHandleName(MainActivity.this, "aaaaa");
            }
        });
        btnInit.setText("初始化");
        mainView.addView(btnInit);

        Button btnShowBanner = new Button(this);
        // The three show buttons differ only in the id string they pass to showAd.
        btnShowBanner.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Adunion4Unity.showAd(MainActivity.this, "8");
            }
        });
        btnShowBanner.setText("banner");
        mainView.addView(btnShowBanner);

        Button btnShowFull = new Button(this);
        btnShowFull.setText("全屏");
        btnShowFull.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Adunion4Unity.showAd(MainActivity.this, "11");
            }
        });
        mainView.addView(btnShowFull);

        Button btnShowVideo = new Button(this);
        btnShowVideo.setText("视频");
        btnShowVideo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Adunion4Unity.showAd(MainActivity.this, "41");
            }
        });

        // This button is created after the video button's listener, but the addView calls below
        // still put video before close-banner on screen.
        Button btnCloseBanner = new Button(this);
        btnCloseBanner.setText("关闭banner");
        btnCloseBanner.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Adunion4Unity.closeBannerAd(MainActivity.this);
            }
        });

        // Final screen order is edit field, init, banner, full screen, video, close banner.
        mainView.addView(btnShowVideo);

        mainView.addView(btnCloseBanner);

        setContentView(mainView);

    }

    /**
     * For the back key, System.exit(0) ends the process, so the super call below is reached only
     * for other keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(MainActivity.this, "退出", Toast.LENGTH_SHORT).show();
            finish();
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }
}
