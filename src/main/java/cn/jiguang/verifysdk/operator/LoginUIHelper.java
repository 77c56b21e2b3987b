/*
 * Builds the one-click login page and the SMS-code login page inside an Activity, entirely in
 * code, from the JVerifyUIConfig fetched for one screen orientation. After the page is built, it
 * drives that UI: the loading indicator, the login button's enabled state, the privacy checkbox
 * and the hint toast or privacy dialog. initLoginView or initSmsLoginView must run first, because
 * they create the login button, checkbox and inputs that showLoading, setPrivacyChecked and
 * similar methods use. Both builders style the window, then pick a video, GIF or image background
 * in that order of priority. They add a nav bar unless the page is in dialog mode, then fill a
 * content layout whose children place each other through fixed numeric view ids. Checkbox toggles,
 * dialog confirmation and custom-view clicks all update the shared privacyChecked flag and the
 * login button, and are passed on to the listeners given at construction.
 */
package cn.jiguang.verifysdk.operator;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.config.CustomViewClickListener;
import cn.jiguang.verifysdk.config.CustomViewInfo;
import cn.jiguang.verifysdk.facade.AuthManager;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One instance serves one page build: the view fields below are filled while the page is built and
 * are read by the public state methods afterwards, so calling those methods on an unbuilt helper
 * can hit null fields.
 */
public class LoginUIHelper {

    /**
     * Built-in spinner, created inside the login button only when the config has no custom loading
     * view; while it is null, showLoading, hideLoading and dismissLoading fall back to the
     * config's custom loading view.
     */
    private LoadingView loadingView;
    /**
     * Shown as the number text; stays null when the second constructor is used, and a null text
     * displays as empty.
     */
    private String phoneNumber;
    private View.OnClickListener clickListener;
    /**
     * Mirrors the checkbox state; the wrapper click handler toggles from this flag, and
     * setPrivacyChecked and the dialog confirm button write it alongside the box.
     */
    private boolean privacyChecked;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private RelativeLayout loginButton;
    /**
     * True when the host asked for a disabled login button; the checkbox handling reads it so that
     * ticking the box does not re-enable a button the host disabled.
     */
    private boolean loginDisabled;
    private Operator operator;
    /**
     * Package-visible and created by createPrivacyLayout, so it stays null on an SMS page built
     * without an SMS privacy list.
     */
    CheckBox privacyCheckBox;
    private EditText phoneInput;
    TextView verifyCodeButton;
    EditText verifyCodeInput;
    private CustomViewClickListener viewCallback;
    /**
     * Agreement list last used to build privacy text, including any default entry that
     * createPrivacyTextView inserted; it is replaced every time that method runs, which includes
     * each time the privacy dialog opens.
     */
    List<PrivacyBean> privacyBeans;
    /**
     * GifView root installed as the Activity content; the background setup methods add to it and
     * paint it, so it must exist before they run.
     */
    private RelativeLayout rootLayout;
    private JVerifyUIConfig config;
    /**
     * Non-null only when a background video path was configured and the view was created;
     * stopVideo and startVideo do nothing otherwise.
     */
    private CustomVideoView videoView;

    public JVerifyUIConfig getConfig() {
        return config;
    }

    public List<PrivacyBean> getPrivacyBeans() {
        return privacyBeans;
    }

    /**
     * Builds the one-click page and returns false when any step inside the try throws, for example
     * the logo builder raising Resources.NotFoundException when neither the configured logo nor
     * the app icon gives a drawable. Window styling, backgrounds and bottom views run before the
     * try, so their exceptions are not turned into false.
     */
    public boolean initLoginView(Activity activity){
        // Translucent navigation is requested first; applyWindowStyle may clear this flag again
        // when the virtual-button colour is customised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            int option = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.addFlags(option);
        }

        applyWindowStyle(activity.getWindow(),config.isStatusBarHidden(),config.isStarusBarTransparent(),config.isNavTransparent(),
                config.isStatusBarColorWithNav(),config.isDialogMode(),config.isStatusBarDarkMode(),config.isVirtualButtonTransparent(),config.getNavColor(),config.getVirtualButtonColor(),
                config.isNavBarDarkMode(),config.isVirtualButtonHidden());
        rootLayout = new GifView(activity);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Background priority is video, then GIF, then image: each step receives whether an
        // earlier one succeeded and skips itself if so. With nothing configured, the image step
        // paints the root white.
        boolean isShowVideo = setupVideoBackground(activity,false);
        boolean isShowGif = setupGifBackground(activity,isShowVideo);
        setupImageBackground(activity,isShowGif);

        activity.setContentView(rootLayout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Lets the root pad itself for the system bars; together with setClipToPadding(true),
            // children are clipped to the padded area instead of drawing under the bars.
            rootLayout.setFitsSystemWindows(true);
        }

        rootLayout.setClipToPadding(true);
        // Bottom custom views go straight into the root before the nav bar and the content layout,
        // so those later children draw over them.
        addBottomViews(rootLayout, config);

        RelativeLayout androidLoginNavBarLayout = null;

