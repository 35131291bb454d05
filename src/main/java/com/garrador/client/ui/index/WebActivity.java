/*
 * Shows a web page in a WebView, with a title resource id and URL taken from the intent. The
 * WebView is built in code and placed in the content frame only after its first page finishes
 * loading, through a main-thread Handler message. The back key steps back through the WebView's
 * history before closing the activity.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrador.client.BaseActivity;
import com.garrador.client.R;

public class WebActivity  extends BaseActivity implements  View.OnClickListener{
    /**
     * Message code used by the page-finished callback to ask the handler to attach the WebView.
     */
    private static final int action_init_succeed = 97;
    private static final String  URL_TAG = "_url";
    private static final String  TITLE_TAG = "_title";

    private WebView webView;

    private FrameLayout frameLayout;
    private String url;

    /**
     * Each finished page removes every child of the frame, including any placeholder from the
     * layout, and re-adds the WebView, so repeated loads leave exactly one WebView inside.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == action_init_succeed){
                frameLayout.removeAllViews();
                frameLayout.addView(webView);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Falls back to the app name when the caller gave no title.
        int titleRid = getIntent().getIntExtra(TITLE_TAG,R.string.app_name);
        url = getIntent().getStringExtra(URL_TAG);
        ((TextView)findViewById(R.id.comm_txt_title)).setText(titleRid);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        frameLayout = findViewById(R.id.content);
        // Not attached to the layout here. It loads while detached and appears only once the
        // handler adds it.
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setFocusableInTouchMode(false);
        webView.setVerticalScrollBarEnabled(true);
        WebSettings settings  = webView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        // Uses any cached copy, whether or not it has expired, and goes to the network only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setSupportZoom(true); //设置出现缩放工具 是否可以缩放

        settings.setBuiltInZoomControls(true);//设置显示缩放按钮
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                // Sent through the handler rather than adding the view directly, so the frame
                // change runs as a separate main-thread message after the callback returns.
                Message message = Message.obtain();
                message.what = action_init_succeed;
                handler.sendMessage(message);
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.comm_btn_left)
            finish();

    }

    @Override
    public void onDestroy() {
        // Any exception from destroy is swallowed so that super.onDestroy still runs.
        try {
            if (webView != null) {
                webView.destroy();
            }
        }catch (Exception e){}
        super.onDestroy();
    }

    @Override
// 设置回退
// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only consumed while the WebView has history. Otherwise normal back handling finishes the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * titleRid must be a string resource id; it is passed to TextView.setText as such.
     */
    public static void  toWebActivity(Activity act,int titleRid,String url){
        Intent intent = new Intent(act,WebActivity.class);
        intent.putExtra(TITLE_TAG,titleRid);
        intent.putExtra(URL_TAG,url);
        act.startActivity(intent);
    }
}
