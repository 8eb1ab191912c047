/*
 * Builds the dialog-style page configuration for one-tap phone-number login. Three views are made
 * in code with RelativeLayout params: a close icon, a hint line with its tail highlighted, and an
 * inflated other-login link. Each is added to UnifyUiConfig.Builder as a custom view, alongside
 * fixed sizes, offsets, colors, button text and three protocol entries. The close icon and the
 * other-login link each call loginHelper.quitActivity and reset
 * TTHomePageActivity.isOneKeyLogining. The privacy checkbox starts unchecked, and the login
 * listener's onDisagreePrivacy shows a toast.
 */
package com.zenvetia.app.others;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;
import com.zenvetia.app.R;
import com.zenvetia.app.activity.TTHomePageActivity;
import com.zenvetia.app.activity.TTLoginActivity;
import com.zenvetia.app.fragment.TTHomeFragment;
import com.zenvetia.app.utils.TTToastUtil;
import com.zenvetia.app.utils.TTUtils;

public class TTQuickLoginUiConfig {

    /**
     * context must be an Activity because it builds the custom views and starts TTLoginActivity,
     * while build receives only the application context.
     */
    public static UnifyUiConfig getDialogUiConfig(final Activity context, final QuickLogin loginHelper) {

        ImageView close = new ImageView(context);
        close.setImageResource(R.drawable.one_key_login_close_icon);
        close.setScaleType(ImageView.ScaleType.CENTER);
        // The close icon is a 17dp square pinned to the top-right corner with 20dp top and right
        // margins.
        RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(TTUtils.dip2px(context, 17),
                TTUtils.dip2px(context, 17));
        lpClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lpClose.topMargin = TTUtils.dip2px(context, 20);
        lpClose.rightMargin = TTUtils.dip2px(context, 20);
        close.setLayoutParams(lpClose);

        TextView alertTv = new TextView(context);
        alertTv.setTextSize(14);
        alertTv.setTextColor(Color.parseColor("#888888"));
        String aleText = "登录有机会领取APP福利提额免息";
        SpannableString styledText = new SpannableString(aleText);
        // Colors only the last four characters, indices 12 to 15 of the 16-character text, in
        // blue_color; the rest keeps the grey set above.
        styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_color)), 12, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        alertTv.setText(styledText);
        RelativeLayout.LayoutParams lpTv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTv.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lpTv.topMargin = TTUtils.dip2px(context, 28);
        alertTv.setLayoutParams(lpTv);

        // Inflated with a null parent, so the layout file's root params are dropped and the params
        // below are set by hand, centering the view 205dp from the top.
        final RelativeLayout otherLogin = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tt_custom_other_login, null);
        RelativeLayout.LayoutParams lpOtherLogin = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpOtherLogin.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lpOtherLogin.topMargin = TTUtils.dip2px(context, 205);
        otherLogin.setLayoutParams(lpOtherLogin);

        (otherLogin.findViewById(R.id.tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens TTLoginActivity with false, closes the quick-login page, then clears
                // isOneKeyLogining; unlike the close icon, this path leaves
                // TTHomeFragment.needRefresh unchanged.
                TTLoginActivity.startActivity(context, false);
                loginHelper.quitActivity();
                TTHomePageActivity.isOneKeyLogining = false;
            }
        });

        // Screen width in dp, passed to setDialogMode as the dialog width so the dialog spans the
        // screen horizontally.
        int width = TTUtils.getScreenDpWidth(context);

        // Vertical offsets stack the builder's pieces in a column: masked number at 78, carrier
        // slogan at 118, login button at 158 with height 44, and privacy text at 203. The custom
        // hint and other-login views use their own top margins of 28 and 205. Moving the button
        // down to 160 would make it end at 204, past the privacy text's 203.
        // setPrivacyState(false) starts the checkbox unchecked, and the navigation bar and logo
        // are hidden with heights of 1.
        final UnifyUiConfig dialogConfig = new UnifyUiConfig.Builder()
                .setBackgroundImage("tt_one_key_login_bg")                                                                  //背景图
                .setHideNavigation(true)                                                                                    //隐藏导航栏
                .setNavigationHeight(1)                                                                                     //导航栏高度
                .setNavigationBackgroundColor(Color.WHITE)                                                                  //导航栏背景色
                .setHideLogo(true)                                                                                          //隐藏logo
                .setLogoHeight(1)                                                                                           //logo高
                .setMaskNumberColor(Color.parseColor("#222222"))                                                            //号码色
                .setMaskNumberSize(28)                                                                                      //号码字号
                .setMaskNumberTopYOffset(78)                                                                                //号码topMargin
                .setMaskNumberXOffset(0)                                                                                    //号码居中偏移
                .setSloganSize(14)                                                                                          //运营商字号
                .setSloganColor(Color.BLACK)                                                                            //运营商字体颜色
                .setSloganTopYOffset(118)                                                                                   //运营商topMargin
                .setSloganXOffset(0)
                .setLoginBtnText("本机号码一键登录注册")
                .setLoginBtnTextColor(Color.WHITE)
                .setLoginBtnBackgroundRes("yellow_big_corner")
                .setLoginBtnWidth(300)
                .setLoginBtnHeight(44)
                .setLoginBtnTextSize(17)
                .setLoginBtnXOffset(0)
                .setLoginBtnTopYOffset(158)
                .setPrivacyTextStart("请仔细阅读并同意示例平台")
                .setProtocolText("《用户协议》")
                .setProtocolLink("https://docs.example/protocol/user_agreement.html")
                .setProtocol2Text("《隐私协议》")
                .setProtocol2Link("https://docs.example/protocol/privacy_policy.html")
                .setProtocol3Text("《个性化推荐授权书》")
                .setProtocol3Link("https://docs.example/protocol/recommendation_authorization.html")
                .setPrivacyTextColor(Color.parseColor("#333333"))
                .setPrivacyProtocolColor(ContextCompat.getColor(context, R.color.blue_color))
                .setPrivacyMarginLeft(30)
                .setPrivacyMarginRight(30)
                .setCheckBoxGravity(Gravity.TOP)
                .setHidePrivacyCheckBox(false)
                .setCheckedImageName("check_box_selected")
                .setUnCheckedImageName("check_box_normal")
                .setPrivacyState(false)
                .setPrivacySize(12)
                .setPrivacyTextMarginLeft(4)
                .setPrivacyTopYOffset(203)
                .setPrivacyTextGravityCenter(false)
                .addCustomView(otherLogin, "relative", 0, null)
                .addCustomView(close, "close_btn", 0, new LoginUiHelper.CustomViewListener() {
                    @Override
                    public void onClick(Context context, View view) {
                        // Closing quits the quick-login page first, then clears both
                        // isOneKeyLogining and TTHomeFragment.needRefresh.
                        loginHelper.quitActivity();
                        TTHomePageActivity.isOneKeyLogining = false;
                        TTHomeFragment.needRefresh = false;
                    }
                })
                .addCustomView(alertTv, "alert_tv", 0, null)
                .setActivityTranslateAnimation("tt_one_key_login_enter_anim","tt_one_key_login_exit_anim")
                .setDialogMode(true, width, 320, 0, 0, true)
                .setLoginListener(new LoginListener() {
                    @Override
                    public boolean onDisagreePrivacy(TextView protocolTextView) {
                        // 未勾选协议时提示用户
                        TTToastUtil.showToast(context, "请先同意协议即可为您提供服务");
                        return true;
                    }
                })
                .build(context.getApplicationContext());

        // Each call returns a new config whose views and listeners are tied to the given Activity
        // and loginHelper.
        return dialogConfig;
    }



}
