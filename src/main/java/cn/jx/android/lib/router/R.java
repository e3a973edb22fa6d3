package cn.jx.android.lib.router;

public final class R {
    private R() {
    }
}