        try{
            // Dialog mode sizes the window from config and adds no nav bar; otherwise the window
            // is reset to full screen and a nav bar with id 1002 is added to the root.
            if(!config.isDialogMode()){
                setFullScreenWindow(activity);
                androidLoginNavBarLayout = createNavBar(activity, config ,clickListener,false);
                rootLayout.addView(androidLoginNavBarLayout);
            }else{
                setDialogWindowLayout(activity,config);
            }
            RelativeLayout curLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Places the content layout under the nav bar with id 1002; in dialog mode no sibling
            // has that id, so the rule has no anchor and the content starts at the top.
            rllp.addRule(RelativeLayout.BELOW, 1002);
            curLayout.setLayoutParams(rllp);
            rootLayout.addView(curLayout);
            // Receives null in dialog mode, in which case nav-bar custom views are not added at
            // all.
            addNavCustomViews(activity,androidLoginNavBarLayout,config);

            // Child order here only sets drawing order; the children position each other through
            // ids their builders assign, such as logo 1003, auth block 1004, login button 1007 and
            // privacy row 1008.
            curLayout.addView(createLogoView(activity, config ,false));

            // Must run before createPrivacyView, because the checkbox builder reads loginButton to
            // set the button's first enabled state.
            curLayout.addView(createAuthLayout(activity, loginDisabled ,false));

            curLayout.addView(createPrivacyView(activity, false));

            // Only OPERATOR_CMHK pages get the bottom tip line.
            if (operator == Operator.OPERATOR_CMHK) {
                curLayout.addView(createTipView(config,activity));
            }
            // viewCallback is passed by value here, so setViewCallback must be called before this
            // build for the content custom views to reach it.
            addContentCustomViews(curLayout,config,viewCallback,false);
            // Added last, so a custom loading view draws above every other content child.
            addLoadingView(curLayout,config);
        }catch (Throwable e){
            Logger.debug("LoginUIHelper","UI资源加载异常 :" +e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * SMS variant of initLoginView: it reads the SMS getters, adds phone and code inputs to the
     * auth block, adds no tip view and builds the privacy row only when an SMS privacy list is
     * configured. It returns false on any Throwable inside the try.
     */
    public boolean initSmsLoginView(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            int option = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.addFlags(option);
        }
        applyWindowStyle(activity.getWindow(),config.isStatusBarHidden(),config.isStarusBarTransparent(),config.isNavTransparent(),
                config.isStatusBarColorWithNav(),config.isDialogMode(),config.isStatusBarDarkMode(),config.isVirtualButtonTransparent(),config.getNavColor(),config.getVirtualButtonColor(),
                config.isNavBarDarkMode(),config.isVirtualButtonHidden());

        rootLayout = new GifView(activity);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        boolean isShowVideo = setupVideoBackground(activity,false);
        boolean isShowGif = setupGifBackground(activity,isShowVideo);
        setupImageBackground(activity,isShowGif);

        activity.setContentView(rootLayout);

        rootLayout.setFitsSystemWindows(true);

        rootLayout.setClipToPadding(true);
        addBottomViews(rootLayout, config);

        RelativeLayout androidLoginNavBarLayout = null;
        try {
            if(!config.isDialogMode()){
                setFullScreenWindow(activity);
                androidLoginNavBarLayout = createNavBar(activity, config ,clickListener, true);
                rootLayout.addView(androidLoginNavBarLayout);
            }else{
                setDialogWindowLayout(activity,config);
            }
            RelativeLayout curLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            rllp.addRule(RelativeLayout.BELOW, 1002);
            curLayout.setLayoutParams(rllp);
            rootLayout.addView(curLayout);

            addNavCustomViews(activity,androidLoginNavBarLayout,config);

            curLayout.addView(createLogoView(activity, config ,true));

            curLayout.addView(createAuthLayout(activity, loginDisabled ,true));

            // Without an SMS privacy list no checkbox is created, so privacyCheckBox stays null
            // and setPrivacyChecked cannot be used for this page.
            if (config.getSmsPrivacyBeanList() != null) {
                curLayout.addView(createPrivacyView(activity, true));
            }
            addContentCustomViews(curLayout,config,viewCallback,true);
            addLoadingView(curLayout,config);
        }catch (Throwable e){
            Logger.debug("LoginUIHelper","UI资源加载异常 :" +e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Null until an SMS page has been built, since only that build creates the get-code button.
     */
    public TextView getVerifyCodeView() {
        if (verifyCodeButton != null) {
            return verifyCodeButton;
        }
        return null;
    }

    /**
     * Returns the input trimmed at both ends, for example " 12345 " becomes "12345"; null until an
     * SMS page has been built.
     */
    public String getPhoneNumber() {
        if (phoneInput != null) {
            return phoneInput.getText().toString().trim();
        }
        return null;
    }

    public String getVerifyCode() {
        if (verifyCodeInput != null) {
            return verifyCodeInput.getText().toString().trim();
        }
        return null;
    }

    /**
     * setChecked fires the box's change listener when the state actually changes, which swaps the
     * image and updates the login button. The privacy row must already exist, because the checkbox
     * is used without a null check.
     */
    public void setPrivacyChecked(boolean checked) {
        privacyCheckBox.setChecked(checked);
        this.privacyChecked = checked;
    }

    /**
     * Empties the config's lists in place, so later page builds from this config add no custom or
     * bottom views; views already on screen stay where they are.
     */
    public void clearCustomViews(){
        List<CustomViewInfo> customViewList = config.getCustomViews();
        if(customViewList!=null){
            customViewList.clear();
        }
        List<CustomViewInfo> bottomViewList = config.getBottomViewList();
        if(bottomViewList!=null){
            bottomViewList.clear();
        }
    }

    /**
     * Takes effect only for pages built after this call, since addContentCustomViews receives the
     * value at build time.
     */
    public void setViewCallback(CustomViewClickListener customViewCallback) {
        this.viewCallback = customViewCallback;
    }

    /**
     * Starts the built-in spinner, or else shows and animates the config's custom loading view. It
     * then makes the login button unclickable so it cannot be pressed again while loading.
     * loginButton is used without a null check, so a page must be built first.
     */
    public void showLoading(){
        if(this.loadingView!=null){
            this.loadingView.show();
        }else{
            View loadingView = config.getCustomLoadingView();
            Animation loadingAnimation = config.getLoadingAnimation();
            if(loadingView!=null){
                loadingView.setVisibility(View.VISIBLE);
                if(loadingAnimation != null){
                    loadingView.startAnimation(loadingAnimation);
                }
            }
        }
        loginButton.setClickable(false);
    }

    /**
     * Reverse of showLoading; the login button becomes clickable again even when no loading view
     * exists at all.
     */
    public void hideLoading(){
        if(this.loadingView!=null){
            this.loadingView.hide();
        }else{
            View loadingView = config.getCustomLoadingView();
            if(loadingView!=null){
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
            }
        }
        loginButton.setClickable(true);
    }

    /**
     * Stores the inverse so that later checkbox changes keep the button disabled; enabling here
     * does not look at the checkbox state.
     */
    public void setLoginEnabled(boolean enabled){
        this.loginDisabled = !enabled;
        loginButton.setEnabled(enabled);
    }

    /**
     * Like hideLoading, but the button becomes clickable only when a built-in or custom loading
     * view was found; with neither, its clickability is left unchanged.
     */
    public void dismissLoading(){
        if(this.loadingView!=null){
            this.loadingView.hide();
            loginButton.setClickable(true);
        }else{
            View loadingView = config.getCustomLoadingView();
            if(loadingView!=null){
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
                loginButton.setClickable(true);
            }
        }
    }

    /**
     * Does nothing when hint toasts are disabled; otherwise shows the config's own toast or, if
     * none is set, a short default toast on the application context.
     */
    public void showHintToast(Context context){
        if(context==null){
           return;
        }
        if(config.isEnableHintToast() && config.getHintToast() == null){
            Toast.makeText(context.getApplicationContext(), "请点击同意协议", Toast.LENGTH_SHORT).show();
        }else if(config.isEnableHintToast() && config.getHintToast() != null){
            config.getHintToast().show();
        }
    }

    /**
     * The dialog needs both an Activity context and the dialog option turned on; any other case
     * falls back to showHintToast, which may itself do nothing.
     */
    public void checkPrivacy(Context context,boolean sms){
        if(context==null){
            return;
        }
        if((context instanceof Activity) && config.isEnablePrivacyCheckDialog()){
            showPrivacyDialog((Activity)context,sms);
        }else{
            showHintToast(context);
        }
    }

    /**
     * Builds a new privacy dialog around a dialog-style privacy text; confirming it ticks the box
     * and then passes the click to the shared login listener. Always returns true.
     */
    public boolean showPrivacyDialog(final Activity context,boolean sms) {
        final LoginPrivacyCheckDialog dialog;
        Context applicationContext = context.getApplicationContext();
        // When the style lookup throws or finds nothing, the value stays 0, which selects the
        // constructor without a theme.
        int styleId = 0;
        try{
            styleId = AndroidUtils.getStyleId(applicationContext,"ActivityDialogStyle");
        }catch (Throwable e){}
        if(styleId > 0){
            dialog = new LoginPrivacyCheckDialog(context,styleId);
        }else{
            dialog = new LoginPrivacyCheckDialog(context);
        }
        if(!dialog.isShowing()){
            // Rebuilding the text here also replaces privacyBeans and runs the default-entry check
            // again on the bean list.
            View view = createPrivacyTextView(context, config, operator, true, sms);
            dialog.setCustomView(view);
            dialog.setLogButtonListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Ticking first runs the checkbox change listener, so its image and button
                    // updates happen before the host's click listener sees the press.
                    privacyCheckBox.setChecked(true);
                    clickListener.onClick(v);
                    // The flag is written only after the host listener returns, so code that reads
                    // privacyChecked during that call still sees the old value.
                    privacyChecked = true;
                }
            });

            dialog.setEventListener(new CustomViewClickListener(){
                @Override
                public void onCustomViewClick(CustomViewInfo customViewInfo) {
                    // Runs the item's callback with the view's own context and then cancels the
                    // dialog; any Throwable, such as one from a null view, is logged and not
                    // thrown further.
                    try {
                        JVerifyUIClickCallback customClickCallback = customViewInfo.callback;
                        Context mContext = customViewInfo.view.getContext();
                        if (customClickCallback != null) {
                            customClickCallback.onClicked(mContext, customViewInfo.view);
                        }
                        dialog.cancel();
                    } catch (Throwable e) {
                        Logger.warn("LoginUIHelper", "onCustomViewClick. warning = " + e.getMessage());
                    }
                }
            });
            dialog.showDialog(context,config);
        }
        return true;
    }

    /**
     * No-op when no background video view was created.
     */
    public void stopVideo(Activity activity){
        if(videoView!=null){
            videoView.stopPlayback();
        }
    }

    /**
     * No-op when no background video view was created.
     */
    public void startVideo(Activity activity){
        if(videoView!=null){
            videoView.start();
        }
    }

    /**
     * Selects the operator-specific slogan text, the default agreement entry and, for
     * OPERATOR_CMHK, the bottom tip. OPERATOR_SMS gets none of these, and OPERATOR_TEST_UI gets
     * only an agreement entry.
     */
    public static enum Operator {
        OPERATOR_CU,
        OPERATOR_CT,
        OPERATOR_CM,
        OPERATOR_CMHK,
        OPERATOR_SMS,
        OPERATOR_TEST_UI
    }

    /**
     * Reads the UI config for the given orientation once; every build and state method uses that
     * one config object afterwards.
     */
    public LoginUIHelper(Operator operator, String phoneNumber, boolean privacyChecked, int orientation, boolean loginDisabled, View.OnClickListener clickListener, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.phoneNumber = phoneNumber;
        this.operator = operator;
        this.clickListener = clickListener;
        this.privacyChecked = privacyChecked;
        this.checkedListener = checkedChangeListener;
        this.loginDisabled = loginDisabled;
        this.config = AuthManager.getInstance().getUIConfig(orientation);
    }

    /**
     * Leaves operator and phoneNumber null, so pages built this way get no operator slogan, no
     * default agreement entry and an empty number text.
     */
    public LoginUIHelper(boolean privacyChecked, int orientation, boolean loginDisabled, View.OnClickListener clickListener, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.clickListener = clickListener;
        this.privacyChecked = privacyChecked;
        this.checkedListener = checkedChangeListener;
        this.loginDisabled = loginDisabled;
        this.config = AuthManager.getInstance().getUIConfig(orientation);
    }

    /**
     * Acts only on API 23 and above; it ORs the immersive and hide-navigation flags into the decor
     * view's current flags, so flags set earlier are kept.
     */
    public static void hideVirtualButtons(Window window, boolean virtualButtonHidden) {
        if (window != null) {
            if (virtualButtonHidden) {
                int sysUiFlags = window.getDecorView().getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    sysUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                    sysUiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    window.getDecorView().setSystemUiVisibility(sysUiFlags);
                }
            }
        }
    }

