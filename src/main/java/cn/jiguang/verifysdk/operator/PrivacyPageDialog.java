/*
 * Shows a web page in a full-screen dialog whose title bar is styled from JVerifyUIConfig. The
 * first showWithConfig call builds the views, guarded by created; every call then applies window
 * styling and shows the dialog. loadUrlWithTitle loads into the WebView and sets the title, so it
 * needs those views built first. The system back key and the title-bar button both step back
 * through WebView history and close the dialog once none remains. Dark rendering of the page
 * follows a config switch and the system night mode on Android 10 and later.
 */
package cn.jiguang.verifysdk.operator;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.util.AndroidUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class PrivacyPageDialog extends Dialog {

    private WebView webView;
    private TextView titleView;
    /**
     * Set on the first showWithConfig so that setupDialog runs once. Later shows reuse the built
     * views, so title-bar settings in a new config are not applied.
     */
    private AtomicBoolean created = new AtomicBoolean(false);

    public PrivacyPageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void setupDialog(JVerifyUIConfig config, Context context) {
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        setContentView(createContentView(config));

        // webView is assigned inside createContentView, so this has to follow the setContentView
        // call above.
        WebSettings settings = webView.getSettings();
        AndroidUtils.configureWebSettings(settings);

        // 根据开关设置强制深色模式
        applyForceDark(settings, context, config.isPrivacyViewDarkMode());

        webView.setWebChromeClient(new WebChromeClient());
        // Setting even an empty client keeps link navigation inside this WebView instead of
        // handing URLs to another app.
        webView.setWebViewClient(new WebViewClient() {});
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN with history is consumed. Returning false lets the dialog's own
                // back handling run when the page cannot go back.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private ViewGroup createContentView(JVerifyUIConfig config) {
        LinearLayout rootLayout = new LinearLayout(PrivacyPageDialog.this.getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        rootLayout.setLayoutParams(rootParams);
        // The button steps back in page history first and cancels the dialog only when no history
        // remains.
        View titleBar = createTitleBar(PrivacyPageDialog.this.getContext(), config, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goBackOrDismiss();

            }
        });
        rootLayout.addView(titleBar);

        webView = new WebView(PrivacyPageDialog.this.getContext());
        AndroidUtils.fixWebViewSecurity(webView);
        webView.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        rootLayout.addView(webView, webParams);
        // setFitsSystemWindows exists from API 14, hence the version check. It lets the layout be
        // padded for the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootLayout.setFitsSystemWindows(true);
        }
        return rootLayout;
    }

    private RelativeLayout createTitleBar(Context context, JVerifyUIConfig config, View.OnClickListener listener) {
        RelativeLayout mTitleBar = new RelativeLayout(context);
        // Extra height is added only with a transparent status bar, so the bar can extend beneath
        // it.
        int statusBarHeight = 0;
        if (config.isPrivacyStatusBarTransparent()) {
            statusBarHeight = AndroidUtils.getStatusBarHeight(context);
        }
        // The status bar height is added to 49 before dpToPx, so it is treated as dp. For example,
        // 24 gives dpToPx(context, 73).
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LoginUIHelper.dpToPx(context, 49 + statusBarHeight));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mTitleBar.setLayoutParams(layoutParams);

        titleView = new TextView(context);
        titleView.setMaxWidth(LoginUIHelper.dpToPx(context, 300));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleView.setLayoutParams(titleParams);
        titleView.setTextSize(config.getDimensionUnit(), config.getPrivacyNavTitleTextSize());
        mTitleBar.addView(titleView);


        mTitleBar.setBackgroundColor(config.getPrivacyNavColor());
        titleView.setTextColor(config.getPrivacyNavTitleTextColor());
        titleView.getPaint().setFakeBoldText(config.isPrivacyNavTitleTextBold());
        // Half the added height is used as top padding to move the title below the status bar.
        // Integer division drops an odd half, so 25 becomes 12.
        titleView.setPadding(0, LoginUIHelper.dpToPx(context, statusBarHeight / 2), 0, 0);

        // A button supplied in the config is reused as it is; otherwise a default ImageView is
        // built.
        View backBtn = config.getPrivacyNavReturnBtn();
        if (backBtn == null) {
            ImageView btnReturn = new ImageView(context);
            RelativeLayout.LayoutParams btnReturnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            btnReturnParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            btnReturnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            btnReturnParams.setMargins(LoginUIHelper.dpToPx(context, 12),0,0,0);
            btnReturn.setLayoutParams(btnReturnParams);
            btnReturn.setBackgroundColor(Color.TRANSPARENT);
            btnReturn.setPadding(0, LoginUIHelper.dpToPx(context, statusBarHeight / 2), 0, 0);
            String btnReturnPath = config.getPrivacyNavReturnBtnPath();
            if (TextUtils.isEmpty(btnReturnPath)) {
                btnReturnPath = "umcsdk_return_bg";
            }
            // The path is tried as a bitmap first; if that yields nothing, it is resolved as a
            // drawable resource name.
            Drawable drawable = AndroidUtils.loadBitmapDrawable(btnReturnPath);
            if (drawable != null) {
                btnReturn.setImageDrawable(drawable);
            } else {
                btnReturn.setImageResource(AndroidUtils.getDrawableId(context, btnReturnPath));
            }
            btnReturn.setScaleType(ImageView.ScaleType.CENTER_CROP);
            backBtn = btnReturn;
            backBtn.setClickable(true);
        } else {
            // A view can have only one parent. Detaching it from a previous title bar avoids
            // IllegalStateException in the addView below.
            ViewParent parent = backBtn.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(backBtn);
            }
        }
        if (listener != null) {
            backBtn.setOnClickListener(listener);
        }
        mTitleBar.addView(backBtn);

        return mTitleBar;
    }

    private void goBackOrDismiss() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            this.cancel();
        }
    }

    /**
     * 根据开关为WebView启用/禁用强制深色模式（适用于Android 10.0+）
     * 注意：在Android 9.0及以下版本，即使enable=true也不生效
     *
     * @param settings WebView设置对象
     * @param context  用于检查系统深色模式状态的上下文
     * @param enable   是否启用强制深色模式
     */
    public void applyForceDark(WebSettings settings, Context context, boolean enable) {

        // 获取系统当前的深色模式配置
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Only MODE_NIGHT_YES counts as dark, so MODE_NIGHT_AUTO or MODE_NIGHT_NO leads to
        // FORCE_DARK_OFF even when enable is true.
        int nightMode = uiModeManager.getNightMode();

        if (enable) {
            // 系统处于深色模式，才启用强制深色
            if (nightMode == UiModeManager.MODE_NIGHT_YES) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 10.0及以上
                    // FORCE_DARK_ON=2：强制开启深色
                    settings.setForceDark(WebSettings.FORCE_DARK_ON);
                }
            } else {
                // 系统处于浅色模式，强制禁用深色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    settings.setForceDark(WebSettings.FORCE_DARK_OFF);
                }
            }
        } else {
            // 强制深色开关关闭，禁用强制深色模式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                settings.setForceDark(WebSettings.FORCE_DARK_OFF);
            }
        }
    }

    public void loadUrlWithTitle(String url, String title){
        // Requires the views from the first showWithConfig, since webView is null until then.
        webView.loadUrl(url);
        if(titleView != null){
            titleView.setText(title);
        }
    }
    public void showWithConfig(JVerifyUIConfig config, Context context){

        if(!created.getAndSet(true)){
            setupDialog(config, context);
        }
        // Window styling is reapplied on every show, so a changed config updates the window but
        // not the title bar that was already built.
        LoginUIHelper.applyWindowStyle(getWindow(), config.isPrivacyStatusBarHidden(), config.isPrivacyStatusBarTransparent(), config.isNavTransparent(), config.isPrivacyStatusBarColorWithNav(), false, config.isPrivacyStatusBarDarkMode(), config.isPrivacyVirtualButtonTransparent(), config.getPrivacyNavColor(), config.getPrivacyVirtualButtonColor(), config.isNavBarDarkMode(), config.isVirtualButtonHidden());
        super.show();
    }
}
