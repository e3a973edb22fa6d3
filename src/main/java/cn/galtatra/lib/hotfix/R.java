package cn.galtatra.lib.hotfix;

public final class R {
    private R() { }

    public  static final class string {
        private string() { }
    
        public static final int app_name = 0x7f0f003c;
        public static final int strNetworkTipsCancelBtn = 0x7f0f015b;
        public static final int strNetworkTipsConfirmBtn = 0x7f0f015c;
        public static final int strNetworkTipsMessage = 0x7f0f015d;
        public static final int strNetworkTipsTitle = 0x7f0f015e;
        public static final int strNotificationClickToContinue = 0x7f0f015f;
        public static final int strNotificationClickToInstall = 0x7f0f0160;
        public static final int strNotificationClickToRetry = 0x7f0f0161;
        public static final int strNotificationClickToView = 0x7f0f0162;
        public static final int strNotificationDownloadError = 0x7f0f0163;
        public static final int strNotificationDownloadSucc = 0x7f0f0164;
        public static final int strNotificationDownloading = 0x7f0f0165;
        public static final int strNotificationHaveNewVersion = 0x7f0f0166;
        public static final int strToastCheckUpgradeError = 0x7f0f0167;
        public static final int strToastCheckingUpgrade = 0x7f0f0168;
        public static final int strToastYourAreTheLatestVersion = 0x7f0f0169;
        public static final int strUpgradeDialogCancelBtn = 0x7f0f016a;
        public static final int strUpgradeDialogContinueBtn = 0x7f0f016b;
        public static final int strUpgradeDialogFeatureLabel = 0x7f0f016c;
        public static final int strUpgradeDialogFileSizeLabel = 0x7f0f016d;
        public static final int strUpgradeDialogInstallBtn = 0x7f0f016e;
        public static final int strUpgradeDialogRetryBtn = 0x7f0f016f;
        public static final int strUpgradeDialogUpdateTimeLabel = 0x7f0f0170;
        public static final int strUpgradeDialogUpgradeBtn = 0x7f0f0171;
        public static final int strUpgradeDialogVersionLabel = 0x7f0f0172;
    }
    public static final class xml {

        public static final int provider_paths = 0x7f120003;

        private xml() {}
    }
}