    /**
     * Applies the window options in a fixed order. The order matters because the translucent
     * branch replaces the decor view's system UI flags wholesale, while every later step reads the
     * current flags and adds to them or removes from them.
     */
    public static void applyWindowStyle(Window window, boolean statusBarHidden, boolean statusBarTransparent, boolean navTransparent,
                                        boolean statusBarColorWithNav, boolean dialogMode, boolean statusBarDarkMode, boolean virtualButtonTransprent,
                                        int navColor, int virtualButtonColor, boolean navBarDarkMode, boolean virtualButtonHidden) {
        // 设置全面屏模式
        if (statusBarHidden) {
            // Fullscreen hides the status bar; above API 28 the window may also draw into the
            // short-edge display cutout.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // 设置沉浸式布局
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Cleared first so that only the branch below decides whether the status bar ends up
            // translucent.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        boolean isTranslucentStatus = statusBarTransparent;
        // A transparent nav bar carries its colour under the status bar only outside dialog mode;
        // for example, navTransparent and statusBarColorWithNav both true with dialogMode true
        // gives false here.
        boolean isNavStatus = navTransparent && statusBarColorWithNav && !dialogMode;
        if (isTranslucentStatus || isNavStatus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Assigns rather than ORs the flags, which discards earlier system UI bits; this
                // is why it comes before the light-bar steps that build on the current flags.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && statusBarColorWithNav && !dialogMode) {
            window.setStatusBarColor(navColor);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !statusBarColorWithNav) {
            window.setStatusBarColor(Color.BLACK);
        }
        // 设置深色模式，这种模式下，状态栏的文字和图标颜色将是深色的
        int statusBarFlags = window.getDecorView().getSystemUiVisibility();
        if (statusBarDarkMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(statusBarFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (!statusBarDarkMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(statusBarFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // 设置底部虚拟按键背景颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only when enabled: the navigation bar gets the configured colour, and the content
            // may lay out behind it.
            if (virtualButtonTransprent) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(virtualButtonColor);
                int flags = window.getDecorView().getSystemUiVisibility();
                window.getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
        }
        // For API 23 to 29 the light-navigation bit is toggled in the decor flags; API 30 and
        // above use the insets controller for the same effect.
        int statusBarNavFlags = window.getDecorView().getSystemUiVisibility();
        if (navBarDarkMode) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(statusBarNavFlags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | 0x80000000);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.getDecorView().getWindowInsetsController().setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            }
        } else if (!navBarDarkMode) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(statusBarNavFlags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.getDecorView().getWindowInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            }
        }
        // Runs last, so its immersive flags are ORed onto everything set above.
        hideVirtualButtons(window, virtualButtonHidden);
    }

    /**
     * Turns the Activity window into a floating panel: dim amount, width and height converted from
     * dp, a horizontal offset, and gravity at the bottom or the centre. The vertical offset is
     * applied only in centred mode.
     */
    private void setDialogWindowLayout(Activity activity, JVerifyUIConfig config) {
        Window mWindow = activity.getWindow();
        if (mWindow != null) {

            // 设置页面背景遮罩透明度
            mWindow.setDimAmount(config.getDimAmount());
            WindowManager.LayoutParams mlp = mWindow.getAttributes();
            // For example, a width of 300 dp at density 3 gives 900.5, stored as 900 px; a
            // configured -1 or -2 passes through unchanged as MATCH_PARENT or WRAP_CONTENT.
            mlp.width = dpToPx(activity.getApplicationContext(), config.getDialogWidth());
            mlp.height = dpToPx(activity.getApplicationContext(), config.getDialogHeight());
            mlp.x = dpToPx(activity, config.getDialogOffsetX());

            // 弹窗是否贴底部显示
            if (config.isDialogBottom()) {
                mlp.gravity = Gravity.BOTTOM;
            } else {
                mlp.gravity = Gravity.CENTER;
                mlp.y = dpToPx(activity, config.getDialogOffsetY());
            }
            mWindow.setAttributes(mlp);
        }
    }

    /**
     * Resets size, offset and gravity to a full-screen window and drops the window background, so
     * the root view's own background is what shows.
     */
    private void setFullScreenWindow( Activity activity) {
        activity.getWindow().setBackgroundDrawable(null);
        Window mWindow = activity.getWindow();
        if (mWindow != null) {
            WindowManager.LayoutParams mlp = mWindow.getAttributes();
            mlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            mlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            mlp.x = 0;
            mlp.y = 0;
            mlp.gravity = Gravity.CENTER;
            mWindow.setAttributes(mlp);
        }
    }

    /**
     * Builds the nav bar (id 1002) with a return button (id 1001) and a centred title. It is
     * static and gets the listener as a parameter, so it touches no instance state.
     */
    static RelativeLayout createNavBar(Context context,JVerifyUIConfig config,View.OnClickListener clickListener,boolean isSms) {
        RelativeLayout navBarLayout = new RelativeLayout(context);//整体导航栏布局

        // Only a transparent status bar needs extra height, because the bar then draws underneath
        // it.
        final int statusBarHeight;
        if(config.isStarusBarTransparent()){
            statusBarHeight = AndroidUtils.getStatusBarHeight(context);
        }else{
            statusBarHeight = 0;
        }

        // The height is 49 plus the status bar height, and the sum is converted as dp; with an
        // opaque status bar that is exactly 49 dp.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(context, 49 + statusBarHeight));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        navBarLayout.setLayoutParams(lp);

        ImageButton back = new ImageButton(context);//登录页 返回按钮
        LayoutParams buttonLp = new LayoutParams(
                dpToPx(context, config.getNavReturnBtnWidth()), dpToPx(context, config.getNavReturnBtnHeight()));
        int mLeftOffsetX = config.getNavReturnBtnOffsetX();
        int mTopOffsetY = config.getNavReturnBtnOffsetY();
        int mRightOffsetX = config.getNavReturnBtnRightOffsetX();

        // A top offset of -1 means none was configured. A WRAP_CONTENT (-2) height then centres
        // the button vertically, padded down by half the status bar height; any other height uses
        // the status bar height as the top margin.
        if (mTopOffsetY == -1) {
            mTopOffsetY = 0;
            if (config.getNavReturnBtnHeight() == -2) {
                back.setPadding(0, dpToPx(context, statusBarHeight / 2), 0, 0);
                buttonLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            } else {
                mTopOffsetY = statusBarHeight;
            }
        }

        /**返回按钮靠左或靠右*/
        if (mRightOffsetX == -1) {
            // A right offset of -1 anchors the button left with the left offset; any other value
            // anchors it right and drops the left offset, for example right offset 16 gives
            // margins (0, top, 16 dp, 0).
            buttonLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            mRightOffsetX = 0;
        } else {
            buttonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            mLeftOffsetX = 0;
        }

        buttonLp.setMargins(dpToPx(context, mLeftOffsetX), dpToPx(context, mTopOffsetY), dpToPx(context, mRightOffsetX), 0);
        back.setLayoutParams(buttonLp);
        // The same shared listener also serves the login and get-code buttons.
        if (clickListener != null) {
            back.setOnClickListener(clickListener);
        }
        back.setId(1001);

        back.setBackgroundColor(Color.TRANSPARENT);
        if (config.isNavReturnBtnHidden()) {
            back.setVisibility(View.GONE);
        }

        TextView titleText = new TextView(context);
        LayoutParams textLp = new LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleText.setLayoutParams(textLp);
        titleText.setTextSize(config.getDimensionUnit(), config.getNavTextSize());
        titleText.getPaint().setFakeBoldText(config.isNavTextBold());
        // The title is padded down by half the status bar height, like the centred return button,
        // so both sit in the part of the bar below the status bar.
        titleText.setPadding(0, dpToPx(context, statusBarHeight / 2), 0, 0);
        navBarLayout.addView(back);
        navBarLayout.addView(titleText);
        navBarLayout.setId(1002);
        /**导航栏 背景颜色 */
        navBarLayout.setBackgroundColor(config.getNavColor());

        if (isSms) {
            titleText.setText(config.getSmsNavText());
        } else {
            titleText.setText(config.getNavText());
        }
        /**导航栏 标题颜色 */
        titleText.setTextColor(config.getNavTextColor());

        // A drawable loaded from the path becomes the button background; otherwise the name is
        // resolved as a drawable resource and set as the image. Any exception falls back to the
        // default return resource name.
        int resId = 0;
        try {
            String imageName = config.getNavReturnImgPath();
            Drawable drawable = AndroidUtils.loadBitmapDrawable(imageName);
            if (drawable != null) {
                back.setBackgroundDrawable(drawable);
            }else{
                resId = AndroidUtils.getDrawableId(context, imageName);
            }
        } catch (Exception e) {
            resId = AndroidUtils.getDrawableId(context,"umcsdk_return_bg");
        }
        if (resId != 0) {
            back.setImageResource(resId);
        }
        back.setScaleType(ImageView.ScaleType.CENTER_CROP);

        /**是否透明导航 */
        if (config.isNavTransparent()) {
            // Transparent mode overrides the nav colour set above.
            navBarLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        if (config.isNavHidden()) {
            navBarLayout.setVisibility(View.GONE);
        }
        return navBarLayout;
    }


    /**
     * 授权登录界面logo
     */
    private ImageView createLogoView(Context context,JVerifyUIConfig config,boolean isSms) {

        // SMS pages read the SMS logo settings; sizes are in dp, and -1 or -2 pass through dpToPx
        // unchanged.
        int logoWidth = isSms ? config.getSmsLogoWidth() : config.getLogoWidth();
        int logoHeight = isSms ? config.getSmsLogoHeight() : config.getLogoHeight();
        ImageView logoImgView = new ImageView(context);

        LayoutParams lp = new LayoutParams(dpToPx(context,logoWidth), dpToPx(context,logoHeight));

        int logoOffsetX = isSms ? config.getSmsLogoOffsetX() : config.getLogoOffsetX();
        int logoOffsetY = isSms ? config.getSmsLogoOffsetY() : config.getLogoOffsetY();
        int logoOffsetBottomY = isSms ? config.getSmsLogoOffsetBottomY() : config.getLogoOffsetBottomY();
        // A left offset anchors the logo to the parent's left edge; -1 centres it horizontally
        // with no left margin.
        if (logoOffsetX != -1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else {
            logoOffsetX = 0;
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }

        // 用户设置了距离底部偏移量的属性，则相对于底部进行调整，否则则默认距离标题栏下方
        if (logoOffsetBottomY != -1) {
            // A bottom offset takes priority and zeroes the top offset; for example, top 80 and
            // bottom 40 give ALIGN_PARENT_BOTTOM with a 40 dp bottom margin. Without one, the logo
            // sits below id 1002 with the top offset.
            logoOffsetY = 0;
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            logoOffsetBottomY = 0;
            lp.addRule(RelativeLayout.BELOW, 1002);
        }
        lp.setMargins(dpToPx(context, logoOffsetX), dpToPx(context, logoOffsetY), 0, dpToPx(context, logoOffsetBottomY));
        logoImgView.setLayoutParams(lp);
        logoImgView.setId(1003);
        if (isSms ? config.isSmsLogoHidden() : config.isLogoHidden()) {
            // INVISIBLE rather than GONE, so the hidden logo still takes up its space in the
            // layout.
            logoImgView.setVisibility(View.INVISIBLE);
            return logoImgView;
        }
        // Defaults to the app icon; a configured name is tried as a drawable resource first and,
        // if that throws, as a loadable file.
        Drawable logoDrawable = AndroidUtils.getAppIconDrawable(context);
        int resId = 0;
        String imageName = isSms ? config.getSmsLogoResName() : config.getLogoResName();
        if (!TextUtils.isEmpty(imageName)) {
            try {
                resId = AndroidUtils.getDrawableId(context, imageName);
                // getDrawable throws when the lookup gave 0, which sends a missing resource name
                // to the file fallback with resId still 0.
                logoDrawable = context.getResources().getDrawable(resId);
            } catch (Throwable e) {
                Logger.verbose("LoginUIHelper","logo Image :" + imageName + " not found, error is:" + e);
                logoDrawable = AndroidUtils.loadBitmapDrawable(imageName);
            }
        }
        if (resId != 0) {
            logoImgView.setBackgroundResource(resId);
        } else {
            if (logoDrawable != null) {
                logoImgView.setBackgroundDrawable(logoDrawable);
            } else {
                // Propagates to the init method's catch, which then returns false.
                throw new Resources.NotFoundException("app icon resource not found ");
            }
        }
        return logoImgView;
    }

    /**
     * 授权登录界面其他内容
     */
    private RelativeLayout createAuthLayout(Context context, boolean isLoginDisabled, boolean isSms) {

        RelativeLayout authContentLayout = new RelativeLayout(context);
        authContentLayout.setId(1004);
        RelativeLayout.LayoutParams authContentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        authContentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        authContentLayout.setLayoutParams(authContentParams);

        authContentLayout.addView(createNumberView(context));//本机号码

        authContentLayout.addView(createSloganView(context, config, operator, isSms));

        if (isSms) {
            authContentLayout.addView(createPhoneTextView(context));
            phoneInput = createPhoneInput(context);
            authContentLayout.addView(phoneInput);
            authContentLayout.addView(createFirstSeparator(context));
            authContentLayout.addView(createVerifyCodeLabel(context));
            verifyCodeInput = createVerifyCodeInput(context);
            authContentLayout.addView(verifyCodeInput);
            verifyCodeButton = createGetVerifyCodeButton(context);
            authContentLayout.addView(verifyCodeButton);
            // The get-code button uses the same click listener as the login and return buttons.
            verifyCodeButton.setOnClickListener(clickListener);
            authContentLayout.addView(createSecondSeparator(context));
        }
        loginButton = createLoginButton(context, config, isLoginDisabled, clickListener, isSms);
        // The built-in spinner is created only when there is no custom loading view; a custom one
        // is added separately by addLoadingView.
        if (config.getCustomLoadingView() == null) {
            loadingView = createLoadingView(context);
            loginButton.addView(loadingView);
        }
        authContentLayout.addView(loginButton);
        // Added after the views that refer to its id; RelativeLayout resolves id rules no matter
        // what order the children were added in.
        authContentLayout.addView(createBottomLayout(context));
        return authContentLayout;
    }

    /**
     * The label's id 3001 anchors the phone input to its right and the first separator and code
     * label below it.
     */
    private TextView createPhoneTextView(Context context) {
        TextView phoneTextView = new TextView(context);
        phoneTextView.setText("手机号");
        RelativeLayout.LayoutParams phoneTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int phoneTextViewOffsetX = config.getSmsPhoneTextViewOffsetX();
        int phoneTextViewOffsetY = config.getSmsPhoneTextViewOffsetY();
        phoneTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        phoneTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        phoneTextParams.setMargins(dpToPx(context, phoneTextViewOffsetX), dpToPx(context, phoneTextViewOffsetY), 0, dpToPx(context, 0));
        phoneTextView.setLayoutParams(phoneTextParams);

        phoneTextView.setTextSize(config.getDimensionUnit(), config.getSmsPhoneTextViewTextSize());
        phoneTextView.setTextColor(config.getSmsPhoneTextViewTextColor());
        phoneTextView.setId(3001);
        return phoneTextView;
    }

    /**
     * Uses a phone keyboard and no underline background, takes its size from config, and sits
     * right of label 3001 on the same baseline.
     */
    private EditText createPhoneInput(Context context) {
        EditText phoneInput = new EditText(context);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setHint("请输入手机号码");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            phoneInput.setBackground(null);
        }
        RelativeLayout.LayoutParams phoneInputParams = new RelativeLayout.LayoutParams(config.getSmsPhoneInputViewWidth(),
                config.getSmsPhoneInputViewHeight());

        int phoneInputOffsetX = config.getSmsPhoneInputViewOffsetX();
        int phoneInputOffsetY = config.getSmsPhoneInputViewOffsetY();
        phoneInputParams.addRule(RelativeLayout.RIGHT_OF, 3001);
        phoneInputParams.addRule(RelativeLayout.ALIGN_BASELINE, 3001);
        phoneInputParams.setMargins(dpToPx(context, phoneInputOffsetX), dpToPx(context, phoneInputOffsetY), 0, dpToPx(context, 0));
        phoneInput.setLayoutParams(phoneInputParams);
        phoneInput.setTextSize(config.getDimensionUnit(), config.getSmsPhoneInputViewTextSize());
        phoneInput.setTextColor(config.getSmsPhoneInputViewTextColor());
        phoneInput.setId(3002);
        return phoneInput;
    }

    private View createFirstSeparator(Context context) {
        View separator = new View(context);
        // A two-dp line placed below the phone label, with configured left, top and right margins.
        separator.setId(3);
        RelativeLayout.LayoutParams separatorparams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, dpToPx(context, 2));

        int separatorOffsetX = config.getSmsFirstSeperLineOffsetX();
        int separatorOffsetY = config.getSmsFirstSeperLineOffsetY();
        int separatorOffsetR = config.getSmsFirstSeperLineOffsetR();
        separatorparams.setMargins(dpToPx(context, separatorOffsetX), dpToPx(context, separatorOffsetY), dpToPx(context, separatorOffsetR), 0);
        separatorparams.addRule(RelativeLayout.BELOW, 3001);
        separator.setLayoutParams(separatorparams);
        separator.setBackgroundColor(config.getSmsFirstSeperLineColor());
        return separator;
    }

    private View createSecondSeparator(Context context) {
        View separator = new View(context);
        // Id 3007 lets the SMS login button sit below this line when a top offset is configured.
        separator.setId(3007);
        RelativeLayout.LayoutParams separatorparams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, dpToPx(context, 2));

        int separatorOffsetX = config.getSmsSecondSeperLineOffsetX();
        int separatorOffsetY = config.getSmsSecondSeperLineOffsetY();
        int separatorOffsetR = config.getSmsSecondSeperLineOffsetR();
        separatorparams.setMargins(dpToPx(context, separatorOffsetX), dpToPx(context, separatorOffsetY), dpToPx(context, separatorOffsetR), 0);
        separatorparams.addRule(RelativeLayout.BELOW, 3005);
        separator.setLayoutParams(separatorparams);
        separator.setBackgroundColor(config.getSmsSecondSeperLineColor());
        return separator;
    }

