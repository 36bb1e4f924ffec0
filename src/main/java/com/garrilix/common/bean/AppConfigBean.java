package com.garrilix.common.bean;

/** The app config the server sends at start. */
public class AppConfigBean {
    private boolean is_show_wechat_sign_in;
    private UserData userData;
    private String xehb_ad_cp_rate = "";

    public boolean isIs_show_wechat_sign_in() {
        return is_show_wechat_sign_in;
    }

    public void setIs_show_wechat_sign_in(boolean isShowWechatSignIn) {
        is_show_wechat_sign_in = isShowWechatSignIn;
    }

    public UserData getUserData() {
        return userData;
    }

    public String getXehb_ad_cp_rate() {
        // A null from the server reads as empty, so callers need no null check.
        return xehb_ad_cp_rate == null ? "" : xehb_ad_cp_rate;
    }

    public static class UserData {
        /** Whether the user has had the new-user data already. */
        private Boolean is_xryd;

        /**
         * Boxed, so this is null when the server leaves the key out.
         */
        public Boolean isIs_xryd() {
            return is_xryd;
        }
    }
}
