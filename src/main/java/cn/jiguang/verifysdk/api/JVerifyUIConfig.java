/*
 * Holds every look and behaviour setting of the one-tap page, its privacy dialogs and the SMS page
 * as private fields with default initializers, read back through plain getters. Instances come
 * only from the nested Builder, which writes into one private config and hands out shallow clones
 * from build(), each with fresh copies of the four custom view lists. No setter checks its value.
 * CtLoginActivityDelegate reads a built config later: privacyState for the starting tick,
 * isNeedCloseAnim for the exit animation, the login-button listener and check-dialog switch for an
 * unticked tap, and getCreateTime when releasing configs.
 */
package cn.jiguang.verifysdk.api;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import cn.jiguang.verifysdk.config.CustomViewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Look of the one-tap auth page, its privacy dialogs and the SMS login page. Built with
 * {@link Builder} and handed over with setCustomUIWithConfig (one config for both orientations,
 * or a portrait and a landscape one). Sizes and offsets are dp (text sizes in getDimensionUnit);
 * an offset of -1 means "not set" and lets the page use its default anchor, sizes of -1/-2 are
 * MATCH_PARENT/WRAP_CONTENT. Image paths are a file path or a drawable name of the app.
 */
public class JVerifyUIConfig implements Cloneable {

    // ---- fields, with the defaults the page is built with (-1: offset not set) ----

    // Window: status bar, virtual buttons, dialog mode, animations, background
    private boolean statusBarHidden;
    /**
     * Read back through isStarusBarTransparent, the getter whose name differs from the field;
     * setStatusBarTransparent writes it.
     */
    private boolean statusBarTransparent;
    private boolean statusBarColorWithNav;
    private boolean statusBarDarkMode;
    private boolean virtualButtonTransparent;
    /**
     * An int color that stays 0 unless set, unlike the color literals below; as an ARGB int, 0 has
     * zero alpha.
     */
    private int virtualButtonColor;
    private boolean virtualButtonHidden;
    private boolean navBarDarkMode;
    /**
     * Dialog mode and dialog bottom both start false; the dialog size defaults to 300 by 400 dp
     * and both dialog offsets to 0, not to -1.
     */
    private boolean dialogMode;
    private boolean dialogBottom;
    private int dialogWidth = 300;
    private int dialogHeight = 400;
    private int dialogOffsetX;
    private int dialogOffsetY;
    /**
     * The only float setting; default 0.5f, and setDimAmount stores any float, values outside 0 to
     * 1 included.
     */
    private float dimAmount = 0.5f;
    /**
     * Any TypedValue unit constant, e.g. COMPLEX_UNIT_DIP, can replace the SP default through
     * setDimensionUnit; nothing limits the int to those constants.
     */
    private int dimensionUnit = TypedValue.COMPLEX_UNIT_SP;
    /**
     * 0 unless set; the builder stores any int.
     */
    private int appLanguageType;
    /**
     * Both animation switches start true; when needCloseAnim is false, the delegate's teardown
     * calls overridePendingTransition(0, 0).
     */
    private boolean needStartAnim = true;
    private boolean needCloseAnim = true;
    /**
     * Animation resource ids, 0 unless set.
     */
    private int enterAnimResId;
    private int exitAnimResId;
    /**
     * All four background sources start null and are separate fields, so setting one leaves the
     * others as they were.
     */
    private String authBGImgPath;
    private String authBGGifPath;
    private String authBGVideoPath;
    private String authBGVideoImgPath;

    // Nav bar
    private int navColor = 0xFF3973FF;
    /**
     * The one-tap title and the SMS title are separate fields, replaced independently by
     * setNavText and setSmsNavText.
     */
    private String navText = "登录";
    private String smsNavText = "短信登录";
    private int navTextColor = 0xFFFFFFFF;
    private int navTextSize = 18;
    private boolean navTextBold;
    private boolean navTransparent;
    private boolean navHidden;
    private boolean navReturnBtnHidden;
    /**
     * The default return image is given by drawable name, as are the default login button and
     * checkbox images below.
     */
    private String navReturnImgPath = "umcsdk_return_bg";
    private int navReturnBtnWidth = -2;
    private int navReturnBtnHeight = -2;
    /**
     * By default the return button is placed by its left offset 12; its Y offset and right offset
     * start at -1, not set.
     */
    private int navReturnBtnOffsetX = 12;
    private int navReturnBtnOffsetY = -1;
    private int navReturnBtnRightOffsetX = -1;

    // Logo (null name: the app icon)
    private int logoWidth = 70;
    private int logoHeight = 70;
    /**
     * X offset -1 with Y 50: the horizontal position falls to the default anchor while the top
     * offset is set; the bottom offset starts unset.
     */
    private int logoOffsetX = -1;
    private int logoOffsetY = 50;
    private int logoOffsetBottomY = -1;
    /**
     * Separate from the logo that CtLoginActivityDelegate takes from the "logo" intent extra and
     * paints onto view 1003 after the page is built.
     */
    private String logoResName;
    private boolean logoHidden;
    private int smsLogoWidth = 70;
    private int smsLogoHeight = 70;
    private int smsLogoOffsetX = -1;
    private int smsLogoOffsetY = 30;
    private int smsLogoOffsetBottomY = -1;
    private String smsLogoResName;
    private boolean smsLogoHidden;

    // Masked number
    private int numberFieldWidth = -2;
    private int numberFieldHeight = -2;
    private int numberOffsetX = -1;
    private int numFieldOffsetY = 140;
    private int numberFieldOffsetBottomY = -1;
    private int numberSize = 18;
    private int numberColor = 0xFF3D424C;
    private boolean numberTextBold;

    // Slogan
    private int sloganOffsetX = -1;
    /**
     * The slogan's X offset and bottom offset start at -1; only the Y offset 175 is set by
     * default.
     */
    private int sloganOffsetY = 175;
    private int sloganBottomOffsetY = -1;
    private int sloganTextSize = 12;
    private int sloganTextColor = 0xFFA8A8A8;
    private boolean sloganHidden;
    private boolean sloganTextBold;
    /**
     * The SMS slogan has its own offsets and colors, Y 110 by default, and no bold field;
     * sloganTextBold has no SMS counterpart here.
     */
    private int smsSloganOffsetX = -1;
    private int smsSloganOffsetY = 110;
    private int smsSloganOffsetBottomY = -1;
    private int smsSloganTextSize = 12;
    private int smsSloganTextColor = 0xFFA8A8A8;
    private boolean smsSloganHidden;

    // Login button
    private int logBtnWidth = 300;
    /**
     * The login button is 300 by 45 dp at Y 220 by default; its X and bottom offsets start at -1.
     */
    private int logBtnHeight = 45;
    private int logBtnOffsetX = -1;
    private int logBtnOffsetY = 220;
    private int logBtnBottomOffsetY = -1;
    private String logBtnText = "本机号码一键登录";
    private int logBtnTextColor = 0xFFFFFFFF;
    private int logBtnTextSize = 16;
    private boolean logBtnTextBold;
    /**
     * The SMS login button and the check dialog's login button default to the same background name
     * as this one.
     */
    private String logBtnBackgroundPath = "umcsdk_login_btn_bg";
    private int smsLogBtnWidth = 300;
    private int smsLogBtnHeight = 45;
    private int smsLogBtnOffsetX = -1;
    private int smsLogBtnOffsetY = 30;
    private int smsLogBtnBottomOffsetY = -1;
    private String smsLogBtnText = "登录";
    private int smsLogBtnTextColor = 0xFFFFFFFF;
    private int smsLogBtnTextSize = 16;
    private boolean smsLogBtnTextBold;
    private String smsLogBtnBackgroundPath = "umcsdk_login_btn_bg";
    /**
     * Both start null and are stored as given, so one View or Animation instance ends up shared by
     * every config built after the call.
     */
    private View customLoadingView;
    private Animation loadingAnimation;