    /**
     * The code label (id 3004) sits below the phone label; the code input is placed to its right.
     */
    private TextView createVerifyCodeLabel(Context context) {
        TextView verifyLabelView = new TextView(context);
        verifyLabelView.setText("验证码");
        RelativeLayout.LayoutParams verifyLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int verifyLabelOffsetX = config.getSmsVerifyCodeTextViewOffsetX();
        int verifyLabelOffsetY = config.getSmsVerifyCodeTextViewOffsetY();
        verifyLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        verifyLabelParams.addRule(RelativeLayout.BELOW, 3001);
        verifyLabelParams.setMargins(dpToPx(context, verifyLabelOffsetX), dpToPx(context, verifyLabelOffsetY), 0, dpToPx(context, 0));
        verifyLabelView.setLayoutParams(verifyLabelParams);
        verifyLabelView.setTextSize(config.getDimensionUnit(), config.getSmsVerifyCodeTextSize());
        verifyLabelView.setTextColor(config.getSmsVerifyCodeTextViewTextColor());
        verifyLabelView.setId(3004);
        return verifyLabelView;
    }

    private EditText createVerifyCodeInput(Context context) {
        verifyCodeInput = new EditText(context);
        verifyCodeInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        verifyCodeInput.setHint("请输入验证码");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            verifyCodeInput.setBackground(null);
        }
        RelativeLayout.LayoutParams verifyCodeParams = new RelativeLayout.LayoutParams(config.getSmsVerifyCodeEditTextViewWidth(), config.getSmsVerifyCodeEditTextHeight());

