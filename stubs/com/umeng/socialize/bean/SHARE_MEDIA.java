// 替身：代替友盟社会化组件（com.umeng.socialize）的平台枚举，只含本应用用到的微信。
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
