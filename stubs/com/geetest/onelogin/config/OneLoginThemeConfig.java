/*
 * Stand-in for GeeTest OneLogin's OneLoginThemeConfig: the authorization page's look, which the
 * stand-in never shows, so the builder keeps nothing.
 */
package com.geetest.onelogin.config;

import android.graphics.Typeface;

public class OneLoginThemeConfig {

    /**
     * OneLogin's own builder carries these settings into the authorization page it draws; here no
     * argument is read, so nothing set on this builder changes any behavior.
     */
    public static class Builder {
        public Builder setDialogTheme(boolean isDialogTheme, int width, int height, int x, int y,
                                      boolean isBottom, boolean isWebViewDialogTheme) {
            return this;
        }

        public Builder setAuthNavTextView(String text, int color, int size, boolean isHidden,
                                          String webText, int webColor, int webSize) {
            return this;
        }

        public Builder setAuthBGImgPath(String path) {
            return this;
        }

        public Builder setStatusBar(int color, int navigationBarColor, boolean isLightColor) {
            return this;
        }

        public Builder setLogoImgView(String path, int width, int height, boolean isHidden,
                                      int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setAuthNavReturnImgView(String path, int width, int height, boolean isHidden, int offsetX) {
            return this;
        }

        public Builder setNumberView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setSloganView(int color, int size, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setSwitchViewLayout(String path, int width, int height) {
            return this;
        }

        public Builder setSwitchView(String text, int color, int size, boolean isHidden,
                                     int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setLogBtnLayout(String path, int width, int height, int offsetY, int offsetBottomY, int offsetX) {
            return this;
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            return this;
        }

        public Builder setLogBtnLoadingView(String path, int width, int height, int offsetRightX) {
            return this;
        }

        public Builder setPrivacyLayout(int width, int offsetY, int offsetBottomY, int offsetX, boolean isCenter) {
            return this;
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            return this;
        }

        public Builder setPrivacyClauseViewTypeface(Typeface baseTypeface, Typeface clauseTypeface) {
            return this;
        }

        public Builder setPrivacyClauseTextStrings(String text1, String clause1, String url1, String text2,
                                                   String text3, String clause2, String url2, String text4,
                                                   String text5, String clause3, String url3, String text6) {
            return this;
        }

        public Builder setPrivacyCheckBox(String uncheckedPath, String checkedPath, boolean isChecked,
                                          int width, int height) {
            return this;
        }

        public Builder setPrivacyAddFrenchQuotes(boolean addFrenchQuotes) {
            return this;
        }

        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig();
        }
    }
}
