package cn.jx.android.lib.shell;

public final class R {
    private R() {
    }
}
