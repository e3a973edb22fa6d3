package e.a.a;

// Class, package and method names are bound by the native library and must not change.
public class b {
    static {
        System.loadLibrary("jx_load");
    }

    public static native String a(Object obj, String key, String offset);

    public static native String b(Object obj, String key, String value);

    public static native int c(Object obj);

    public static native String d(Object obj);

   public static native String e(Object obj);

   public static native String f(Object obj, Integer index, String key);



    public static native String g(Object obj);

    public static native String h(Object obj);
}
