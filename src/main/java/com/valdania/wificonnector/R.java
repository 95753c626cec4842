package com.valdania.wificonnector;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static final int colorAccent = 2131099705;
        public static final int colorPrimary = 2131099708;
        public static final int colorPrimaryDark = 2131099709;
    }

    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 2131689473;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 2131886114;
    }
}
