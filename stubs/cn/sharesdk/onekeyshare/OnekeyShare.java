// 替身：代替 ShareSDK 一键分享（cn.sharesdk.onekeyshare）的 OnekeyShare，只含本应用调用的方法。
// 保存应用设置的分享内容；show 时对一份 ShareParams 执行应用的定制回调，因这里没有任何分享目标，
// 随后在主线程回答 PlatformActionListener.onCancel。最近一次交来的分享保存在 OnekeyShare.last，供运行时查看。
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    /** 最近一次 show 的分享 */
    public static volatile OnekeyShare last;

    private String title;
    private String text;
    private String titleUrl;
    private String url;
    private String imageUrl;
    private Bitmap imageData;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback shareContentCustomizeCallback;
    private Platform.ShareParams shareParams;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getImageData() {
        return imageData;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public PlatformActionListener getCallback() {
        return callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public ShareContentCustomizeCallback getShareContentCustomizeCallback() {
        return shareContentCustomizeCallback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.shareContentCustomizeCallback = callback;
    }

    /** show 时经定制回调处理过的分享参数 */
    public Platform.ShareParams getShareParams() {
        return shareParams;
    }

    /** 启动分享 */
    public void show(Context context) {
        // Unlike ShareSDK, which opens a platform picker and shares, this stub runs only the
        // customize callback on a blank Platform, then posts onCancel.
        final Platform platform = new Platform();
        shareParams = new Platform.ShareParams();
        if (shareContentCustomizeCallback != null) {
            shareContentCustomizeCallback.onShare(platform, shareParams);
        }
        last = this;
        if (callback != null) {
            final PlatformActionListener listener = callback;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // 没有可分享的目标，视为取消
                    listener.onCancel(platform, 0);
                }
            });
        }
    }
}
