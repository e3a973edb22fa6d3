package cn.jx.android.net;

/**
 * @description 请求状态码统一处理类<br />
 */
public class ResponseState {

    /** 请求成功 */
    public static final String SUCCESS = "200";

    /** 手机号码被占用或解除绑定 */
    public static final String PHONE_REBIND = "1001";

    /** 请求超时  */
    public static final String TIME_OUT = "1500";

    /** 登录过期 */
    public static final int LOGIN_OUT = 10001;

    /** 最大限制：5M */
    public static int MAX_LENGTH = 5 * 1000 * 1000;
}
