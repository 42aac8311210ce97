package com.renririo.androidwebviewplugin;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int webView = 2131363231;
    }

    public static final class layout {
        private layout() {}

        public static final int webview_layout = 2131558901;
    }

    public static final class style {
        private style() {}

        public static final int BaseWebViewTheme = 2131951871;
        public static final int WebViewTheme = 2131952250;
    }
}
