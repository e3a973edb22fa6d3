// 替身：代替 ShareSDK 一键分享（cn.sharesdk.onekeyshare）的分享内容定制回调。
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    /** 分享前按平台修改分享参数 */
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
