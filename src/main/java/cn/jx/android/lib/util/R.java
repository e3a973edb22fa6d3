package cn.jx.android.lib.util;

public final class R {
    private R() {
    }
}