        int verifyCodeOffsetX = config.getSmsVerifyCodeEditTextViewOffsetX();
        int verifyCodeOffsetY = config.getSmsVerifyCodeEditTextViewOffsetY();
        int verifyCodeOffsetR = config.getSmsVerifyCodeEditTextOffsetR();
        verifyCodeParams.addRule(RelativeLayout.RIGHT_OF, 3004);
        verifyCodeParams.addRule(RelativeLayout.ALIGN_BASELINE, 3004);
        verifyCodeParams.setMargins(dpToPx(context, verifyCodeOffsetX), dpToPx(context, verifyCodeOffsetY), verifyCodeOffsetR, dpToPx(context, 0));
        verifyCodeInput.setLayoutParams(verifyCodeParams);
        verifyCodeInput.setTextSize(config.getDimensionUnit(), config.getSmsVerifyCodeEditTextViewTextSize());
        verifyCodeInput.setTextColor(config.getSmsVerifyCodeEditTextViewTextColor());
        // Id 3005 anchors the get-code button's baseline and the second separator.
        verifyCodeInput.setId(3005);
        return verifyCodeInput;
    }

    private TextView createGetVerifyCodeButton(Context context) {
        TextView getVerifyCodeButton = new TextView(context);
        getVerifyCodeButton.setText("获取验证码");
        RelativeLayout.LayoutParams getVerifyCodeButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int getVerifyCodeButtonOffsetX = config.getSmsGetVerifyCodeTextViewOffsetX();
        int getVerifyCodeButtonOffsetY = config.getSmsGetVerifyCodeTextViewOffsetY();
        int getVerifyCodeButtonOffsetR = config.getSmsGetVerifyCodeTextViewOffsetR();
        // A left offset of -1 aligns the button to the parent's right edge, with a right margin of
        // 20 when the right offset is also -1 and the configured right offset otherwise. Any other
        // left offset aligns its right edge with input 3005 and drops the right offset.
        if (getVerifyCodeButtonOffsetX == -1) {
            if (getVerifyCodeButtonOffsetR == -1) {
                getVerifyCodeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                getVerifyCodeButtonOffsetX = 0;
                getVerifyCodeButtonOffsetR = 20;
            } else {
                getVerifyCodeButtonOffsetX = 0;
                getVerifyCodeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        } else {
            getVerifyCodeButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, 3005);
            getVerifyCodeButtonOffsetR = 0;
        }
        getVerifyCodeButtonParams.addRule(RelativeLayout.ALIGN_BASELINE, 3005);
        getVerifyCodeButtonParams.setMargins(dpToPx(context, getVerifyCodeButtonOffsetX), dpToPx(context, getVerifyCodeButtonOffsetY), getVerifyCodeButtonOffsetR, dpToPx(context, 0));
        getVerifyCodeButton.setLayoutParams(getVerifyCodeButtonParams);

        getVerifyCodeButton.setTextSize(config.getDimensionUnit(), config.getSmsGetVerifyCodeTextSize());
        getVerifyCodeButton.setTextColor(config.getSmsGetVerifyCodeTextViewTextColor());
        getVerifyCodeButton.setId(3006);
        // The background is tried first as a file drawable, then as a resource name; any failure
        // keeps the default TextView background.
        int resId = 0;
        try {
            String imageName = this.config.getSmsGetVerifyCodeBtnBackgroundPath();
            if (!TextUtils.isEmpty(imageName)) {
                Drawable drawable = AndroidUtils.loadBitmapDrawable(imageName);
                if (drawable != null) {
                    getVerifyCodeButton.setBackgroundDrawable(drawable);
                } else {
                    resId = AndroidUtils.getDrawableId(context, imageName);
                }
            }
        } catch (Throwable e) {
        }
        if (resId != 0) {
            getVerifyCodeButton.setBackgroundResource(resId);
        }
        return getVerifyCodeButton;
    }

    /**
     * A zero-height strip pinned to the bottom of the auth block; views with bottom offsets align
     * to it through id 1011.
     */
    private RelativeLayout createBottomLayout(Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setId(1011);
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layout.setLayoutParams(bottomLayoutParams);
        return layout;
    }

    /**
     * 本机号码
     */
    private TextView createNumberView(Context context) {
        TextView numberView = new TextView(context);
        RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(
                dpToPx(context, config.getNumberFieldWidth()),
                dpToPx(context, config.getNumberFieldHeight()));
        // 当用户定义距离底部的属性则相对底部调整，否则默认在标题栏下方
        // 如果距离左右两边存在限制
        int mLeftOffsetX = config.getNumberOffsetX();
        int mTopOffsetY = config.getNumFieldOffsetY();
        int mBottomOffsetY = config.getNumberFieldOffsetBottomY();
        // A left offset of -1 centres the number horizontally; any other value anchors it left
        // with that margin.
        if (config.getNumberOffsetX() != -1) {
            numberParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            mLeftOffsetX = 0;
            numberParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        // A bottom offset aligns the number's bottom with strip 1011 and zeroes the top offset;
        // otherwise the number sits below id 1002 with the top offset.
        if (config.getNumberFieldOffsetBottomY() != -1) {
            mTopOffsetY = 0;
            numberParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1011);
        } else {
            mBottomOffsetY = 0;
            numberParams.addRule(RelativeLayout.BELOW, 1002);
        }
        numberParams.setMargins(dpToPx(context, mLeftOffsetX), dpToPx(context, mTopOffsetY), 0, dpToPx(context, mBottomOffsetY));
        numberView.setGravity(Gravity.CENTER);
        numberView.setTextSize(config.getDimensionUnit(), config.getNumberSize());
        numberView.setText(phoneNumber);
        numberView.setId(1005);
        numberView.setTextColor(config.getNumberColor());
        numberView.setLayoutParams(numberParams);
        numberView.getPaint().setFakeBoldText(config.isNumberTextBold());
        return numberView;
    }

    /**
     * Builds the slogan (id 1006). SMS pages use the SMS settings and a fixed SMS-login text;
     * other pages get a text chosen by operator. Language types 0, 1 and 2 select three variants,
     * and any other value leaves the text empty.
     */
    private TextView createSloganView(Context context, JVerifyUIConfig config, Operator op, boolean isSms) {
        TextView sloganView = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        int mLeftOffsetX = isSms ? config.getSmsSloganOffsetX() : config.getSloganOffsetX();
        int mTopOffsetY = isSms ? config.getSmsSloganOffsetY() : config.getSloganOffsetY();
        int mBottomOffsetY = isSms ? config.getSmsSloganOffsetBottomY() : config.getSloganBottomOffsetY();
        if (mLeftOffsetX != -1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            mLeftOffsetX = 0;
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        }
        // 判断用户是否定义了距离顶部的距离
        if (mTopOffsetY != -1) {// 用户定义了距离顶部距离
            // A top offset anchors the slogan to the parent's top and ignores the bottom offset;
            // -1 instead aligns it with bottom strip 1011 using the bottom offset.
            mBottomOffsetY = 0;
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            mTopOffsetY = 0;
            // 与底部布局对齐
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, 1011);
        }
        lp.setMargins(dpToPx(context, mLeftOffsetX), dpToPx(context, mTopOffsetY), 0, dpToPx(context, mBottomOffsetY));
        sloganView.setLayoutParams(lp);
        sloganView.setTextSize(config.getDimensionUnit(), isSms ? config.getSmsSloganTextSize() : config.getSloganTextSize());
        sloganView.setTextColor(isSms ? config.getSmsSloganTextColor() : config.getSloganTextColor());
        sloganView.setId(1006);

        if (isSms) {
            if (config.getAppLanguageType() == 0) {
                sloganView.setText("短信验证码登录");
            } else if (config.getAppLanguageType() == 1) {
                sloganView.setText("短信驗證碼登入");
            } else if (config.getAppLanguageType() == 2) {
                sloganView.setText("SMS Verification Code Login");
            }
            if (config.isSmsSloganHidden()) {
                sloganView.setVisibility(View.GONE);
            }
        } else {
            if (op == Operator.OPERATOR_CU) {
                if (config.getAppLanguageType() == 0) {
                    sloganView.setText("中国联通提供认证服务");
                } else if (config.getAppLanguageType() == 1) {
                    sloganView.setText("中國聯通提供認證服務");
                } else if (config.getAppLanguageType() == 2) {
                    sloganView.setText("China Unicom Provides Limited Number Verification Service");
                }
            } else if (op == Operator.OPERATOR_CT) {
                if (config.getAppLanguageType() == 0) {
                    sloganView.setText("天翼账号提供认证服务");
                } else if (config.getAppLanguageType() == 1) {
                    sloganView.setText("天翼賬號提供認證服務");
                } else if (config.getAppLanguageType() == 2) {
                    sloganView.setText("China Telecom Provides Limited Number Verification Service");
                }
            } else if (op == Operator.OPERATOR_CM) {
                if (config.getAppLanguageType() == 0) {
                    sloganView.setText("中国移动提供认证服务");
                } else if (config.getAppLanguageType() == 1) {
                    sloganView.setText("中國移動提供認證服務");
                } else if (config.getAppLanguageType() == 2) {
                    sloganView.setText("China Mobile Provides Limited Number Verification Service");
                }
            } else if (op == Operator.OPERATOR_CMHK) {
                if (config.getAppLanguageType() == 0) {
                    sloganView.setText("中国移动香港提供认证服务");
                } else if (config.getAppLanguageType() == 1) {
                    sloganView.setText("中國移動香港提供認證服務");
                } else if (config.getAppLanguageType() == 2) {
                    sloganView.setText("China Mobile Hong Kong Provides Limited Number Verification Service");
                }
            }
            // Hidden slogans are GONE, so they take no space.
            if (config.isSloganHidden()) {
                sloganView.setVisibility(View.GONE);
            }
        }
        sloganView.getPaint().setFakeBoldText(config.isSloganTextBold());
        return sloganView;
    }

    /**
     * The button is a RelativeLayout (id 1007) holding a centred label, so createAuthLayout can
     * add the spinner inside it. Its enabled state starts as !loginDisabled and can then be
     * narrowed by the checkbox builder.
     */
    private RelativeLayout createLoginButton(Context context, JVerifyUIConfig config, boolean loginDisabled, View.OnClickListener clickListener, boolean isSms) {
        RelativeLayout loginButton = new RelativeLayout(context);
        int width = isSms ? config.getSmsLogBtnWidth() : config.getLogBtnWidth();
        int height = isSms ? config.getSmsLogBtnHeight() : config.getLogBtnHeight();
        LayoutParams lp = new LayoutParams(dpToPx(context, width),
                dpToPx(context, height));
        // 点【本机号码一键登录】按钮
        int logBtnOffsetX = isSms ? config.getSmsLogBtnOffsetX() : config.getLogBtnOffsetX();
        int logBtnOffsetY = isSms ? config.getSmsLogBtnOffsetY() : config.getLogBtnOffsetY();
        int logBtnBottomOffsetY = isSms ? config.getSmsLogBtnBottomOffsetY() : config.getLogBtnBottomOffsetY();
        // A left offset of -1 centres the button horizontally; any other value anchors it left
        // with that margin.
        if (logBtnOffsetX != -1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            logBtnOffsetX = 0;
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }

        // With a top offset the button goes below SMS separator 3007 or, on the one-click page,
        // below id 1002; -1 instead aligns it to bottom strip 1011 with the bottom offset.
        if (logBtnOffsetY != -1) {
            logBtnBottomOffsetY = 0;
            if (isSms) {
                lp.addRule(RelativeLayout.BELOW, 3007);
            } else {
                lp.addRule(RelativeLayout.BELOW, 1002);
            }
        } else {
            logBtnOffsetY = 0;
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, 1011);
        }
        lp.setMargins(dpToPx(context, logBtnOffsetX), dpToPx(context, logBtnOffsetY), 0, dpToPx(context, logBtnBottomOffsetY));
        loginButton.setLayoutParams(lp);
        loginButton.setId(1007);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView loginTextView = new TextView(context);
        loginTextView.setTextSize(config.getDimensionUnit(), isSms ? config.getSmsLogBtnTextSize() : config.getLogBtnTextSize());
        loginTextView.setLayoutParams(textParams);
        loginTextView.setText(isSms ? config.getSmsLogBtnText() : config.getLogBtnText());
        loginTextView.setTextColor(isSms ? config.getSmsLogBtnTextColor() : config.getLogBtnTextColor());
        loginTextView.getPaint().setFakeBoldText(isSms ? config.isSmsLogBtnTextBold() : config.isLogBtnTextBold());
        loginButton.addView(loginTextView);

        // Same background chain as the return button: a file drawable, otherwise a resource name,
        // and on an exception the default login-button resource name.
        int resId = 0;
        try {
            String imageName = isSms ? config.getSmsLogBtnBackgroundPath() : config.getLogBtnBackgroundPath();

            Drawable drawable = AndroidUtils.loadBitmapDrawable(imageName);
            if (drawable != null) {
                loginButton.setBackgroundDrawable(drawable);
            } else {
                resId = AndroidUtils.getDrawableId(context, imageName);
            }
        } catch (Throwable e) {
            resId = AndroidUtils.getDrawableId(context,"umcsdk_login_btn_bg");
        }

        if (resId != 0) {
            loginButton.setBackgroundResource(resId);
        }
        if (clickListener != null) {
            loginButton.setOnClickListener(clickListener);
        }
        loginButton.setEnabled(!loginDisabled);
        return loginButton;
    }

    /**
     * A spinner that replays the loading animation on every show and stops it on hide.
     */
    static class LoadingView extends ImageView {
        /**
         * Loaded once per view and replayed by every show call.
         */
        private Animation animation = null;

        public LoadingView(Context context) {
            super(context);

            initAnimation(context);
        }

        /**
         * A linear interpolator keeps the spin at a constant speed.
         */
        protected void initAnimation(Context context) {
            animation = AnimationUtils.loadAnimation(context, AndroidUtils.getAnimId(context, "umcsdk_anim_loading"));
            LinearInterpolator interpolator = new LinearInterpolator();
            animation.setInterpolator(interpolator);
        }

        public void show() {
            this.setVisibility(View.VISIBLE);
            this.startAnimation(animation);
        }

        /**
         * clearAnimation stops the spin, so a hidden spinner does not keep animating.
         */
        public void hide() {
            this.setVisibility(View.GONE);
            this.clearAnimation();
        }
    }

    /**
     * Starts GONE; showLoading makes it visible and starts its animation.
     */
    private LoadingView createLoadingView(Context context) {
        LoadingView loadingView = new LoadingView(context);
        loadingView.setBackgroundResource(AndroidUtils.getDrawableId(context,"umcsdk_load_dot_white"));
        loadingView.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // This places the spinner at the right edge of the login
        // button, 12dp in.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.rightMargin = dpToPx(context, 12);
        loadingView.setLayoutParams(lp);
        return loadingView;
    }

    /**
     * 授权服务协议View
     */
    private View createPrivacyLayout(Activity context, JVerifyUIConfig config, Operator op, boolean isSms, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        LinearLayout privacyLayout = new LinearLayout(context);
        if (isSms ? config.isSmsPrivacyTextGravityCenter() : config.isPrivacyTextGravityCenter()) {
            privacyLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        }
        privacyLayout.setId(1008);
        RelativeLayout.LayoutParams privateLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        int mContentLeftOffsetX = isSms ? config.getSmsPrivacyOffsetX() : config.getPrivacyOffsetX();
        int mContentTopOffsetY = isSms ? config.getSmsPrivacyOffsetY() : config.getPrivacyOffsetY();
        int mContentTop = isSms ? config.getSmsPrivacyTopOffsetY() : config.getPrivacyTopOffsetY();
        int mContentTopMarginT = isSms ? config.getSmsPrivacyMarginT() : config.getPrivacyMarginT();
        int mContentTopMarginB = isSms ? config.getSmsPrivacyMarginB() : config.getPrivacyMarginB();
        int mContentTopMarginL = isSms ? config.getSmsPrivacyMarginL() : config.getPrivacyMarginL();
        int mContentTopMarginR = isSms ? config.getSmsPrivacyMarginR() : config.getPrivacyMarginR();

        // When both margins are unset, a top offset anchors the row to the top with that margin;
        // otherwise it anchors to the bottom with offset Y as the bottom margin. For example, top
        // -1 and offset Y 20 give ALIGN_PARENT_BOTTOM with a 20 dp bottom margin.
        if (mContentTopMarginT == -1 && mContentTopMarginB == -1) {
            if (mContentTop != -1) {
                mContentTopMarginB = 0;
                privateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mContentTopMarginT = mContentTop;
            } else {
                mContentTopMarginT = 0;
                privateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mContentTopMarginB = mContentTopOffsetY;
            }
        } else if (mContentTopMarginT != -1) {
            mContentTopMarginB = 0;
            privateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (mContentTopMarginB != -1) {
            mContentTopMarginT = 0;
            privateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            mContentTopMarginT = mContentTop;
            mContentTopMarginB = mContentTopOffsetY;
        }
        // Horizontal margins are derived only when both left and right are -1. A left offset of -1
        // then leaves the full-width row with no side margins; any other value goes on both sides,
        // for example 30 gives 30 dp left and right.
        if (mContentTopMarginL == -1 && mContentTopMarginR == -1) {
            if (mContentLeftOffsetX == -1) {
                mContentTopMarginL = 0;
                mContentTopMarginR = 0;
            } else {
                privateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mContentTopMarginR = mContentLeftOffsetX;
                mContentTopMarginL = mContentLeftOffsetX;
            }
        }
        privateLayoutParams.setMargins(dpToPx(context, mContentTopMarginL)
                , dpToPx(context, mContentTopMarginT)
                , dpToPx(context, mContentTopMarginR)
                , dpToPx(context, mContentTopMarginB)
        );
        privacyLayout.setLayoutParams(privateLayoutParams);
        // Assigns the shared field used by setPrivacyChecked and the dialog's confirm button.
        privacyCheckBox = createPrivacyCheckBox(context, config, checkedChangeListener);
        float mPrivacyCheckboxSize = isSms ? config.getSmsPrivacyCheckboxSize() : config.getPrivacyCheckboxSize();
        LinearLayout.LayoutParams checkBoxLp = new LinearLayout.LayoutParams(
                dpToPx(context,mPrivacyCheckboxSize),
                dpToPx(context,mPrivacyCheckboxSize)
        );
        if (isSms ? config.isSmsPrivacyCheckboxInCenter() : config.isPrivacyCheckboxInCenter()) {
            privacyLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
        }
        // The array order is left, top, right, bottom, and it needs at least four entries.
        int[] checkboxMargin = isSms ? config.getSmsPrivacyCheckboxMargin() : config.getPrivacyCheckboxMargin();
        checkBoxLp.setMargins(dpToPx(context, checkboxMargin[0]),dpToPx(context, checkboxMargin[1]),
                dpToPx(context, checkboxMargin[2]),dpToPx(context, checkboxMargin[3]));
        privacyCheckBox.setLayoutParams(checkBoxLp);

        LinearLayout privacyCheckboxLayout = new LinearLayout(context);
        // The wrapper blocks focus from reaching the checkbox; its click toggles from
        // privacyChecked, and setChecked then runs the change listener.
        privacyCheckboxLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        privacyCheckboxLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean isChecked = !privacyChecked;
                privacyCheckBox.setChecked(isChecked);
                privacyChecked = isChecked;
            }
        });
        privacyCheckboxLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        privacyCheckboxLayout.addView(privacyCheckBox);
        privacyLayout.addView(privacyCheckboxLayout);

        // isDialog is false here, so page padding and page gravity rules apply rather than the
        // dialog's.
        TextView privacyTextView = createPrivacyTextView(context, config, op, false, isSms);
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        privacyTextView.setLayoutParams(textViewLayoutParams);
        privacyLayout.addView(privacyTextView);
        return privacyLayout;
    }


    /**
     * Creates the checkbox with the stored state and the matching image. setChecked runs before
     * the listener is attached, so building the box never fires it.
     */
    private CheckBox createPrivacyCheckBox(Context context, JVerifyUIConfig config, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        CheckBox privacyCheckBox = new CheckBox(context);
        privacyCheckBox.setChecked(privacyChecked);

        privacyCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        // An empty ColorDrawable replaces the stock box glyph, which leaves the background image
        // as the only sign of the state.
        privacyCheckBox.setButtonDrawable(new ColorDrawable());
        int resId = 0;

        // Checked and unchecked images follow the same chain: a file drawable, otherwise a
        // resource name; an exception selects the matching default resource name.
        try {
            if (privacyChecked) {
                String imageName = config.getCheckedImgPath();
                Drawable drawable = AndroidUtils.loadBitmapDrawable(imageName);
                if(drawable != null){
                    privacyCheckBox.setBackgroundDrawable(drawable);
                }else{
                    resId = AndroidUtils.getDrawableId(context,imageName);
                }
            } else {
                String imageName = config.getUncheckedImgPath();
                Drawable drawable = AndroidUtils.loadBitmapDrawable(imageName);
                if(drawable != null){
                    privacyCheckBox.setBackgroundDrawable(drawable);
                }else{
                    resId = AndroidUtils.getDrawableId(context,imageName);
                }
            }
        } catch (Exception e) {
            if (privacyChecked) {
                resId = AndroidUtils.getDrawableId(context,"umcsdk_check_image");
            } else {
                resId = AndroidUtils.getDrawableId(context,"umcsdk_uncheck_image");
            }
        }
        /*根据勾选状态设置登录按钮是否可用*/
        if (loginButton != null && !config.isEnableHintToast() && !config.isEnablePrivacyCheckDialog()
                && config.getjVerifyLoginBtClickListener() == null) {
            loginButton.setEnabled(privacyChecked && !loginDisabled);
        }

        if (resId != 0) {
            privacyCheckBox.setBackgroundResource(resId);
        }

        // A hidden box is GONE and has its click listener removed; privacyChecked keeps whatever
        // value it had.
        if (config.isPrivacyCheckboxHidden()) {
            privacyCheckBox.setVisibility(View.GONE);
            privacyCheckBox.setOnClickListener(null);
        }
        return privacyCheckBox;
    }

    /**
     * Builds the clickable agreement text used by both the page row and the confirm dialog. As
     * side effects it may insert the operator's default entry at the head of the bean list, may
     * rewrite each entry's display text, and stores the list in privacyBeans.
     */
    private TextView createPrivacyTextView(Context context, JVerifyUIConfig config, Operator op, boolean isDialog, boolean isSms) {
        TextView privacyTextView = new TextView(context);

        privacyTextView.setTextSize(config.getDimensionUnit(), isDialog ? config.getPrivacyCheckDialogContentTextSize() : config.getPrivacyTextSize());
        privacyTextView.setTextColor(config.getClauseBaseColor());
        /**隐私条款是否显示下划线*/
        privacyTextView.getPaint().setUnderlineText(config.isPrivacyUnderlineText());
        privacyTextView.setId(1010);
        if (isDialog) {
            // Dialog padding uses the configured dp values when they are not negative; a negative
            // setting falls back to 5 px left and right and 0 top and bottom, the same padding the
            // page row always gets.
            int drawablePaddingL = config.getPrivacyCheckDialogContentTextPaddingL() >= 0 ?
                    dpToPx(context, config.getPrivacyCheckDialogContentTextPaddingL()) : 5;
            int drawablePaddingT = config.getPrivacyCheckDialogContentTextPaddingT() >= 0 ?
                    dpToPx(context, config.getPrivacyCheckDialogContentTextPaddingT()) : 0;
            int drawablePaddingR = config.getPrivacyCheckDialogContentTextPaddingR() >= 0 ?
                    dpToPx(context, config.getPrivacyCheckDialogContentTextPaddingR()) : 5;
            int drawablePaddingB = config.getPrivacyCheckDialogContentTextPaddingB() >= 0 ?
                    dpToPx(context, config.getPrivacyCheckDialogContentTextPaddingB()) : 0;
            privacyTextView.setPadding(drawablePaddingL, drawablePaddingT, drawablePaddingR, drawablePaddingB);
        } else {
            privacyTextView.setPadding(5, 0, 5, 0);
        }
        List<PrivacyBean> beanList = isSms ? config.getSmsPrivacyBeanList() : config.getPrivacyBeanList();

        // A null or empty list is replaced by a new local list, so an empty list from the config
        // is not itself changed.
        if (beanList == null || beanList.isEmpty()) {
            beanList = new ArrayList<>();
        }

        // The default entry depends on operator and language; OPERATOR_TEST_UI gets one fixed
        // entry in any language, while OPERATOR_SMS, a null operator or a language outside 0 to 2
        // get none.
        PrivacyBean bean = null;
        if (op == Operator.OPERATOR_CT) {
            if (config.getAppLanguageType() == 0) {
                bean = new PrivacyBean("天翼账号服务与隐私协议", "https://e.189.cn/sdk/agreement/detail.do?hidetop=true&appKey=", "");
            } else if (config.getAppLanguageType() == 1) {
                bean = new PrivacyBean("天翼賬號服務與隱私協議", "https://e.189.cn/sdk/agreement/detail.do?hidetop=true&appKey=", "");
            } else if (config.getAppLanguageType() == 2) {
                bean = new PrivacyBean("China Telecom Service and Privacy Agreement", "https://e.189.cn/sdk/agreement/detail.do?hidetop=true&appKey=", "");
            }
        } else if (op == Operator.OPERATOR_CU) {
            if (config.getAppLanguageType() == 0) {
                bean = new PrivacyBean("联通统一认证服务条款", "https://msv6.wosms.cn/html/oauth/protocol2.html", "");
            } else if (config.getAppLanguageType() == 1) {
                bean = new PrivacyBean("聯通統一認證服務條款", "https://msv6.wosms.cn/html/oauth/protocol2.html", "");
            } else if (config.getAppLanguageType() == 2) {
                bean = new PrivacyBean("Number Verification Service Agreement", "https://msv6.wosms.cn/html/oauth/protocol2.html", "");
            }

        } else if (op == Operator.OPERATOR_CM) {
            if (config.getAppLanguageType() == 0) {
                bean = new PrivacyBean("中国移动认证服务条款", "https://wap.cmpassport.com/resources/html/contract.html", "");
            } else if (config.getAppLanguageType() == 1) {
                bean = new PrivacyBean("中國移動認證服務條款", "https://wap.cmpassport.com/resources/html/contract.html", "");
            } else if (config.getAppLanguageType() == 2) {
                bean = new PrivacyBean("Number Verification Service Agreement", "https://wap.cmpassport.com/resources/html/contract.html", "");
            }

        } else if (op == Operator.OPERATOR_CMHK) {
            if (config.getAppLanguageType() == 0) {
                bean = new PrivacyBean("中国移动香港认证服务条款", "https://protocol.verification.hk.chinamobile.com/resources/html/simplified/home.html", "");
            } else if (config.getAppLanguageType() == 1) {
                bean = new PrivacyBean("中國移動香港認證服務條款", "https://protocol.verification.hk.chinamobile.com/resources/html/traditional/home.html", "");
            } else if (config.getAppLanguageType() == 2) {
                bean = new PrivacyBean("Number Verification Service Agreement", "https://protocol.verification.hk.chinamobile.com/resources/html/en/home.html", "");
            }

        } else if (op == Operator.OPERATOR_TEST_UI) {
            bean = new PrivacyBean("天翼账号服务与隐私协议", "https://e.189.cn/sdk/agreement/detail.do?hidetop=true&appKey=", "");
        }

        // The entry is inserted at the head only when the list is empty or its first entry has a
        // different name. When the same list comes back on a later call, for example when the
        // dialog rebuilds the text after the page did, it is not added twice. A null first entry
        // also blocks insertion.
        if (bean != null && (beanList.size() <= 0 || (beanList.get(0) != null
                && !bean.getName().equals(beanList.get(0).getName())))) {
            beanList.add(0,bean);
        }

        // Kept for getPrivacyBeans; the most recent build wins.
        privacyBeans = beanList;

        StringBuilder privacyBuilder = new StringBuilder();

        if (isSms ? config.getSmsPrivacyClauseStart() != null : config.getPrivacyClauseStart() != null) {
            privacyBuilder.append(isSms ? config.getSmsPrivacyClauseStart() : config.getPrivacyClauseStart());
        }
        for (PrivacyBean item : beanList) {
            if (config.isPrivacyWithBookTitleMark()) {
                // With book-title marks, each entry's text becomes separator + 《name》, and that
                // length feeds the span offsets; for example, separator "、" and name "Terms" give
                // "、《Terms》", 8 characters.
                item.setText(item.getSeparator() + "《" + item.getName() + "》");
            }
            privacyBuilder.append(item.getText());
        }

        // The finished text is the clause start, then each entry text in list order, then the
        // clause end; createPrivacySpannable depends on exactly this layout to compute its span
        // offsets.
        if (isSms ? config.getSmsPrivacyClauseEnd() != null : config.getPrivacyClauseEnd() != null) {
            privacyBuilder.append(isSms ? config.getSmsPrivacyClauseEnd() : config.getPrivacyClauseEnd());
        }

        String agreementUrl = "";
        if (op == Operator.OPERATOR_CU) {
            agreementUrl = "https://msv6.wosms.cn/html/oauth/protocol2.html";
        } else if (op == Operator.OPERATOR_CT) {
            agreementUrl = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true&appKey=";
        } else if (op == Operator.OPERATOR_CM) {
            agreementUrl = "https://wap.cmpassport.com/resources/html/contract.html";
        } else if (op == Operator.OPERATOR_CMHK) {
            if (config.getAppLanguageType() == 0) {
                agreementUrl = "https://protocol.verification.hk.chinamobile.com/resources/html/simplified/home.html";
            } else if (config.getAppLanguageType() == 1) {
                agreementUrl = "https://protocol.verification.hk.chinamobile.com/resources/html/traditional/home.html";
            } else if (config.getAppLanguageType() == 2) {
                agreementUrl = "https://protocol.verification.hk.chinamobile.com/resources/html/en/home.html";
            }
        }
        privacyTextView.setText(createPrivacySpannable(config, op, privacyBuilder.toString(), agreementUrl, context, beanList, isSms));
        // Adds 8 extra pixels between lines and keeps the line-height multiplier at 1.
        privacyTextView.setLineSpacing(8, 1);
        // A transparent highlight hides the default coloured block over a tapped link.
        privacyTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod is what delivers taps to the ClickableSpans.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.getPaint().setFakeBoldText(config.isPrivacyTextBold());
        // The page row centres its text only when configured; the dialog text uses the dialog's
        // configured gravity.
        if (!isDialog) {
            /**协议内容是否居中*/
            if (config.isPrivacyTextGravityCenter()) {
                privacyTextView.setGravity(Gravity.CENTER);
            }
        } else {
            privacyTextView.setGravity(config.getPrivacyCheckDialogContentTextGravity());
        }
        return privacyTextView;
    }

    /**
     * 底部布局栏
     */
    private void addBottomViews(final RelativeLayout layout, final JVerifyUIConfig config) {
        List<CustomViewInfo> customViewInfoList = config.getBottomViewList();
        for (CustomViewInfo info : customViewInfoList) {
            try {
                final CustomViewInfo item = info;
                final View customView = info.view;
                customView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        JVerifyUIClickCallback customClickCallback = item.callback;
                        if (customClickCallback != null) {
                            customClickCallback.onClicked(layout.getContext(), customView);
                        }
                    }
                });
                // A View can have only one parent, so it is detached from any earlier page first;
                // addView would otherwise throw IllegalStateException.
                ViewParent cParent = customView.getParent();
                if (cParent instanceof ViewGroup) {
                    ViewGroup cg = (ViewGroup) cParent;
                    cg.removeView(customView);
                }
                layout.addView(customView);
            } catch (Throwable e) {
                Logger.debug("LoginUIHelper","addBottomView error:"+ e);
            }
        }
    }

    //添加导航栏自定义View
    private void addNavCustomViews(final Context context,final RelativeLayout layout,final JVerifyUIConfig config) {
        List<CustomViewInfo> customViewInfoList = config.getCustomViews();
        Iterator<CustomViewInfo> iterator = customViewInfoList.iterator();
        while (iterator.hasNext()) {
            final CustomViewInfo item = iterator.next();
            try {
                final View customView = item.view;
                if (item.inNavBar && layout != null) {
                    customView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JVerifyUIClickCallback customClickCallback = item.callback;
                            if (customClickCallback != null) {
                                customClickCallback.onClicked(context, customView);
                            }
                        }
                    });
                    // Detached from any earlier parent first, because a view can belong to only
                    // one parent.
                    ViewParent cParent = customView.getParent();
                    if (cParent instanceof ViewGroup) {
                        ViewGroup cg = (ViewGroup) cParent;
                        cg.removeView(customView);
                    }
                    layout.addView(customView);
                }
            } catch (Throwable e) {
                Logger.debug("LoginUIHelper","addNavCustomView error:"+ e);
            }
        }
    }

    /**
     * Adds the items not flagged inNavBar to the content layout. Their clicks go to the listener
     * passed in rather than to each item's callback, and are dropped when that listener is null.
     * SMS pages read the SMS list.
     */
    private static void addContentCustomViews(RelativeLayout layout, final JVerifyUIConfig config,final CustomViewClickListener listener, boolean isSms) {
        List<CustomViewInfo> customViewInfoList = isSms ? config.getSmsCustomViews() : config.getCustomViews();
        Iterator<CustomViewInfo> iterator = customViewInfoList.iterator();
        while (iterator.hasNext()) {
            final CustomViewInfo item = iterator.next();
            try {
                final View customView = item.view;
                if (!item.inNavBar) {
                    customView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomViewClick(item);
                            }
                        }
                    });
                    ViewParent cParent = customView.getParent();
                    if (cParent instanceof ViewGroup) {
                        ViewGroup cg = (ViewGroup) cParent;
                        cg.removeView(customView);
                    }
                    layout.addView(customView);
                }
            } catch (Throwable e) {
                Logger.debug("LoginUIHelper", "addCustomView error:"+ e);
            }
        }
    }

    /**
     * Detaches the custom loading view from any earlier parent, hides it and adds it to the
     * content, so that showLoading can reveal it later. Errors are only logged.
     */
    private static void addLoadingView(RelativeLayout layout, final JVerifyUIConfig config) {
        try {
            final View customView = config.getCustomLoadingView();
            if (customView != null) {
                ViewParent cParent = customView.getParent();
                if (cParent instanceof ViewGroup) {
                    ViewGroup cg = (ViewGroup) cParent;
                    cg.removeView(customView);
                }
                customView.setVisibility(View.GONE);
                layout.addView(customView);
            }
        } catch (Throwable e) {
            Logger.debug("LoginUIHelper","addContentCustomLoadingView error:"+ e);
        }
    }

    /**
     * Makes each agreement entry clickable inside text built by createPrivacyTextView. Weak
     * references keep the spans from holding the config and context strongly. A tap opens the
     * entry's URL in a browser or in a PrivacyPageDialog, depending on config.
     */
    private static SpannableString createPrivacySpannable(final JVerifyUIConfig config, final Operator op, String text, final String agreementUrl,
                                                          final Context context, final List<PrivacyBean> privacyBeans, boolean isSms) {
        SpannableString spannableString = new SpannableString(text);
        final WeakReference<JVerifyUIConfig> configRef = new WeakReference<>(config);
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        String clauseStart = isSms ? config.getSmsPrivacyClauseStart() : config.getPrivacyClauseStart();
        // The running offset starts right after the clause start, or at 0 without one.
        int start = clauseStart == null ? 0 : clauseStart.length();
        for(int i = 0 ; i < privacyBeans.size(); i++) {
            final PrivacyBean bean = privacyBeans.get(i);
            final int n = i;
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View widget) {
                    // Browser mode fires an ACTION_VIEW intent for the entry URL. Otherwise an
                    // in-app dialog loads it, titled with the name stripped of special characters,
                    // and a type-3 page event carrying the entry index is sent.
                    if (configRef.get().isOpenPrivacyInBrowser()) {
                        Uri uri = Uri.parse(bean.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        contextRef.get().startActivity(intent);
                    } else {
                        final PrivacyPageDialog privacyPageDialog = new PrivacyPageDialog(contextRef.get(), android.R.style.Theme_Translucent_NoTitleBar);
                        privacyPageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Returning false leaves keys such as back to the dialog's default
                                // handling.
                                return false;
                            }
                        });
                        if (!privacyPageDialog.isShowing()) {
                            privacyPageDialog.showWithConfig(configRef.get(), contextRef.get());
                            privacyPageDialog.loadUrlWithTitle(bean.getUrl(), removeSpecialChars(bean.getName()));
                            AuthPageEventSender.sendPageEvent(3,"privacy " +n+" clicked.");
                        }
                    }
                }

                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Link styling follows the config: the underline flag and the clause colour.
                    ds.setUnderlineText(configRef.get().isPrivacyUnderlineText());
                    ds.setColor(configRef.get().getClauseColor());
                }
            };
            // The span covers the entry text minus its leading separator, and start then moves
            // forward by the whole text length. For example, a clause start of 8 characters and
            // text "、《Terms》" (8 characters) with separator "、" give span [9, 16), and the next
            // entry starts at 16.
            int sepL = 0;
            if (privacyBeans.get(i).getSeparator() != null) {
                sepL = privacyBeans.get(i).getSeparator().length();
            }
            int tL = privacyBeans.get(i).getText().length();
            spannableString.setSpan(clickableSpan, start + sepL, start = start + tL, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return spannableString;
    }

    /**
     * 过滤特殊字符
     */
    public static String removeSpecialChars(String resource) {
        String regex = "[`~!@#$%^&*()+=|{}:;\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？']";
        return Pattern.compile(regex).matcher(resource).replaceAll("").trim();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        if (dpValue == LayoutParams.WRAP_CONTENT || dpValue == LayoutParams.MATCH_PARENT) {
            return (int) dpValue;
        }
        float scale = 1;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) dpValue;
        }

        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds the privacy row with a change listener that keeps the login button and checkbox image
     * in step with the state, sends page event 6 or 7, and finally passes the change on to the
     * host's checkedListener.
     */
    private View createPrivacyView(Activity context, boolean isSms) {
        return createPrivacyLayout(context, config, operator, isSms, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Context mContext = buttonView.getContext();
                int resId = 0;
                if (isChecked) {
                    // Checking re-enables the button unless hint toasts are on or the host
                    // disabled login.
                    if (!config.isEnableHintToast() && !loginDisabled) {
                        loginButton.setEnabled(true);
                    }

                    try {

                        String imageName = config.getCheckedImgPath();
                        Drawable drawable = AndroidUtils.loadBitmapDrawable(imageName);
                        // Below API 16 a loaded drawable is not used, and the name is resolved as
                        // a resource instead.
                        if(drawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            buttonView.setBackground(drawable);
                        }else{
                            resId = AndroidUtils.getDrawableId(mContext,imageName);
                        }
                    } catch (Exception e) {
                        resId = AndroidUtils.getDrawableId(mContext,"umcsdk_check_image");
                    }
                    AuthPageEventSender.sendPageEvent(6, "checkbox checked.");
                } else {
                    // Unchecking disables the button unless hint toasts are on or a custom
                    // login-click listener is set.
                    if (!config.isEnableHintToast() && config.getjVerifyLoginBtClickListener() == null) {
                        loginButton.setEnabled(false);// 隐私栏未选中状态登录按钮不可点击
                    }
                    try {
                        String imageName = config.getUncheckedImgPath();
                        Drawable drawable = AndroidUtils.loadBitmapDrawable(imageName);
                        if(drawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            buttonView.setBackground(drawable);
                        }else{
                            resId = AndroidUtils.getDrawableId(mContext,imageName);
                        }
                    } catch (Exception e) {
                        resId = AndroidUtils.getDrawableId(mContext,"umcsdk_uncheck_image");
                    }
                    AuthPageEventSender.sendPageEvent(7, "checkbox unchecked.");
                }
                if (resId != 0) {
                    buttonView.setBackgroundResource(resId);
                }
                // Passed on last, so the host sees the image and button already updated.
                if(checkedListener!=null){
                    checkedListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
    }

    /**
     * Bottom-aligned, centred tip in 12 sp text with a fixed colour, 2 dp above the bottom;
     * language types 1 and 2 pick two variants, and any other value uses the default text.
     */
    private TextView createTipView(JVerifyUIConfig config,Context context) {
        TextView tipView = new TextView(context);
        if(config.getAppLanguageType() == 1){
            tipView.setText("本頁面由中國移動香港有限公司開發提供");
        }else if(config.getAppLanguageType() == 2){
            tipView.setText("This page is provided by China Mobile Hong Kong");
        }else{
            tipView.setText("本页面由中国移动香港有限公司开发提供");
        }
        tipView.setTextColor(Color.parseColor("#3399FF"));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tipView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tipViewLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tipViewLayoutParams.bottomMargin = dpToPx(context,2);
        tipView.setLayoutParams(tipViewLayoutParams);
        return tipView;
    }

    /**
     * Creates the background video view when no earlier background is shown and a path is set. It
     * is added to the root before any other child, so everything else draws above it. Returns true
     * once it is added; any failure is printed and the incoming flag is returned.
     */
    private boolean setupVideoBackground(Activity activity, boolean isShow){
        try {
            String videoPath = config.getAuthBGVideoPath();
            if(!isShow && !TextUtils.isEmpty(videoPath)){
                videoView = new CustomVideoView(activity.getApplicationContext());
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                setVideoBackground(videoView,activity.getApplicationContext(),videoPath,config.getAuthBGVideoImgPath());
                rootLayout.addView(videoView);
                isShow = true;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return isShow;
    }

    /**
     * Paints white when an earlier background is shown or no image is configured. Otherwise it
     * loads the image from a file or, failing that, as a drawable resource; any exception also
     * paints white. Returns true once the image branch finishes without throwing.
     */
    private boolean setupImageBackground(Activity activity, boolean isShow){
        //set background image
        try{
            String backImg = config.getAuthBGImgPath();
            if (isShow || TextUtils.isEmpty(backImg)) {
                rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }else{
                Drawable drawable = AndroidUtils.loadBitmapDrawable(backImg);
                if(drawable!=null){
                    rootLayout.setBackgroundDrawable(drawable);
                }else{
                    int backImgId = AndroidUtils.getDrawableId(activity,backImg);
                    rootLayout.setBackgroundResource(backImgId);
                }
                isShow = true;
            }
        }catch (Throwable e){
            rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return isShow;
    }

    /**
     * Skips when an earlier background is shown or no GIF is configured; otherwise it resolves the
     * name as a drawable resource and hands it to the GifView root. Returns true even when that
     * last step fails, which makes the image step paint white.
     */
    private boolean setupGifBackground(Activity activity, boolean isShow){
        // 添加gif动态背景
        String gifBackPath;
        try{
            gifBackPath = config.getAuthBGGifPath();
            if(isShow){
                return isShow;
            }
            if(TextUtils.isEmpty(gifBackPath)){
                return isShow;
            }
        }catch (Throwable e){
            e.printStackTrace();
            return isShow;
        }
        try {
            int backImgId = AndroidUtils.getDrawableId(activity,gifBackPath);
            ((GifView) rootLayout).setGifImage(backImgId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sets the URI, gives the view a still background from the thumbnail path or the video's first
     * frame, starts playback and restarts it on every completion so it loops. Returns silently for
     * a null view or an empty path; other exceptions are printed.
     */
    public static void setVideoBackground(final CustomVideoView videoView,Context context,String videoPath,String videoThumbPath){
        if(videoView==null){
            return;
        }
        if(TextUtils.isEmpty(videoPath)){
            return;
        }
        Context applicationContext = context.getApplicationContext();
        try{
            Uri uri = Uri.parse(videoPath);
            videoView.setVideoURI(uri);
            videoView.setVisibility(View.VISIBLE);
            // A configured thumbnail is tried as a file and then as a resource; if that throws,
            // the first frame of the video is used instead.
            if (!TextUtils.isEmpty(videoThumbPath)) {
                try {
                    Drawable drawable = AndroidUtils.loadBitmapDrawable(videoThumbPath);
                    if (drawable != null) {
                        videoView.setBackgroundDrawable(drawable);
                    } else {
                        int backImgId = AndroidUtils.getDrawableId(applicationContext, videoThumbPath);
                        videoView.setBackgroundResource(backImgId);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    setVideoThumbnail(videoView,applicationContext,videoPath,uri);
                }
            }else {
                setVideoThumbnail(videoView,applicationContext,videoPath,uri);
            }
            videoView.start();
            Logger.verbose("LoginUIHelper","videoView:"+videoView);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    Logger.verbose("LoginUIHelper","onCompletion:mp:"+mp);
                    // Restarting from the completion callback is what makes the background video
                    // loop.
                    videoView.start();
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Logger.verbose("LoginUIHelper","onCompletion onInfo:mp:"+mp+",what:"+what+",extra:"+extra);
                            return false;
                        }
                    });
                }
            });
            videoView.setOnPreparedListener(new VideoPreparedListener(videoView));
            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // the completion callback, which would restart playback, is not called.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.warn("LoginUIHelper","onError:mp:"+mp+",what:"+what+",extra:"+extra);
                    return true;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /***
     * 获取videoView默认播放视频第一帧的图片作为背景
     */
    private static void setVideoThumbnail(CustomVideoView videoView,Context context,String videoPath,Uri uri){
        try{
            if (videoPath.startsWith("http://")) {
                return;
            }
            if (videoPath.startsWith("https://")) {
                return;
            }
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            Bitmap bm = null;
            try {
                media.setDataSource(context, uri);
                bm = media.getFrameAtTime();
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                try {
                    media.release();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            Drawable drawable = new BitmapDrawable(context.getResources(), bm);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                videoView.setBackground(drawable);
            } else {
                videoView.setBackgroundDrawable(drawable);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
