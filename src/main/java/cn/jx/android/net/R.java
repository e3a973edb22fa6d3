package cn.jx.android.net;

public final class R {
    private R() {}

    public static final class xml {

        public static final int network_security_config = 2131886082;
        public static final int net_file_path = 2131886081;
        private xml() {}
    }
}
