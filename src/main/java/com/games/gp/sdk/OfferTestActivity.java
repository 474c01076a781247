/*
 * Test screen that builds an offer click link from device identifiers, then opens and fetches it.
 * The url field is the state shared by all three steps, and they run in order: tap a label, then
 * generate, then open. Tapping a label sets url to a base link. Generate reads the advertising id
 * on a worker thread and sends it to mHandler as what 1, which appends the device ids and copies
 * the link into editUrl. Open starts a browser intent and fetches the same link on another thread,
 * posting the outcome as what 2 for textResult.
 */
package com.games.gp.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.games.gp.sdks.account.HttpClientUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class OfferTestActivity extends Activity {

    private Button btnGenerate = null;
    private EditText editUrl = null;
    private TextView textResult = null;
    private TextView textViewUsa = null;
    private TextView textViewHk = null;
    private Button btnOpen = null;
    /**
     * Empty until a label is tapped. The labels replace it, the what 1 case appends to it, and the
     * open button reads it. Text typed into editUrl is never read back, so editing it does not
     * change what is opened.
     */
    String url = "";
    /**
     * The field initialiser runs when the activity is constructed on the main thread, so this
     * Handler binds to the main looper. That lets both worker threads touch views only through it.
     * what 1 carries the advertising id and what 2 carries the result text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try{
                        String id = (String) msg.obj;
                        // Every lookup runs before anything is appended. If one throws, for
                        // example getDeviceId without the phone-state permission, the catch prints
                        // it and url and editUrl stay exactly as they were.
                        String android_id = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        String imei = tm.getDeviceId();
                        // Both base links already hold a query string, so each parameter starts
                        // with '&'. Each successful generate appends one more full set, so url
                        // keeps growing until a label resets it.
                        url += "&gaid=" + id; //广告id
                        url += "&sub_affid=lt_01"; //sub渠道号
                        url += "&android_id=" + android_id; //android id
                        url += "&imei=" + imei; //设备IMEI
                        url += "&aff_sub1=" + android_id;
                        editUrl.setText(url);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // Shows the text built by the fetch thread, already prefixed as a normal reply
                    // or an exception message.
                    String ret = (String) msg.obj;
                    textResult.setText(ret);
                    break;
                default:
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setOnClick();
    }

    private void initView(){
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        textViewUsa = new TextView(this);
        textViewUsa.setText("选择美国订单");
        textViewUsa.setTextSize(16f);
        LinearLayout.LayoutParams lp_offerLabel = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both labels get this same LayoutParams object below, so they share the 50/70/0/50
        // margins.
        lp_offerLabel.setMargins(50,70,0,50);
        textViewUsa.setLayoutParams(lp_offerLabel);

        textViewHk = new TextView(this);
        textViewHk.setText("选择香港订单");
        textViewHk.setTextSize(16f);
        textViewHk.setLayoutParams(lp_offerLabel);

        btnGenerate = new Button(this);
        btnGenerate.setText("生成链接地址");
        LinearLayout.LayoutParams lp_btnGenerate = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnGenerate.setLayoutParams(lp_btnGenerate);

        editUrl = new EditText(this);
        editUrl.setTextSize(16f);
        LinearLayout.LayoutParams lp_editUrl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        editUrl.setLayoutParams(lp_editUrl);

        btnOpen = new Button(this);
        btnOpen.setText("跳转浏览器打开");
        LinearLayout.LayoutParams lp_btnOpen = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnOpen.setLayoutParams(lp_btnOpen);

        textResult = new TextView(this);
        textResult.setTextSize(16f);
        LinearLayout.LayoutParams lp_textResult = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textResult.setLayoutParams(lp_textResult);

        // Views stack in this order: the two offer labels, generate, the url field, open, then the
        // result text.
        linearLayout.addView(textViewUsa);
        linearLayout.addView(textViewHk);
        linearLayout.addView(btnGenerate);
        linearLayout.addView(editUrl);
        linearLayout.addView(btnOpen);
        linearLayout.addView(textResult);

        setContentView(linearLayout);
    }

    private void setOnClick(){
        textViewUsa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(OfferTestActivity.this, "选择美国offer", Toast.LENGTH_SHORT).show();
                // Replaces url outright, so any parameters appended for the other offer are
                // dropped.
                url = "http://click.mobflower.com/mobflower/link.do/YOUR_US_LINK_TOKEN?aff_id=YOUR_AFF_ID&offer_id=YOUR_US_OFFER_ID";
            }
        });
        textViewHk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(OfferTestActivity.this, "选择香港offer", Toast.LENGTH_SHORT).show();
                url = "http://click.mobflower.com/mobflower/link.do/YOUR_HK_LINK_TOKEN?aff_id=YOUR_AFF_ID&offer_id=YOUR_HK_OFFER_ID";
            }
        });
        btnGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdvertisingIdInfo blocks, and Play services refuses to run it on the main
                // thread, so it runs on a new thread. Its result goes back through mHandler.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(OfferTestActivity.this);
                            String adId = info.getId();
                            // A null or empty id sends no message, so the button then does nothing
                            // visible. Exceptions are only printed.
                            if(adId != null && !"".equals(adId)) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = adId;
                                mHandler.sendMessage(msg);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens url in a browser and, at the same time, fetches the same url on a worker
                // thread. A link no app takes, such as the empty one before an offer is chosen,
                // opens nothing and only the fetch runs.
                Intent intent=new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // This runs whether or not the browser started. Success and exception both post
                // exactly one what 2 message, so textResult always gets updated.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String ret = HttpClientUtil.getString(url);
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = "正常返回：" + ret;
                            mHandler.sendMessage(msg);
                        }catch (Exception e){
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = "异常信息：" + e.getMessage();
                            mHandler.sendMessage(msg);
                        }

                    }
                }.start();
            }
        });
    }
}
