package cn.jx.android.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        // Whitespace is not treated as empty.
        return str == null || str.length() == 0;
    }

    /**
     * 是否为手机号
     */
    public static boolean isPhoneNO(String mobile) {
        // mobile must not be null. Accepts exactly 11 digits starting with 1 and then 3–9.
        return Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * 手机号中间四位隐藏：138****0000
     */
    public static String formatPhone(String phone) {
        // phone must not be null. Any length other than 11 is returned unchanged.
        if (phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
