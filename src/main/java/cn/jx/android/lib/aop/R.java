package cn.jx.android.lib.aop;

public final class R {
    private R() {
    }
}
