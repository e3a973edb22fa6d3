package cn.jx.android.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式化
 */
public class DecimalUtil {

    /**
     * 保留两位小数
     */
    public static String getTwoScaleValue(float value) {
        // Float.toString keeps the short decimal form. For 2.675f this gives "2.68"; new
        // BigDecimal(2.675f) would give 2.67499… and round to "2.67".
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
