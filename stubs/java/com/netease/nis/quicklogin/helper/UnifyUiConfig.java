// Stand-in for com.netease.nis.quicklogin (NetEase carrier one-key login), written from the app's calls: the login
// page's look. It takes every setting; the stand-in shows no page, but build() looks up the drawables and
// animations named here in the app's resources and throws Resources.NotFoundException for a missing one.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;

import java.util.ArrayList;
import java.util.List;

public class UnifyUiConfig {
    private UnifyUiConfig() {
    }

    public static class Builder {
        private final List<String[]> named = new ArrayList<>(); // {type, name}

        /**
         * These setters ignore their values, while the SDK's builder keeps them to lay out its
         * login page, so no size, colour, text or link set here can be checked by running against
         * this stub.
         */
        public Builder setNavigationHeight(int value) { return this; }
        public Builder setNavigationBackgroundColor(int value) { return this; }
        public Builder setLogoHeight(int value) { return this; }
        public Builder setMaskNumberColor(int value) { return this; }
        public Builder setMaskNumberSize(int value) { return this; }
        public Builder setMaskNumberTopYOffset(int value) { return this; }
        public Builder setMaskNumberXOffset(int value) { return this; }
        public Builder setSloganSize(int value) { return this; }
        public Builder setSloganColor(int value) { return this; }
        public Builder setSloganTopYOffset(int value) { return this; }
        public Builder setSloganXOffset(int value) { return this; }
        public Builder setLoginBtnTextColor(int value) { return this; }
        public Builder setLoginBtnWidth(int value) { return this; }
        public Builder setLoginBtnHeight(int value) { return this; }
        public Builder setLoginBtnTextSize(int value) { return this; }
        public Builder setLoginBtnXOffset(int value) { return this; }
        public Builder setLoginBtnTopYOffset(int value) { return this; }
        public Builder setPrivacyTextColor(int value) { return this; }
        public Builder setPrivacyProtocolColor(int value) { return this; }
        public Builder setPrivacyMarginLeft(int value) { return this; }
        public Builder setPrivacyMarginRight(int value) { return this; }
        public Builder setCheckBoxGravity(int value) { return this; }
        public Builder setPrivacySize(int value) { return this; }
        public Builder setPrivacyTextMarginLeft(int value) { return this; }
        public Builder setPrivacyTopYOffset(int value) { return this; }
        public Builder setHideNavigation(boolean value) { return this; }
        public Builder setHideLogo(boolean value) { return this; }
        public Builder setHidePrivacyCheckBox(boolean value) { return this; }
        public Builder setPrivacyState(boolean value) { return this; }
        public Builder setPrivacyTextGravityCenter(boolean value) { return this; }
        public Builder setLoginBtnText(String value) { return this; }
        public Builder setPrivacyTextStart(String value) { return this; }
        public Builder setProtocolText(String value) { return this; }
        public Builder setProtocolLink(String value) { return this; }
        public Builder setProtocol2Text(String value) { return this; }
        public Builder setProtocol2Link(String value) { return this; }
        public Builder setProtocol3Text(String value) { return this; }
        public Builder setProtocol3Link(String value) { return this; }

        public Builder setBackgroundImage(String drawableName) { return named("drawable", drawableName); }
        public Builder setLoginBtnBackgroundRes(String drawableName) { return named("drawable", drawableName); }
        public Builder setCheckedImageName(String drawableName) { return named("drawable", drawableName); }
        public Builder setUnCheckedImageName(String drawableName) { return named("drawable", drawableName); }

        public Builder setActivityTranslateAnimation(String enterAnim, String exitAnim) {
            return named("anim", enterAnim).named("anim", exitAnim);
        }

        /**
         * The view is dropped and its listener is never called, whereas the SDK places the view on
         * its login page and passes clicks on it to the listener.
         */
        public Builder addCustomView(View view, String viewId, int positionType, LoginUiHelper.CustomViewListener listener) {
            return this;
        }

        public Builder setDialogMode(boolean isDialog, int widthDp, int heightDp, int offsetX, int offsetY, boolean isBottom) {
            return this;
        }

        public Builder setLoginListener(LoginListener listener) {
            return this;
        }

        public UnifyUiConfig build(Context context) {
            for (String[] n : named) {
                if (context.getResources().getIdentifier(n[1], n[0], context.getPackageName()) == 0) {
                    throw new Resources.NotFoundException("QuickLogin stand-in: no " + n[0] + " named " + n[1]);
                }
            }
            return new UnifyUiConfig();
        }

        private Builder named(String type, String name) {
            named.add(new String[]{type, name});
            return this;
        }
    }
}
