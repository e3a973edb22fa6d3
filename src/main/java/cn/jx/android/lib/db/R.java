package cn.jx.android.lib.db;

public final class R {
    private R() {
    }
}