    // SMS page inputs (input sizes are pixels or MATCH_PARENT/WRAP_CONTENT)
    private int smsPhoneTextViewOffsetX = 20;
    private int smsPhoneTextViewOffsetY = 150;
    private int smsPhoneTextViewTextSize = 16;
    private int smsPhoneTextViewTextColor = 0xFF3D424C;
    private int smsPhoneInputViewWidth = -1;
    private int smsPhoneInputViewHeight = -2;
    private int smsPhoneInputViewOffsetX = 10;
    /**
     * Several SMS offsets default to 0 (phone input Y, code input Y, code input right, get-code
     * Y); 0 is a real zero offset, unlike the -1 used for unset ones.
     */
    private int smsPhoneInputViewOffsetY;
    private int smsPhoneInputViewTextSize = 16;
    private int smsPhoneInputViewTextColor = 0xFF3D424C;
    /**
     * The first and second separator lines share the defaults 20, 10, 20 and the same color, but
     * each has its own four fields.
     */
    private int smsFirstSeperLineOffsetX = 20;
    private int smsFirstSeperLineOffsetY = 10;
    private int smsFirstSeperLineOffsetR = 20;
    private int smsFirstSeperLineColor = 0xFFE0E0E0;
    private int smsVerifyCodeTextViewOffsetX = 20;
    private int smsVerifyCodeTextViewOffsetY = 30;
    private int smsVerifyCodeTextSize = 16;
    private int smsVerifyCodeTextViewTextColor = 0xFF3D424C;
    private int smsVerifyCodeEditTextViewWidth = -2;
    private int smsVerifyCodeEditTextHeight = -2;
    private int smsVerifyCodeEditTextViewOffsetX = 10;
    private int smsVerifyCodeEditTextViewOffsetY;
    private int smsVerifyCodeEditTextOffsetR;
    private int smsVerifyCodeEditTextViewTextSize = 16;
    private int smsVerifyCodeEditTextViewTextColor = 0xFF3D424C;
    /**
     * The get-code view's X and right offsets start at -1, unset, while its Y offset starts at 0;
     * its background path starts null.
     */
    private int smsGetVerifyCodeTextViewOffsetX = -1;
    private int smsGetVerifyCodeTextViewOffsetY;
    private int smsGetVerifyCodeTextViewOffsetR = -1;
    private int smsGetVerifyCodeTextSize = 14;
    private int smsGetVerifyCodeTextViewTextColor = 0xFF3973FF;
    private String smsGetVerifyCodeBtnBackgroundPath;
    private int smsSecondSeperLineOffsetX = 20;
    private int smsSecondSeperLineOffsetY = 10;
    private int smsSecondSeperLineOffsetR = 20;
    private int smsSecondSeperLineColor = 0xFFE0E0E0;

    // Privacy line (all margins -1: anchored to the bottom by the Y offset)
    private int privacyOffsetX = 30;
    private int privacyOffsetY = 30;
    private int privacyTopOffsetY = -1;
    private int privacyMarginT = -1;
    private int privacyMarginB = -1;
    private int privacyMarginL = -1;
    private int privacyMarginR = -1;
    private int smsPrivacyOffsetX = 30;
    private int smsPrivacyOffsetY = 30;
    private int smsPrivacyTopOffsetY = -1;
    private int smsPrivacyMarginT = -1;
    private int smsPrivacyMarginB = -1;
    private int smsPrivacyMarginL = -1;
    private int smsPrivacyMarginR = -1;
    /**
     * Text size, base and clause colors, underline, bold, title marks and browser opening have no
     * SMS counterpart in this class.
     */
    private int privacyTextSize = 12;
    private int clauseBaseColor = 0xFFA8A8A8;
    private int clauseColor = 0xFF3973FF;
    private boolean privacyUnderlineText;
    private boolean privacyTextBold;
    private boolean privacyTextGravityCenter;
    private boolean smsPrivacyTextGravityCenter;
    /**
     * The only privacy flag that starts true.
     */
    private boolean privacyWithBookTitleMark = true;
    private String privacyClauseStart = "登录即同意";
    private String privacyClauseEnd = "并授权获取本机号码";
    private String smsPrivacyClauseStart = "登录即同意";
    private String smsPrivacyClauseEnd = "";
    /**
     * Both start null, unlike the custom view lists, which start empty. The setters store the
     * caller's list itself and build() does not copy it, so later changes to that list show in
     * every config built from it.
     */
    private List<PrivacyBean> privacyBeanList;
    private List<PrivacyBean> smsPrivacyBeanList;
    private boolean openPrivacyInBrowser;
    private int privacyCheckboxSize = 12;
    private int smsPrivacyCheckboxSize = 12;
    /**
     * Four zeros by default. build() does not copy arrays, so the default array object is shared
     * by the builder and every built config, and the getters hand out that same array; the setters
     * accept any length.
     */
    private int[] privacyCheckboxMargin = new int[]{0,0,0,0};
    private int[] smsPrivacyCheckboxMargin = new int[]{0,0,0,0};
    private boolean privacyCheckboxInCenter;
    private boolean smsPrivacyCheckboxInCenter;
    /**
     * Only the one-tap page has a hidden flag and image names for the checkbox; the SMS side has
     * only size, margin and centering fields.
     */
    private boolean privacyCheckboxHidden;
    private String checkedImgPath = "umcsdk_check_image";
    private String uncheckedImgPath = "umcsdk_uncheck_image";
    /**
     * Starts false; the delegate copies it into privacyChecked at page creation, so true makes the
     * first login tap skip the unticked handling.
     */
    private boolean privacyState;

    // Unchecked login: hint toast, check dialog or the host's listener
    private boolean enableHintToast;
    /**
     * Null unless set; enableHintToast starts false.
     */
    private Toast hintToast;
    /**
     * Read by getjVerifyLoginBtClickListener and written by setLoginBtClickListener; the delegate
     * calls it only while enablePrivacyCheckDialog is false.
     */
    private JVerifyLoginBtClickListener loginBtClickListener;
    /**
     * Starts false. Set to true, the delegate sends an unticked tap to checkPrivacy even when a
     * listener is set.
     */
    private boolean enablePrivacyCheckDialog;
    /**
     * The check dialog is 300 wide with height -2, WRAP_CONTENT, centered by Gravity.CENTER, with
     * offsets 0.
     */
    private int privacyCheckDialogWidth = 300;
    private int privacyCheckDialogHeight = -2;
    private int privacyCheckDialogOffsetX;
    private int privacyCheckDialogOffsetY;
    private int privacyCheckDialogGravity = Gravity.CENTER;
    private int privacyCheckDialogBackgroundColor = 0xFFFFFFFF;
    private String privacyCheckDialogBackgroundImgPath;
    private String privacyCheckDialogTitleText = "请阅读并同意以下条款";
    private int privacyCheckDialogTitleTextSize = 16;
    private int privacyCheckDialogTitleTextColor = 0xFF000000;
    private boolean privacyCheckDialogTitleTextBold;
    private int privacyCheckDialogContentTextSize = 12;
    private int privacyCheckDialogContentTextGravity = Gravity.CENTER;
    /**
     * Paddings and button margins start at -1, not 0, so a caller wanting zero must pass 0
     * explicitly.
     */
    private int privacyCheckDialogContentTextPaddingL = -1;
    private int privacyCheckDialogContentTextPaddingT = -1;
    private int privacyCheckDialogContentTextPaddingR = -1;
    private int privacyCheckDialogContentTextPaddingB = -1;
    private int privacyCheckDialogLogBtnWidth = 250;
    private int privacyCheckDialogLogBtnHeight = 40;
    private int privacyCheckDialogLogBtnMarginL = -1;
    private int privacyCheckDialogLogBtnMarginT = -1;
    private int privacyCheckDialogLogBtnMarginR = -1;
    private int privacyCheckDialogLogBtnMarginB = -1;
    private String privacyCheckDialogLogBtnText = "同意并登录";
    /**
     * Written by setPrivacyCheckDialogLogBtnTextColor and read by
     * getPrivacyCheckDialoglogBtnTextColor.
     */
    private int privacyCheckDialoglogBtnTextColor = 0xFFFFFFFF;
    private String privacyCheckDialogLogBtnImgPath = "umcsdk_login_btn_bg";

    // Privacy page (WebView dialog)
    private boolean privacyStatusBarHidden;
    private boolean privacyStatusBarTransparent;
    private boolean privacyStatusBarColorWithNav;
    private boolean privacyStatusBarDarkMode;
    private boolean privacyVirtualButtonTransparent;
    private int privacyVirtualButtonColor;
    private int privacyNavColor = 0xFF3973FF;
    private int privacyNavTitleTextSize = 18;
    private int privacyNavTitleTextColor = 0xFFFFFFFF;
    private boolean privacyNavTitleTextBold;
    /**
     * The return button can be given as a View and as a path; both start null and are stored
     * separately.
     */
    private View privacyNavReturnBtn;
    private String privacyNavReturnBtnPath;
    private boolean privacyViewDarkMode;

