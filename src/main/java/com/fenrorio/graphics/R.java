package com.fenrorio.graphics;

public final class R {

    public static final class drawable {
        public static final int default_bank;
        public static final int default_card;

        static {
            default_bank = 2130837735;
            default_card = 2130837736;
        }
    }

    public static final class string {
        public static final int app_name = 2131361934;
    }
}
