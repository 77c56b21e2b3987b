/*
 * Builds and shows a dialog that appears during the privacy check step of the login flow, laid out
 * entirely from JVerifyUIConfig. The caller sets the custom detail view and the click listeners,
 * then calls showDialog. The first showDialog builds the layout: a title, the caller's detail view
 * below it, a configurable login button, and any configured extra views. It then sizes and
 * positions the window. Each showDialog reapplies the status and navigation bar style before
 * showing. Views are tied together through fixed ids 2000 to 2003, which the relative layout rules
 * refer to.
 */
package cn.jiguang.verifysdk.operator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.config.CustomViewClickListener;
import cn.jiguang.verifysdk.config.CustomViewInfo;
import cn.jiguang.verifysdk.util.AndroidUtils;
import cn.jiguang.verifysdk.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LoginPrivacyCheckDialog extends Dialog {

    /**
     * Must be set before the first showDialog, because buildRootLayout assigns it an id and adds
     * it under the title.
     */
    private View customView;

    /**
     * Guards the one-time layout build, so later showDialog calls reuse the existing content view.
     */
    private AtomicBoolean shown = new AtomicBoolean(false);

    /**
     * Read only when the layout is first built; setting it later has no effect on views already
     * wired.
     */
    private CustomViewClickListener eventListener;

    private View.OnClickListener logButtonListener;

    /**
     * Created only when the config has no custom loading view; stays null otherwise.
     */
    private LoginUIHelper.LoadingView loadingView;
    
    /**
     * Creates a dialog window that uses the default dialog frame style.
     */
    public LoginPrivacyCheckDialog(Context context ) {
        super(context);
    }

    /**
     * Creates a dialog window that uses a custom dialog style.
     *
     * @param context The context in which the dialog should run.
     * @param themeResId A style resource describing the theme to use for the window.
     */
    public LoginPrivacyCheckDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void setupDialog(Activity activity, JVerifyUIConfig cfg) {
        // Android requires requestWindowFeature before setContentView, so this order must stay.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        ViewGroup panel = buildRootLayout(cfg);
        setContentView(panel);
        applyWindowParams(activity, cfg);
    }

    private void applyWindowParams(Activity activity, JVerifyUIConfig cfg) {
        Window window = this.getWindow();
        if (window != null) {
            window.setGravity(cfg.getPrivacyCheckDialogGravity());
        }

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        // Each dimension is converted from dp; a negative value passes through unchanged, so
        // layout constants such as -1 for match parent keep their meaning.
        WindowManager.LayoutParams params = window == null ? null : window.getAttributes();

        if (params != null) {
            params.height = dpToPx(activity, cfg.getPrivacyCheckDialogHeight());
        }

        if (params != null) {
            params.width = dpToPx(activity, cfg.getPrivacyCheckDialogWidth());
        }

        if (params != null) {
            params.x = dpToPx(activity, cfg.getPrivacyCheckDialogOffsetX());
        }

        if (params != null) {
            params.y = dpToPx(activity, cfg.getPrivacyCheckDialogOffsetY());
        }

        if (window != null) {
            window.setAttributes(params);
        }
    }

    /**
     * 负值原样返回，其余按 dp 转为 px
     */
    public static int dpToPx(Context context, float dpValue) {

        if (dpValue < 0) return (int) dpValue;

        float density;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        } catch (Exception e) {
            // Without display metrics, the dp value is used as pixels.
            return (int) dpValue;
        }
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * density + 0.5f);
    }

    private ViewGroup buildRootLayout(JVerifyUIConfig cfg) {
        RelativeLayout root = new RelativeLayout(this.getContext());
        root.setBackgroundColor(cfg.getPrivacyCheckDialogBackgroundColor());
        int imageId = 0;
        try {
            String img = cfg.getPrivacyCheckDialogBackgroundImgPath();
            Drawable bgDrawable = AndroidUtils.loadBitmapDrawable(img);
            if (bgDrawable != null) {
                // A loadable bitmap at the path wins; otherwise the same string is tried as a
                // drawable resource name.
                root.setBackgroundDrawable(bgDrawable);
            } else {
                imageId = AndroidUtils.getDrawableId(this.getContext(), img);
            }
        } catch (Throwable ignored) {
        }

        if (imageId != 0) {
            root.setBackgroundResource(imageId);
        }

        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Fixed ids: 2000 root, 2001 title, 2002 custom detail, 2003 login button; the button is
        // placed below 2002.
        root.setId(2000);
        root.setLayoutParams(rootParams);
        TextView title = new TextView(this.getContext());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        title.setId(2001);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.setMargins(titleParams.leftMargin, LoginUIHelper.dpToPx(getContext(), 15), titleParams.rightMargin, LoginUIHelper.dpToPx(getContext(), 15));
        title.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, cfg.getPrivacyCheckDialogTitleTextSize());
        title.setTextColor(cfg.getPrivacyCheckDialogTitleTextColor());
        title.setText(cfg.getPrivacyCheckDialogTitleText());
        title.getPaint().setFakeBoldText(cfg.getPrivacyCheckDialogTitleTextBold());
        title.setLayoutParams(titleParams);
        root.addView(title);

         View customDetail = getCustomView();
        customDetail.setId(2002);
        RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        detailParams.addRule(RelativeLayout.BELOW, title.getId());
        customDetail.setLayoutParams(detailParams);
        root.addView(customDetail);

        RelativeLayout button = createLogButton(getContext(), cfg, logButtonListener);
        if (cfg.getCustomLoadingView() == null) {
            loadingView = createLoadingView(getContext());
            // The loading indicator is placed inside the login button, at its right edge.
            button.addView(loadingView);
        }

        root.addView(button);
        addCustomViews(root, cfg, eventListener);
        return root;
    }

    private static void addCustomViews(RelativeLayout root, JVerifyUIConfig cfg, final CustomViewClickListener listener) {
        for (final CustomViewInfo info : cfg.getCustomViewsToCheckDialog() ) {
            try {
                final View v = info.view;
                // Views marked for the nav bar are skipped here.
                if (!info.inNavBar) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onCustomViewClick(info);
                            }
                        }
                    });

                    ViewParent vp = v.getParent();
                    // A view can have only one parent, so it is detached from any previous one
                    // before being added.
                    if (vp instanceof ViewGroup) {
                        ((ViewGroup)vp).removeView(v);
                    }

                    root.addView(v);
                }
            } catch (Throwable t) {
                // A failure on one view is logged and the remaining views are still added.
                Logger.error("LoginPrivacyCheckDialog", "addCustomView error:" + t);
            }
        }
    }
    
    private LoginUIHelper.LoadingView createLoadingView(Context context) {
        LoginUIHelper.LoadingView loadingView = new LoginUIHelper.LoadingView(context);
        loadingView.setBackgroundResource(AndroidUtils.getDrawableId(context, "umcsdk_load_dot_white"));
        // Starts hidden; nothing in this dialog makes it visible.
        loadingView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        loadingParams.rightMargin = LoginUIHelper.dpToPx(context, 12);
        loadingView.setLayoutParams(loadingParams);
        return loadingView;
    }
    
    private RelativeLayout createLogButton(final Context context, JVerifyUIConfig cfg, final View.OnClickListener listener) {

        RelativeLayout button = new RelativeLayout(context);

        int width = LoginUIHelper.dpToPx(context, cfg.getPrivacyCheckDialogLogBtnWidth());
        int height = LoginUIHelper.dpToPx(context, cfg.getPrivacyCheckDialogLogBtnHeight());
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(width, height);
        // A margin of -1 means unset; it passes through dpToPx unchanged.
        int ml = cfg.getPrivacyCheckDialogLogBtnMarginL();
        int mr = cfg.getPrivacyCheckDialogLogBtnMarginR();
        int mt = cfg.getPrivacyCheckDialogLogBtnMarginT();
        int mb = cfg.getPrivacyCheckDialogLogBtnMarginB();

        // Horizontal placement: left edge when only the left margin is set, right edge when only
        // the right margin is set, centred otherwise.
        if (ml != -1 && mr == -1) {
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        } else if (ml == -1 && mr != -1) {
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        } else {
            buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        }

        if (mt != -1) {
            buttonParams.addRule(RelativeLayout.BELOW, 2002);
        } else {
            // With no top margin configured, the top and bottom margins both default to 20 dp; a
            // configured bottom margin is replaced too.
            buttonParams.addRule(RelativeLayout.BELOW, 2002);
            mt = 20;
            mb = 20;
        }

        buttonParams.setMargins(dpToPx(context, ml), dpToPx(context, mt), dpToPx(context, mr), dpToPx(context, mb));

        button.setLayoutParams(buttonParams);
        button.setId(2003);

        RelativeLayout.LayoutParams buttonTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        final TextView textView = new TextView(context);
        // Text size and bold come from the main login button settings, while text and color are
        // the dialog's own.
        textView.setTextSize(cfg.getDimensionUnit(), cfg.getLogBtnTextSize());
        buttonTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(buttonTextParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText(cfg.getPrivacyCheckDialogLogBtnText());
        textView.setTextColor(cfg.getPrivacyCheckDialoglogBtnTextColor());
        textView.getPaint().setFakeBoldText(cfg.isLogBtnTextBold());
        button.addView(textView);

        int imageId = 0;

        try {
            String img =cfg.getPrivacyCheckDialogLogBtnImgPath();
            Drawable bgDrawable = AndroidUtils.loadBitmapDrawable(img);
            if (bgDrawable != null) {
                button.setBackgroundDrawable(bgDrawable);
            } else {
                imageId = AndroidUtils.getDrawableId(context, img);
            }
        } catch (Throwable ignored) {
        }

        if (imageId != 0) {
            button.setBackgroundResource(imageId);
        }

        if (listener != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The dialog is dismissed before the caller's listener runs, and a dismiss
                        // failure does not stop the listener.
                        dismiss();
                    } catch (Throwable ignored) {}
                    listener.onClick(button);

                }
            });
        }

        return button;
    }

    public void setLogButtonListener(View.OnClickListener logButtonListener) {
        this.logButtonListener = logButtonListener;
    }

    public void showDialog(Activity activity, JVerifyUIConfig cfg) {

        // Only the first call builds the layout, so config changes after that do not change the
        // content.
        if(!shown.getAndSet(true)) {
            setupDialog(activity, cfg);
        }

        // Window bar styling is applied on every call, after any build and before the dialog is
        // shown.
        LoginUIHelper.applyWindowStyle(this.getWindow(), cfg.isPrivacyStatusBarHidden()
                , cfg.isPrivacyStatusBarTransparent(), cfg.isNavTransparent()
                , cfg.isPrivacyStatusBarColorWithNav(), false, cfg.isPrivacyStatusBarDarkMode()
                , cfg.isPrivacyVirtualButtonTransparent(), cfg.getPrivacyNavColor(), cfg.getPrivacyVirtualButtonColor()
                , cfg.isNavBarDarkMode(), cfg.isVirtualButtonHidden());
        super.show();

    }

    public void setEventListener(CustomViewClickListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setCustomView(View customDetail) {
        this.customView = customDetail;

    }

    public View getCustomView() {
        return customView;
    }


}
