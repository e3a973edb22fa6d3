// 替身：代替 ShareSDK（cn.sharesdk.framework）的分享平台，只含本应用用到的成员：
// 分享参数 ShareParams（分享类型）与网页分享类型常量。这里没有任何分享目标。
package cn.sharesdk.framework;

public class Platform {

    /** 分享类型：网页 */
    public static final int SHARE_WEBPAGE = 4;

    /** 分享参数 */
    public static class ShareParams {

        private int shareType;

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
