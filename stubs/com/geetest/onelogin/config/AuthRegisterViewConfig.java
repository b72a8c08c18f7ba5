/*
 * Stand-in for GeeTest OneLogin's AuthRegisterViewConfig: a custom view for the authorization page,
 * which the stand-in never shows, so the builder keeps nothing.
 */
package com.geetest.onelogin.config;

import android.content.Context;
import android.view.View;

public class AuthRegisterViewConfig {

    public interface CustomInterface {
        void onClick(Context context);
    }

    public static class Builder {
        public Builder setView(View view) {
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig();
        }
    }
}
