package cn.jx.android.lib.log;

public final class R {
    private R() {
    }
}
