/*
 * Shared Intent extra keys for a web page's address and title, and for a notice's tag and info.
 */
package cn.jx.android.content;

/**
 * intent 的key
 */
public interface BaseIntentKey {

    public static final String WEB_URL = "web_url";
    public static final String WEB_TITLE =  "web_title";


    /**
     * 通知标记
     */
    public static final String NOTICE_TAG = "notice_tag";
    /**
     * 通知信息
     */
    public static final String NOTICE_INFO = "notice_info";

}