    // SMS page host hooks
    private SmsClickActionListener smsClickActionListener;
    /**
     * Read by enableSmsGetVerifyCodeDialog() and written by setEnableSmsGetVerifyCodeDialog; the
     * dialog itself starts null.
     */
    private boolean smsGetVerifyCodeDialogEnabled;
    private Dialog smsGetVerifyCodeDialog;

    // Custom views: content and nav-bar views, bottom views, SMS page views, check-dialog views
    private List<CustomViewInfo> customViews = new ArrayList<>();
    private List<CustomViewInfo> bottomViewList = new ArrayList<>();
    private List<CustomViewInfo> smsCustomViews = new ArrayList<>();
    private List<CustomViewInfo> customViewsToCheckDialog = new ArrayList<>();

    /**
     * Set when the config is handed to the SDK; the page releases only configs not newer than the
     * one it was built from.
     */
    private long createTime;

    /**
     * Private, so only the nested Builder creates instances; the field initializers give each new
     * config its defaults.
     */
    private JVerifyUIConfig() {
    }

    /**
     * 0 until setCreateTime is called. No Builder method sets it, so each config comes out of
     * build() with 0; the delegate passes it to releaseUIConfigs.
     */
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }

    /**
     * These return the live lists, so adding to a returned list changes this config only; the
     * builder's lists are not touched.
     */
    public List<CustomViewInfo> getCustomViews() { return customViews; }
    public List<CustomViewInfo> getBottomViewList() { return bottomViewList; }
    public List<CustomViewInfo> getSmsCustomViews() { return smsCustomViews; }
    public List<CustomViewInfo> getCustomViewsToCheckDialog() { return customViewsToCheckDialog; }

    public boolean isStatusBarHidden() { return statusBarHidden; }
    /**
     * Returns statusBarTransparent.
     */
    public boolean isStarusBarTransparent() { return statusBarTransparent; }
    public boolean isStatusBarColorWithNav() { return statusBarColorWithNav; }
    public boolean isStatusBarDarkMode() { return statusBarDarkMode; }
    public boolean isVirtualButtonTransparent() { return virtualButtonTransparent; }
    public int getVirtualButtonColor() { return virtualButtonColor; }
    public boolean isVirtualButtonHidden() { return virtualButtonHidden; }
    public boolean isNavBarDarkMode() { return navBarDarkMode; }
    public boolean isDialogMode() { return dialogMode; }
    public boolean isDialogBottom() { return dialogBottom; }
    public int getDialogWidth() { return dialogWidth; }
    public int getDialogHeight() { return dialogHeight; }
    public int getDialogOffsetX() { return dialogOffsetX; }
    public int getDialogOffsetY() { return dialogOffsetY; }
    public float getDimAmount() { return dimAmount; }
    public int getDimensionUnit() { return dimensionUnit; }
    public int getAppLanguageType() { return appLanguageType; }
    public boolean isNeedStartAnim() { return needStartAnim; }
    public boolean isNeedCloseAnim() { return needCloseAnim; }
    public int getEnterAnimResId() { return enterAnimResId; }
    public int getExitAnimResId() { return exitAnimResId; }
    public String getAuthBGImgPath() { return authBGImgPath; }
    public String getAuthBGGifPath() { return authBGGifPath; }
    public String getAuthBGVideoPath() { return authBGVideoPath; }
    public String getAuthBGVideoImgPath() { return authBGVideoImgPath; }
    public int getNavColor() { return navColor; }
    public String getNavText() { return navText; }
    public String getSmsNavText() { return smsNavText; }
    public int getNavTextColor() { return navTextColor; }
    public int getNavTextSize() { return navTextSize; }
    public boolean isNavTextBold() { return navTextBold; }
    public boolean isNavTransparent() { return navTransparent; }
    public boolean isNavHidden() { return navHidden; }
    public boolean isNavReturnBtnHidden() { return navReturnBtnHidden; }
    public String getNavReturnImgPath() { return navReturnImgPath; }
    public int getNavReturnBtnWidth() { return navReturnBtnWidth; }
    public int getNavReturnBtnHeight() { return navReturnBtnHeight; }
    public int getNavReturnBtnOffsetX() { return navReturnBtnOffsetX; }
    public int getNavReturnBtnOffsetY() { return navReturnBtnOffsetY; }
    public int getNavReturnBtnRightOffsetX() { return navReturnBtnRightOffsetX; }
    public int getLogoWidth() { return logoWidth; }
    public int getLogoHeight() { return logoHeight; }
    public int getLogoOffsetX() { return logoOffsetX; }
    public int getLogoOffsetY() { return logoOffsetY; }
    public int getLogoOffsetBottomY() { return logoOffsetBottomY; }
    public String getLogoResName() { return logoResName; }
    public boolean isLogoHidden() { return logoHidden; }
    public int getSmsLogoWidth() { return smsLogoWidth; }
    public int getSmsLogoHeight() { return smsLogoHeight; }
    public int getSmsLogoOffsetX() { return smsLogoOffsetX; }
    public int getSmsLogoOffsetY() { return smsLogoOffsetY; }
    public int getSmsLogoOffsetBottomY() { return smsLogoOffsetBottomY; }
    public String getSmsLogoResName() { return smsLogoResName; }
    public boolean isSmsLogoHidden() { return smsLogoHidden; }
    public int getNumberFieldWidth() { return numberFieldWidth; }
    public int getNumberFieldHeight() { return numberFieldHeight; }
    public int getNumberOffsetX() { return numberOffsetX; }
    public int getNumFieldOffsetY() { return numFieldOffsetY; }
    public int getNumberFieldOffsetBottomY() { return numberFieldOffsetBottomY; }
    public int getNumberSize() { return numberSize; }
    public int getNumberColor() { return numberColor; }
    public boolean isNumberTextBold() { return numberTextBold; }
    public int getSloganOffsetX() { return sloganOffsetX; }
    public int getSloganOffsetY() { return sloganOffsetY; }
    public int getSloganBottomOffsetY() { return sloganBottomOffsetY; }
    public int getSloganTextSize() { return sloganTextSize; }
    public int getSloganTextColor() { return sloganTextColor; }
    public boolean isSloganHidden() { return sloganHidden; }
    public boolean isSloganTextBold() { return sloganTextBold; }
    public int getSmsSloganOffsetX() { return smsSloganOffsetX; }
    public int getSmsSloganOffsetY() { return smsSloganOffsetY; }
    public int getSmsSloganOffsetBottomY() { return smsSloganOffsetBottomY; }
    public int getSmsSloganTextSize() { return smsSloganTextSize; }
    public int getSmsSloganTextColor() { return smsSloganTextColor; }
    public boolean isSmsSloganHidden() { return smsSloganHidden; }
    public int getLogBtnWidth() { return logBtnWidth; }
    public int getLogBtnHeight() { return logBtnHeight; }
    public int getLogBtnOffsetX() { return logBtnOffsetX; }
    public int getLogBtnOffsetY() { return logBtnOffsetY; }
    public int getLogBtnBottomOffsetY() { return logBtnBottomOffsetY; }
    public String getLogBtnText() { return logBtnText; }
    public int getLogBtnTextColor() { return logBtnTextColor; }
    public int getLogBtnTextSize() { return logBtnTextSize; }
    public boolean isLogBtnTextBold() { return logBtnTextBold; }
    public String getLogBtnBackgroundPath() { return logBtnBackgroundPath; }
    public int getSmsLogBtnWidth() { return smsLogBtnWidth; }
    public int getSmsLogBtnHeight() { return smsLogBtnHeight; }
    public int getSmsLogBtnOffsetX() { return smsLogBtnOffsetX; }
    public int getSmsLogBtnOffsetY() { return smsLogBtnOffsetY; }
    public int getSmsLogBtnBottomOffsetY() { return smsLogBtnBottomOffsetY; }
    public String getSmsLogBtnText() { return smsLogBtnText; }
    public int getSmsLogBtnTextColor() { return smsLogBtnTextColor; }
    public int getSmsLogBtnTextSize() { return smsLogBtnTextSize; }
    public boolean isSmsLogBtnTextBold() { return smsLogBtnTextBold; }
    public String getSmsLogBtnBackgroundPath() { return smsLogBtnBackgroundPath; }
    public View getCustomLoadingView() { return customLoadingView; }
    public Animation getLoadingAnimation() { return loadingAnimation; }
    public int getSmsPhoneTextViewOffsetX() { return smsPhoneTextViewOffsetX; }
    public int getSmsPhoneTextViewOffsetY() { return smsPhoneTextViewOffsetY; }
    public int getSmsPhoneTextViewTextSize() { return smsPhoneTextViewTextSize; }
    public int getSmsPhoneTextViewTextColor() { return smsPhoneTextViewTextColor; }
    public int getSmsPhoneInputViewWidth() { return smsPhoneInputViewWidth; }
    public int getSmsPhoneInputViewHeight() { return smsPhoneInputViewHeight; }
    public int getSmsPhoneInputViewOffsetX() { return smsPhoneInputViewOffsetX; }
    public int getSmsPhoneInputViewOffsetY() { return smsPhoneInputViewOffsetY; }
    public int getSmsPhoneInputViewTextSize() { return smsPhoneInputViewTextSize; }
    public int getSmsPhoneInputViewTextColor() { return smsPhoneInputViewTextColor; }
    public int getSmsFirstSeperLineOffsetX() { return smsFirstSeperLineOffsetX; }
    public int getSmsFirstSeperLineOffsetY() { return smsFirstSeperLineOffsetY; }
    public int getSmsFirstSeperLineOffsetR() { return smsFirstSeperLineOffsetR; }
    public int getSmsFirstSeperLineColor() { return smsFirstSeperLineColor; }
    public int getSmsVerifyCodeTextViewOffsetX() { return smsVerifyCodeTextViewOffsetX; }
    public int getSmsVerifyCodeTextViewOffsetY() { return smsVerifyCodeTextViewOffsetY; }
    public int getSmsVerifyCodeTextSize() { return smsVerifyCodeTextSize; }
    public int getSmsVerifyCodeTextViewTextColor() { return smsVerifyCodeTextViewTextColor; }
    public int getSmsVerifyCodeEditTextViewWidth() { return smsVerifyCodeEditTextViewWidth; }
    public int getSmsVerifyCodeEditTextHeight() { return smsVerifyCodeEditTextHeight; }
    public int getSmsVerifyCodeEditTextViewOffsetX() { return smsVerifyCodeEditTextViewOffsetX; }
    public int getSmsVerifyCodeEditTextViewOffsetY() { return smsVerifyCodeEditTextViewOffsetY; }
    public int getSmsVerifyCodeEditTextOffsetR() { return smsVerifyCodeEditTextOffsetR; }
    public int getSmsVerifyCodeEditTextViewTextSize() { return smsVerifyCodeEditTextViewTextSize; }
    public int getSmsVerifyCodeEditTextViewTextColor() { return smsVerifyCodeEditTextViewTextColor; }
    public int getSmsGetVerifyCodeTextViewOffsetX() { return smsGetVerifyCodeTextViewOffsetX; }
    public int getSmsGetVerifyCodeTextViewOffsetY() { return smsGetVerifyCodeTextViewOffsetY; }
    public int getSmsGetVerifyCodeTextViewOffsetR() { return smsGetVerifyCodeTextViewOffsetR; }
    public int getSmsGetVerifyCodeTextSize() { return smsGetVerifyCodeTextSize; }
    public int getSmsGetVerifyCodeTextViewTextColor() { return smsGetVerifyCodeTextViewTextColor; }
    public String getSmsGetVerifyCodeBtnBackgroundPath() { return smsGetVerifyCodeBtnBackgroundPath; }
    public int getSmsSecondSeperLineOffsetX() { return smsSecondSeperLineOffsetX; }
    public int getSmsSecondSeperLineOffsetY() { return smsSecondSeperLineOffsetY; }
    public int getSmsSecondSeperLineOffsetR() { return smsSecondSeperLineOffsetR; }
    public int getSmsSecondSeperLineColor() { return smsSecondSeperLineColor; }
    public int getPrivacyOffsetX() { return privacyOffsetX; }
    public int getPrivacyOffsetY() { return privacyOffsetY; }
    public int getPrivacyTopOffsetY() { return privacyTopOffsetY; }
    public int getPrivacyMarginT() { return privacyMarginT; }
    public int getPrivacyMarginB() { return privacyMarginB; }
    public int getPrivacyMarginL() { return privacyMarginL; }
    public int getPrivacyMarginR() { return privacyMarginR; }
    public int getSmsPrivacyOffsetX() { return smsPrivacyOffsetX; }
    public int getSmsPrivacyOffsetY() { return smsPrivacyOffsetY; }
    public int getSmsPrivacyTopOffsetY() { return smsPrivacyTopOffsetY; }
    public int getSmsPrivacyMarginT() { return smsPrivacyMarginT; }
    public int getSmsPrivacyMarginB() { return smsPrivacyMarginB; }
    public int getSmsPrivacyMarginL() { return smsPrivacyMarginL; }
    public int getSmsPrivacyMarginR() { return smsPrivacyMarginR; }
    public int getPrivacyTextSize() { return privacyTextSize; }
    public int getClauseBaseColor() { return clauseBaseColor; }
    public int getClauseColor() { return clauseColor; }
    public boolean isPrivacyUnderlineText() { return privacyUnderlineText; }
    public boolean isPrivacyTextBold() { return privacyTextBold; }
    public boolean isPrivacyTextGravityCenter() { return privacyTextGravityCenter; }
    public boolean isSmsPrivacyTextGravityCenter() { return smsPrivacyTextGravityCenter; }
    public boolean isPrivacyWithBookTitleMark() { return privacyWithBookTitleMark; }
    public String getPrivacyClauseStart() { return privacyClauseStart; }
    public String getPrivacyClauseEnd() { return privacyClauseEnd; }
    public String getSmsPrivacyClauseStart() { return smsPrivacyClauseStart; }
    public String getSmsPrivacyClauseEnd() { return smsPrivacyClauseEnd; }
    public List<PrivacyBean> getPrivacyBeanList() { return privacyBeanList; }
    public List<PrivacyBean> getSmsPrivacyBeanList() { return smsPrivacyBeanList; }
    public boolean isOpenPrivacyInBrowser() { return openPrivacyInBrowser; }
    public int getPrivacyCheckboxSize() { return privacyCheckboxSize; }
    public int getSmsPrivacyCheckboxSize() { return smsPrivacyCheckboxSize; }
    /**
     * Hands out the stored array itself; writing into it changes every config sharing that array.
     */
    public int[] getPrivacyCheckboxMargin() { return privacyCheckboxMargin; }
    public int[] getSmsPrivacyCheckboxMargin() { return smsPrivacyCheckboxMargin; }
    public boolean isPrivacyCheckboxInCenter() { return privacyCheckboxInCenter; }
    public boolean isSmsPrivacyCheckboxInCenter() { return smsPrivacyCheckboxInCenter; }
    public boolean isPrivacyCheckboxHidden() { return privacyCheckboxHidden; }
    public String getCheckedImgPath() { return checkedImgPath; }
    public String getUncheckedImgPath() { return uncheckedImgPath; }
    /**
     * Named without an is prefix; returns privacyState.
     */
    public boolean privacyState() { return privacyState; }
    public boolean isEnableHintToast() { return enableHintToast; }
    public Toast getHintToast() { return hintToast; }
    /**
     * Returns loginBtClickListener, null unless set.
     */
    public JVerifyLoginBtClickListener getjVerifyLoginBtClickListener() { return loginBtClickListener; }
    public boolean isEnablePrivacyCheckDialog() { return enablePrivacyCheckDialog; }
    public int getPrivacyCheckDialogWidth() { return privacyCheckDialogWidth; }
    public int getPrivacyCheckDialogHeight() { return privacyCheckDialogHeight; }
    public int getPrivacyCheckDialogOffsetX() { return privacyCheckDialogOffsetX; }
    public int getPrivacyCheckDialogOffsetY() { return privacyCheckDialogOffsetY; }
    public int getPrivacyCheckDialogGravity() { return privacyCheckDialogGravity; }
    public int getPrivacyCheckDialogBackgroundColor() { return privacyCheckDialogBackgroundColor; }
    public String getPrivacyCheckDialogBackgroundImgPath() { return privacyCheckDialogBackgroundImgPath; }
    public String getPrivacyCheckDialogTitleText() { return privacyCheckDialogTitleText; }
    public int getPrivacyCheckDialogTitleTextSize() { return privacyCheckDialogTitleTextSize; }
    public int getPrivacyCheckDialogTitleTextColor() { return privacyCheckDialogTitleTextColor; }
    /**
     * A boolean getter named with get.
     */
    public boolean getPrivacyCheckDialogTitleTextBold() { return privacyCheckDialogTitleTextBold; }
    public int getPrivacyCheckDialogContentTextSize() { return privacyCheckDialogContentTextSize; }
    public int getPrivacyCheckDialogContentTextGravity() { return privacyCheckDialogContentTextGravity; }
    public int getPrivacyCheckDialogContentTextPaddingL() { return privacyCheckDialogContentTextPaddingL; }
    public int getPrivacyCheckDialogContentTextPaddingT() { return privacyCheckDialogContentTextPaddingT; }
    public int getPrivacyCheckDialogContentTextPaddingR() { return privacyCheckDialogContentTextPaddingR; }
    public int getPrivacyCheckDialogContentTextPaddingB() { return privacyCheckDialogContentTextPaddingB; }
    public int getPrivacyCheckDialogLogBtnWidth() { return privacyCheckDialogLogBtnWidth; }
    public int getPrivacyCheckDialogLogBtnHeight() { return privacyCheckDialogLogBtnHeight; }
    public int getPrivacyCheckDialogLogBtnMarginL() { return privacyCheckDialogLogBtnMarginL; }
    public int getPrivacyCheckDialogLogBtnMarginT() { return privacyCheckDialogLogBtnMarginT; }
    public int getPrivacyCheckDialogLogBtnMarginR() { return privacyCheckDialogLogBtnMarginR; }
    public int getPrivacyCheckDialogLogBtnMarginB() { return privacyCheckDialogLogBtnMarginB; }
    public String getPrivacyCheckDialogLogBtnText() { return privacyCheckDialogLogBtnText; }
    /**
     * Returns privacyCheckDialoglogBtnTextColor.
     */
    public int getPrivacyCheckDialoglogBtnTextColor() { return privacyCheckDialoglogBtnTextColor; }
    public String getPrivacyCheckDialogLogBtnImgPath() { return privacyCheckDialogLogBtnImgPath; }
    public boolean isPrivacyStatusBarHidden() { return privacyStatusBarHidden; }
    public boolean isPrivacyStatusBarTransparent() { return privacyStatusBarTransparent; }
    public boolean isPrivacyStatusBarColorWithNav() { return privacyStatusBarColorWithNav; }
    public boolean isPrivacyStatusBarDarkMode() { return privacyStatusBarDarkMode; }
    public boolean isPrivacyVirtualButtonTransparent() { return privacyVirtualButtonTransparent; }
    public int getPrivacyVirtualButtonColor() { return privacyVirtualButtonColor; }
    public int getPrivacyNavColor() { return privacyNavColor; }
    public int getPrivacyNavTitleTextSize() { return privacyNavTitleTextSize; }
    public int getPrivacyNavTitleTextColor() { return privacyNavTitleTextColor; }
    public boolean isPrivacyNavTitleTextBold() { return privacyNavTitleTextBold; }
    public View getPrivacyNavReturnBtn() { return privacyNavReturnBtn; }
    public String getPrivacyNavReturnBtnPath() { return privacyNavReturnBtnPath; }
    public boolean isPrivacyViewDarkMode() { return privacyViewDarkMode; }
    public SmsClickActionListener getSmsClickActionListener() { return smsClickActionListener; }
    /**
     * Returns smsGetVerifyCodeDialogEnabled.
     */
    public boolean enableSmsGetVerifyCodeDialog() { return smsGetVerifyCodeDialogEnabled; }
    public Dialog getSmsGetVerifyCodeDialog() { return smsGetVerifyCodeDialog; }

    /**
     * Collects the settings; every build() returns a new config with its own custom view lists.
     */
    public static class Builder {
        /**
         * Collects every setter and add call; build() clones it and never hands this object out.
         */
        private final JVerifyUIConfig config = new JVerifyUIConfig();

        /**
         * Adds a view to the page content; finishFlag closes the page after callback ran.
         */
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            // In the delegate's click handler a null callback is skipped; a set finishFlag closes
            // through finishPage, so the channel hears 6002.
            config.customViews.add(viewInfo(view, finishFlag, false, callback));
            return this;
        }

        /**
         * Adds a view to the nav bar (not shown in dialog mode).
         */
        public Builder addNavControlView(View view, JVerifyUIClickCallback callback) {
            // finishFlag is always false here and inNavBar true, so a nav-bar view can't close the
            // page by itself.
            config.customViews.add(viewInfo(view, false, true, callback));
            return this;
        }

        /**
         * Adds a view to the page root, drawn under the nav bar and the content.
         */
        public Builder addBottomView(View view, JVerifyUIClickCallback callback) {
            // Goes to its own list with finishFlag false and inNavBar false.
            config.bottomViewList.add(viewInfo(view, false, false, callback));
            return this;
        }

        /**
         * Adds a view to the SMS page content; finishFlag closes the page after callback ran.
         */
        public Builder addSmsCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            // Kept in smsCustomViews, apart from the one-tap page's views.
            config.smsCustomViews.add(viewInfo(view, finishFlag, false, callback));
            return this;
        }

        /**
         * Adds a view to the privacy check dialog; a tap runs callback and closes the dialog.
         */
        public Builder addCustomViewToCheckDialog(View view, JVerifyUIClickCallback callback) {
            // finishFlag and inNavBar are both false here.
            config.customViewsToCheckDialog.add(viewInfo(view, false, false, callback));
            return this;
        }

        /**
         * Builds one entry per call with no null checks; the same view added twice gives two
         * entries.
         */
        private static CustomViewInfo viewInfo(View view, boolean finishFlag, boolean inNavBar, JVerifyUIClickCallback callback) {
            CustomViewInfo info = new CustomViewInfo();
            info.view = view;
            info.finishFlag = finishFlag;
            info.inNavBar = inNavBar;
            info.callback = callback;
            return info;
        }

        /**
         * Each setter writes one field of the builder's config and returns the builder, so calls
         * chain; a value reaches only configs built after the call.
         */
        public Builder setStatusBarHidden(boolean value) { config.statusBarHidden = value; return this; }
        /**
         * Read back through isStarusBarTransparent.
         */
        public Builder setStatusBarTransparent(boolean value) { config.statusBarTransparent = value; return this; }
        public Builder setStatusBarColorWithNav(boolean value) { config.statusBarColorWithNav = value; return this; }
        public Builder setStatusBarDarkMode(boolean value) { config.statusBarDarkMode = value; return this; }
        public Builder setVirtualButtonTransparent(boolean value) { config.virtualButtonTransparent = value; return this; }
        public Builder setVirtualButtonColor(int value) { config.virtualButtonColor = value; return this; }
        public Builder setVirtualButtonHidden(boolean value) { config.virtualButtonHidden = value; return this; }
        public Builder setNavBarDarkMode(boolean value) { config.navBarDarkMode = value; return this; }
        public Builder setDialogMode(boolean value) { config.dialogMode = value; return this; }
        public Builder setDialogBottom(boolean value) { config.dialogBottom = value; return this; }
        public Builder setDialogWidth(int value) { config.dialogWidth = value; return this; }
        public Builder setDialogHeight(int value) { config.dialogHeight = value; return this; }
        public Builder setDialogOffsetX(int value) { config.dialogOffsetX = value; return this; }
        public Builder setDialogOffsetY(int value) { config.dialogOffsetY = value; return this; }
        /**
         * No range check; the float is stored as given.
         */
        public Builder setDimAmount(float value) { config.dimAmount = value; return this; }
        /**
         * Any int is stored; nothing maps it to a TypedValue unit.
         */
        public Builder setDimensionUnit(int value) { config.dimensionUnit = value; return this; }
        public Builder setAppLanguageType(int value) { config.appLanguageType = value; return this; }
        public Builder setNeedStartAnim(boolean value) { config.needStartAnim = value; return this; }
        /**
         * false makes the delegate's teardown skip the closing animation.
         */
        public Builder setNeedCloseAnim(boolean value) { config.needCloseAnim = value; return this; }
        public Builder setEnterAnimResId(int value) { config.enterAnimResId = value; return this; }
        public Builder setExitAnimResId(int value) { config.exitAnimResId = value; return this; }
        public Builder setAuthBGImgPath(String value) { config.authBGImgPath = value; return this; }
        public Builder setAuthBGGifPath(String value) { config.authBGGifPath = value; return this; }
        public Builder setAuthBGVideoPath(String value) { config.authBGVideoPath = value; return this; }
        public Builder setAuthBGVideoImgPath(String value) { config.authBGVideoImgPath = value; return this; }
        public Builder setNavColor(int value) { config.navColor = value; return this; }
        public Builder setNavText(String value) { config.navText = value; return this; }
        public Builder setSmsNavText(String value) { config.smsNavText = value; return this; }
        public Builder setNavTextColor(int value) { config.navTextColor = value; return this; }
        public Builder setNavTextSize(int value) { config.navTextSize = value; return this; }
        public Builder setNavTextBold(boolean value) { config.navTextBold = value; return this; }
        public Builder setNavTransparent(boolean value) { config.navTransparent = value; return this; }
        public Builder setNavHidden(boolean value) { config.navHidden = value; return this; }
        public Builder setNavReturnBtnHidden(boolean value) { config.navReturnBtnHidden = value; return this; }
        public Builder setNavReturnImgPath(String value) { config.navReturnImgPath = value; return this; }
        public Builder setNavReturnBtnWidth(int value) { config.navReturnBtnWidth = value; return this; }
        public Builder setNavReturnBtnHeight(int value) { config.navReturnBtnHeight = value; return this; }
        public Builder setNavReturnBtnOffsetX(int value) { config.navReturnBtnOffsetX = value; return this; }
        public Builder setNavReturnBtnOffsetY(int value) { config.navReturnBtnOffsetY = value; return this; }
        public Builder setNavReturnBtnRightOffsetX(int value) { config.navReturnBtnRightOffsetX = value; return this; }
        public Builder setLogoWidth(int value) { config.logoWidth = value; return this; }
        public Builder setLogoHeight(int value) { config.logoHeight = value; return this; }
        public Builder setLogoOffsetX(int value) { config.logoOffsetX = value; return this; }
        public Builder setLogoOffsetY(int value) { config.logoOffsetY = value; return this; }
        public Builder setLogoOffsetBottomY(int value) { config.logoOffsetBottomY = value; return this; }
        /**
         * Passing null puts back the default, the app icon.
         */
        public Builder setLogoResName(String value) { config.logoResName = value; return this; }
        public Builder setLogoHidden(boolean value) { config.logoHidden = value; return this; }
        public Builder setSmsLogoWidth(int value) { config.smsLogoWidth = value; return this; }
        public Builder setSmsLogoHeight(int value) { config.smsLogoHeight = value; return this; }
        public Builder setSmsLogoOffsetX(int value) { config.smsLogoOffsetX = value; return this; }
        public Builder setSmsLogoOffsetY(int value) { config.smsLogoOffsetY = value; return this; }
        public Builder setSmsLogoOffsetBottomY(int value) { config.smsLogoOffsetBottomY = value; return this; }
        public Builder setSmsLogoResName(String value) { config.smsLogoResName = value; return this; }
        public Builder setSmsLogoHidden(boolean value) { config.smsLogoHidden = value; return this; }
        public Builder setNumberFieldWidth(int value) { config.numberFieldWidth = value; return this; }
        public Builder setNumberFieldHeight(int value) { config.numberFieldHeight = value; return this; }
        public Builder setNumberOffsetX(int value) { config.numberOffsetX = value; return this; }
        /**
         * Writes numFieldOffsetY, the number field's Y offset.
         */
        public Builder setNumFieldOffsetY(int value) { config.numFieldOffsetY = value; return this; }
        public Builder setNumberFieldOffsetBottomY(int value) { config.numberFieldOffsetBottomY = value; return this; }
        public Builder setNumberSize(int value) { config.numberSize = value; return this; }
        public Builder setNumberColor(int value) { config.numberColor = value; return this; }
        public Builder setNumberTextBold(boolean value) { config.numberTextBold = value; return this; }
        public Builder setSloganOffsetX(int value) { config.sloganOffsetX = value; return this; }
        public Builder setSloganOffsetY(int value) { config.sloganOffsetY = value; return this; }
        public Builder setSloganBottomOffsetY(int value) { config.sloganBottomOffsetY = value; return this; }
        public Builder setSloganTextSize(int value) { config.sloganTextSize = value; return this; }
        public Builder setSloganTextColor(int value) { config.sloganTextColor = value; return this; }
        public Builder setSloganHidden(boolean value) { config.sloganHidden = value; return this; }
        public Builder setSloganTextBold(boolean value) { config.sloganTextBold = value; return this; }
        public Builder setSmsSloganOffsetX(int value) { config.smsSloganOffsetX = value; return this; }
        public Builder setSmsSloganOffsetY(int value) { config.smsSloganOffsetY = value; return this; }
        public Builder setSmsSloganOffsetBottomY(int value) { config.smsSloganOffsetBottomY = value; return this; }
        public Builder setSmsSloganTextSize(int value) { config.smsSloganTextSize = value; return this; }
        public Builder setSmsSloganTextColor(int value) { config.smsSloganTextColor = value; return this; }
        public Builder setSmsSloganHidden(boolean value) { config.smsSloganHidden = value; return this; }
        public Builder setLogBtnWidth(int value) { config.logBtnWidth = value; return this; }
        public Builder setLogBtnHeight(int value) { config.logBtnHeight = value; return this; }
        public Builder setLogBtnOffsetX(int value) { config.logBtnOffsetX = value; return this; }
        public Builder setLogBtnOffsetY(int value) { config.logBtnOffsetY = value; return this; }
        public Builder setLogBtnBottomOffsetY(int value) { config.logBtnBottomOffsetY = value; return this; }
        public Builder setLogBtnText(String value) { config.logBtnText = value; return this; }
        public Builder setLogBtnTextColor(int value) { config.logBtnTextColor = value; return this; }
        public Builder setLogBtnTextSize(int value) { config.logBtnTextSize = value; return this; }
        public Builder setLogBtnTextBold(boolean value) { config.logBtnTextBold = value; return this; }
        public Builder setLogBtnBackgroundPath(String value) { config.logBtnBackgroundPath = value; return this; }
        public Builder setSmsLogBtnWidth(int value) { config.smsLogBtnWidth = value; return this; }
        public Builder setSmsLogBtnHeight(int value) { config.smsLogBtnHeight = value; return this; }
        public Builder setSmsLogBtnOffsetX(int value) { config.smsLogBtnOffsetX = value; return this; }
        public Builder setSmsLogBtnOffsetY(int value) { config.smsLogBtnOffsetY = value; return this; }
        public Builder setSmsLogBtnBottomOffsetY(int value) { config.smsLogBtnBottomOffsetY = value; return this; }
        public Builder setSmsLogBtnText(String value) { config.smsLogBtnText = value; return this; }
        public Builder setSmsLogBtnTextColor(int value) { config.smsLogBtnTextColor = value; return this; }
        public Builder setSmsLogBtnTextSize(int value) { config.smsLogBtnTextSize = value; return this; }
        public Builder setSmsLogBtnTextBold(boolean value) { config.smsLogBtnTextBold = value; return this; }
        public Builder setSmsLogBtnBackgroundPath(String value) { config.smsLogBtnBackgroundPath = value; return this; }
        /**
         * The View is stored as given, so every config built later shares that one view.
         */
        public Builder setCustomLoadingView(View value) { config.customLoadingView = value; return this; }
        public Builder setLoadingAnimation(Animation value) { config.loadingAnimation = value; return this; }
        public Builder setSmsPhoneTextViewOffsetX(int value) { config.smsPhoneTextViewOffsetX = value; return this; }
        public Builder setSmsPhoneTextViewOffsetY(int value) { config.smsPhoneTextViewOffsetY = value; return this; }
        public Builder setSmsPhoneTextViewTextSize(int value) { config.smsPhoneTextViewTextSize = value; return this; }
        public Builder setSmsPhoneTextViewTextColor(int value) { config.smsPhoneTextViewTextColor = value; return this; }
        public Builder setSmsPhoneInputViewWidth(int value) { config.smsPhoneInputViewWidth = value; return this; }
        public Builder setSmsPhoneInputViewHeight(int value) { config.smsPhoneInputViewHeight = value; return this; }
        public Builder setSmsPhoneInputViewOffsetX(int value) { config.smsPhoneInputViewOffsetX = value; return this; }
        public Builder setSmsPhoneInputViewOffsetY(int value) { config.smsPhoneInputViewOffsetY = value; return this; }
        public Builder setSmsPhoneInputViewTextSize(int value) { config.smsPhoneInputViewTextSize = value; return this; }
        public Builder setSmsPhoneInputViewTextColor(int value) { config.smsPhoneInputViewTextColor = value; return this; }
        public Builder setSmsFirstSeperLineOffsetX(int value) { config.smsFirstSeperLineOffsetX = value; return this; }
        public Builder setSmsFirstSeperLineOffsetY(int value) { config.smsFirstSeperLineOffsetY = value; return this; }
        public Builder setSmsFirstSeperLineOffsetR(int value) { config.smsFirstSeperLineOffsetR = value; return this; }
        public Builder setSmsFirstSeperLineColor(int value) { config.smsFirstSeperLineColor = value; return this; }
        public Builder setSmsVerifyCodeTextViewOffsetX(int value) { config.smsVerifyCodeTextViewOffsetX = value; return this; }
        public Builder setSmsVerifyCodeTextViewOffsetY(int value) { config.smsVerifyCodeTextViewOffsetY = value; return this; }
        public Builder setSmsVerifyCodeTextSize(int value) { config.smsVerifyCodeTextSize = value; return this; }
        public Builder setSmsVerifyCodeTextViewTextColor(int value) { config.smsVerifyCodeTextViewTextColor = value; return this; }
        public Builder setSmsVerifyCodeEditTextViewWidth(int value) { config.smsVerifyCodeEditTextViewWidth = value; return this; }
        public Builder setSmsVerifyCodeEditTextHeight(int value) { config.smsVerifyCodeEditTextHeight = value; return this; }
        public Builder setSmsVerifyCodeEditTextViewOffsetX(int value) { config.smsVerifyCodeEditTextViewOffsetX = value; return this; }
        public Builder setSmsVerifyCodeEditTextViewOffsetY(int value) { config.smsVerifyCodeEditTextViewOffsetY = value; return this; }
        public Builder setSmsVerifyCodeEditTextOffsetR(int value) { config.smsVerifyCodeEditTextOffsetR = value; return this; }
        public Builder setSmsVerifyCodeEditTextViewTextSize(int value) { config.smsVerifyCodeEditTextViewTextSize = value; return this; }
        public Builder setSmsVerifyCodeEditTextViewTextColor(int value) { config.smsVerifyCodeEditTextViewTextColor = value; return this; }
        public Builder setSmsGetVerifyCodeTextViewOffsetX(int value) { config.smsGetVerifyCodeTextViewOffsetX = value; return this; }
        public Builder setSmsGetVerifyCodeTextViewOffsetY(int value) { config.smsGetVerifyCodeTextViewOffsetY = value; return this; }
        public Builder setSmsGetVerifyCodeTextViewOffsetR(int value) { config.smsGetVerifyCodeTextViewOffsetR = value; return this; }
        public Builder setSmsGetVerifyCodeTextSize(int value) { config.smsGetVerifyCodeTextSize = value; return this; }
        public Builder setSmsGetVerifyCodeTextViewTextColor(int value) { config.smsGetVerifyCodeTextViewTextColor = value; return this; }
        public Builder setSmsGetVerifyCodeBtnBackgroundPath(String value) { config.smsGetVerifyCodeBtnBackgroundPath = value; return this; }
        public Builder setSmsSecondSeperLineOffsetX(int value) { config.smsSecondSeperLineOffsetX = value; return this; }
        public Builder setSmsSecondSeperLineOffsetY(int value) { config.smsSecondSeperLineOffsetY = value; return this; }
        public Builder setSmsSecondSeperLineOffsetR(int value) { config.smsSecondSeperLineOffsetR = value; return this; }
        public Builder setSmsSecondSeperLineColor(int value) { config.smsSecondSeperLineColor = value; return this; }
        public Builder setPrivacyOffsetX(int value) { config.privacyOffsetX = value; return this; }
        public Builder setPrivacyOffsetY(int value) { config.privacyOffsetY = value; return this; }
        public Builder setPrivacyTopOffsetY(int value) { config.privacyTopOffsetY = value; return this; }
        public Builder setPrivacyMarginT(int value) { config.privacyMarginT = value; return this; }
        public Builder setPrivacyMarginB(int value) { config.privacyMarginB = value; return this; }
        public Builder setPrivacyMarginL(int value) { config.privacyMarginL = value; return this; }
        public Builder setPrivacyMarginR(int value) { config.privacyMarginR = value; return this; }
        public Builder setSmsPrivacyOffsetX(int value) { config.smsPrivacyOffsetX = value; return this; }
        public Builder setSmsPrivacyOffsetY(int value) { config.smsPrivacyOffsetY = value; return this; }
        public Builder setSmsPrivacyTopOffsetY(int value) { config.smsPrivacyTopOffsetY = value; return this; }
        public Builder setSmsPrivacyMarginT(int value) { config.smsPrivacyMarginT = value; return this; }
        public Builder setSmsPrivacyMarginB(int value) { config.smsPrivacyMarginB = value; return this; }
        public Builder setSmsPrivacyMarginL(int value) { config.smsPrivacyMarginL = value; return this; }
        public Builder setSmsPrivacyMarginR(int value) { config.smsPrivacyMarginR = value; return this; }
        public Builder setPrivacyTextSize(int value) { config.privacyTextSize = value; return this; }
        public Builder setClauseBaseColor(int value) { config.clauseBaseColor = value; return this; }
        public Builder setClauseColor(int value) { config.clauseColor = value; return this; }
        public Builder setPrivacyUnderlineText(boolean value) { config.privacyUnderlineText = value; return this; }
        public Builder setPrivacyTextBold(boolean value) { config.privacyTextBold = value; return this; }
        public Builder setPrivacyTextGravityCenter(boolean value) { config.privacyTextGravityCenter = value; return this; }
        public Builder setSmsPrivacyTextGravityCenter(boolean value) { config.smsPrivacyTextGravityCenter = value; return this; }
        public Builder setPrivacyWithBookTitleMark(boolean value) { config.privacyWithBookTitleMark = value; return this; }
        public Builder setPrivacyClauseStart(String value) { config.privacyClauseStart = value; return this; }
        public Builder setPrivacyClauseEnd(String value) { config.privacyClauseEnd = value; return this; }
        public Builder setSmsPrivacyClauseStart(String value) { config.smsPrivacyClauseStart = value; return this; }
        public Builder setSmsPrivacyClauseEnd(String value) { config.smsPrivacyClauseEnd = value; return this; }
        /**
         * Stores the caller's list itself; build() keeps the same reference.
         */
        public Builder setPrivacyBeanList(List<PrivacyBean> value) { config.privacyBeanList = value; return this; }
        public Builder setSmsPrivacyBeanList(List<PrivacyBean> value) { config.smsPrivacyBeanList = value; return this; }
        public Builder setOpenPrivacyInBrowser(boolean value) { config.openPrivacyInBrowser = value; return this; }
        public Builder setPrivacyCheckboxSize(int value) { config.privacyCheckboxSize = value; return this; }
        public Builder setSmsPrivacyCheckboxSize(int value) { config.smsPrivacyCheckboxSize = value; return this; }
        /**
         * Stores the caller's array itself; later writes into it show in every config built after
         * the call.
         */
        public Builder setPrivacyCheckboxMargin(int[] value) { config.privacyCheckboxMargin = value; return this; }
        public Builder setSmsPrivacyCheckboxMargin(int[] value) { config.smsPrivacyCheckboxMargin = value; return this; }
        public Builder setPrivacyCheckboxInCenter(boolean value) { config.privacyCheckboxInCenter = value; return this; }
        public Builder setSmsPrivacyCheckboxInCenter(boolean value) { config.smsPrivacyCheckboxInCenter = value; return this; }
        public Builder setPrivacyCheckboxHidden(boolean value) { config.privacyCheckboxHidden = value; return this; }
        public Builder setCheckedImgPath(String value) { config.checkedImgPath = value; return this; }
        public Builder setUncheckedImgPath(String value) { config.uncheckedImgPath = value; return this; }
        /**
         * Seeds the tick state the delegate reads when a page is created.
         */
        public Builder setPrivacyState(boolean value) { config.privacyState = value; return this; }
        public Builder setEnableHintToast(boolean value) { config.enableHintToast = value; return this; }
        public Builder setHintToast(Toast value) { config.hintToast = value; return this; }
        /**
         * Used by the delegate only while enablePrivacyCheckDialog stays false.
         */
        public Builder setLoginBtClickListener(JVerifyLoginBtClickListener value) { config.loginBtClickListener = value; return this; }
        /**
         * true routes an unticked login tap to checkPrivacy, even when a listener is set.
         */
        public Builder setEnablePrivacyCheckDialog(boolean value) { config.enablePrivacyCheckDialog = value; return this; }
        public Builder setPrivacyCheckDialogWidth(int value) { config.privacyCheckDialogWidth = value; return this; }
        public Builder setPrivacyCheckDialogHeight(int value) { config.privacyCheckDialogHeight = value; return this; }
        public Builder setPrivacyCheckDialogOffsetX(int value) { config.privacyCheckDialogOffsetX = value; return this; }
        public Builder setPrivacyCheckDialogOffsetY(int value) { config.privacyCheckDialogOffsetY = value; return this; }
        public Builder setPrivacyCheckDialogGravity(int value) { config.privacyCheckDialogGravity = value; return this; }
        public Builder setPrivacyCheckDialogBackgroundColor(int value) { config.privacyCheckDialogBackgroundColor = value; return this; }
        public Builder setPrivacyCheckDialogBackgroundImgPath(String value) { config.privacyCheckDialogBackgroundImgPath = value; return this; }
        public Builder setPrivacyCheckDialogTitleText(String value) { config.privacyCheckDialogTitleText = value; return this; }
        public Builder setPrivacyCheckDialogTitleTextSize(int value) { config.privacyCheckDialogTitleTextSize = value; return this; }
        public Builder setPrivacyCheckDialogTitleTextColor(int value) { config.privacyCheckDialogTitleTextColor = value; return this; }
        public Builder setPrivacyCheckDialogTitleTextBold(boolean value) { config.privacyCheckDialogTitleTextBold = value; return this; }
        public Builder setPrivacyCheckDialogContentTextSize(int value) { config.privacyCheckDialogContentTextSize = value; return this; }
        public Builder setPrivacyCheckDialogContentTextGravity(int value) { config.privacyCheckDialogContentTextGravity = value; return this; }
        public Builder setPrivacyCheckDialogContentTextPaddingL(int value) { config.privacyCheckDialogContentTextPaddingL = value; return this; }
        public Builder setPrivacyCheckDialogContentTextPaddingT(int value) { config.privacyCheckDialogContentTextPaddingT = value; return this; }
        public Builder setPrivacyCheckDialogContentTextPaddingR(int value) { config.privacyCheckDialogContentTextPaddingR = value; return this; }
        public Builder setPrivacyCheckDialogContentTextPaddingB(int value) { config.privacyCheckDialogContentTextPaddingB = value; return this; }
        public Builder setPrivacyCheckDialogLogBtnWidth(int value) { config.privacyCheckDialogLogBtnWidth = value; return this; }
        public Builder setPrivacyCheckDialogLogBtnHeight(int value) { config.privacyCheckDialogLogBtnHeight = value; return this; }
        public Builder setPrivacyCheckDialogLogBtnMarginL(int value) { config.privacyCheckDialogLogBtnMarginL = value; return this; }
        public Builder setPrivacyCheckDialogLogBtnMarginT(int value) { config.privacyCheckDialogLogBtnMarginT = value; return this; }
        public Builder setPrivacyCheckDialogLogBtnMarginR(int value) { config.privacyCheckDialogLogBtnMarginR = value; return this; }
        public Builder setPrivacyCheckDialogLogBtnMarginB(int value) { config.privacyCheckDialogLogBtnMarginB = value; return this; }
        public Builder setPrivacyCheckDialogLogBtnText(String value) { config.privacyCheckDialogLogBtnText = value; return this; }
        /**
         * Writes privacyCheckDialoglogBtnTextColor.
         */
        public Builder setPrivacyCheckDialogLogBtnTextColor(int value) { config.privacyCheckDialoglogBtnTextColor = value; return this; }
        public Builder setPrivacyCheckDialogLogBtnImgPath(String value) { config.privacyCheckDialogLogBtnImgPath = value; return this; }
        public Builder setPrivacyStatusBarHidden(boolean value) { config.privacyStatusBarHidden = value; return this; }
        public Builder setPrivacyStatusBarTransparent(boolean value) { config.privacyStatusBarTransparent = value; return this; }
        public Builder setPrivacyStatusBarColorWithNav(boolean value) { config.privacyStatusBarColorWithNav = value; return this; }
        public Builder setPrivacyStatusBarDarkMode(boolean value) { config.privacyStatusBarDarkMode = value; return this; }
        public Builder setPrivacyVirtualButtonTransparent(boolean value) { config.privacyVirtualButtonTransparent = value; return this; }
        public Builder setPrivacyVirtualButtonColor(int value) { config.privacyVirtualButtonColor = value; return this; }
        public Builder setPrivacyNavColor(int value) { config.privacyNavColor = value; return this; }
        public Builder setPrivacyNavTitleTextSize(int value) { config.privacyNavTitleTextSize = value; return this; }
        public Builder setPrivacyNavTitleTextColor(int value) { config.privacyNavTitleTextColor = value; return this; }
        public Builder setPrivacyNavTitleTextBold(boolean value) { config.privacyNavTitleTextBold = value; return this; }
        public Builder setPrivacyNavReturnBtn(View value) { config.privacyNavReturnBtn = value; return this; }
        public Builder setPrivacyNavReturnBtnPath(String value) { config.privacyNavReturnBtnPath = value; return this; }
        public Builder setPrivacyViewDarkMode(boolean value) { config.privacyViewDarkMode = value; return this; }
        public Builder setSmsClickActionListener(SmsClickActionListener value) { config.smsClickActionListener = value; return this; }
        /**
         * Writes smsGetVerifyCodeDialogEnabled, read by enableSmsGetVerifyCodeDialog().
         */
        public Builder setEnableSmsGetVerifyCodeDialog(boolean value) { config.smsGetVerifyCodeDialogEnabled = value; return this; }
        public Builder setSmsGetVerifyCodeDialog(Dialog value) { config.smsGetVerifyCodeDialog = value; return this; }

        /**
         * Configs built from one builder don't affect each other in primitives, Strings or custom
         * view lists. Example: addCustomView(a), build() gives c1, addCustomView(b), build() gives
         * c2; c1 holds [a] and c2 holds [a, b].
         */
        public JVerifyUIConfig build() {
            JVerifyUIConfig built;
            try {
                // Object.clone copies every field shallowly: primitives and Strings stand alone,
                // but arrays, PrivacyBean lists, views, the toast, the dialog, the animation and
                // the listeners stay shared.
                built = (JVerifyUIConfig) config.clone();
            } catch (CloneNotSupportedException e) {
                // JVerifyUIConfig implements Cloneable, so Object.clone does not throw here; the
                // wrap only turns the checked exception into an unchecked one.
                throw new IllegalStateException(e);
            }
            // Fresh ArrayLists keep later add calls on the builder out of configs already built.
            built.customViews = new ArrayList<>(config.customViews);
            built.bottomViewList = new ArrayList<>(config.bottomViewList);
            built.smsCustomViews = new ArrayList<>(config.smsCustomViews);
            built.customViewsToCheckDialog = new ArrayList<>(config.customViewsToCheckDialog);
            return built;
        }
    }
}
