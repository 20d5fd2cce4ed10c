/*
 * Singleton implementation of the ad interface that shows ads through another installed package,
 * reached by intents. init stores the application and key, looks up the host package through
 * PlatformHelper, and asks AppVerifier to check the key. Only a successful check sets the
 * initialized flag, and the show, close and recommend calls all test that flag first. The video
 * and interstitial calls first check that the host can handle that ad type. Each show call then
 * builds an intent with the caller's package name, the key and the ad position, reports it to
 * AdReporter, and either starts an activity or sends a broadcast; failures reach the listener as
 * numeric codes with short messages.
 */
package ad.sdk.impl;

import ad.sdk.api.AdApi;
import ad.sdk.api.AdListener;
import ad.sdk.api.InitListener;
import ad.sdk.common.log.AdLogger;
import ad.sdk.common.net.Result;
import ad.sdk.common.net.ResultCallback;
import ad.sdk.impl.report.AdReporter;
import ad.sdk.util.AdUtils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdApiImpl implements AdApi {
    private static final String TAG = "MetaAdApiImpl";
    /**
     * Only the verification callbacks in init change this flag. checkReady, closeBannerAd and
     * setPersonalRecommend read it, so no ad intent leaves before verification succeeds.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private Application application;
    private String appKey;
    /**
     * Host package prefix, resolved by initPlatform. It is null until init runs, and isSupported
     * and the video and interstitial actions are built from it.
     */
    private String adPackage;

    private AdApiImpl() {
    }

    public static AdApi getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * A null context or intent, or any exception from startActivity, ends in onAdShowFailed with
     * 10004, so the listener hears about every path that did not start the ad. The return after a
     * successful start keeps that failure callback from firing as well.
     */
    private void startActivityByIntent(Context context, AdListener adListener, Intent intent) {
        AdLogger.getLogger().log(TAG, "startAdActivityByAction.context: " , context);
        if (context != null && intent != null) {
            try {
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                AdLogger.getLogger().log(TAG, "startAdActivityByAction.startActivity.ErrorInfo: " , e.getMessage());
            }
        }
        if (adListener != null) {
            adListener.onAdShowFailed(10004, "params invalid");
        }
    }

    /**
     * Shared gate for the three show methods. The initialized flag is tested before the context,
     * so a missing init reports 20003 even though application is also null then. A null context
     * reports 10004. Only a true result lets the caller build its intent.
     */
    private boolean checkReady(Context context, AdListener adListener) {
        if (!initialized.get()) {
            if (adListener != null) {
                adListener.onAdShowFailed(20003, "uninitialized verification");
            }
            return false;
        }
        if (context == null) {
            if (adListener != null) {
                adListener.onAdShowFailed(10004, "params invalid");
            }
            return false;
        }
        return true;
    }

    /**
     * Runs before verification starts, so adPackage is already set when the initialized flag turns
     * true and the show methods begin using it.
     */
    private void initPlatform() {
        PlatformHelper.setup(application);
        adPackage = PlatformHelper.getAdPackage();
    }


    /**
     * Same failure contract as startActivityByIntent, but for broadcasts. closeBannerAd and
     * setPersonalRecommend pass a null listener, so their failures only reach the log.
     */
    private void sendBroadcastByIntent(Context context, AdListener adListener, Intent intent) {
        AdLogger.getLogger().log(TAG, "startAdActivityByAction.context: " + context);
        if (context != null && intent != null) {
            try {
                context.sendBroadcast(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                AdLogger.getLogger().log(TAG, "startAdActivityByAction.startActivity.ErrorInfo: " + e.getMessage());
            }
        }
        if (adListener != null) {
            adListener.onAdShowFailed(10004, "params invalid");
        }
    }

    private void reportInitSuccess() {
        AdReporter.reportInit(application);
    }

    @Override
    public void showInterstitialAd(int pos, AdListener adListener) {
        AdLogger.getLogger().log(TAG, String.format(Locale.getDefault(), "showInterstitialAd: pos:%1d", pos));
        // Support is checked before readiness, so 30007 is reported ahead of 20003 when both
        // apply.
        if (!isSupported(3)) {
            if (adListener != null) {
                adListener.onAdShowFailed(30007, "version not support");
            }
            return;
        }
        if (checkReady(application, adListener)) {
            Intent intent = new Intent();
            intent.putExtra("mpg_cm_pkg", application.getPackageName());
            intent.putExtra("mpg_cm_key", appKey);
            intent.putExtra("mpg_cm_pos", pos);
            // The activity is started from the application context rather than an activity, and
            // Android requires NEW_TASK for that.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(AdUtils.getActionName(adPackage, ".interstitial.ad"));
            // The report is made before the start attempt, so it is recorded even when
            // startActivityByIntent then fails.
            AdReporter.reportInterstitial(adListener);
            startActivityByIntent(application, adListener, intent);
        }
    }

    @Override
    public void init(Application application, String appKey, InitListener initListener) {
        // A null application or an empty key fails at once with 10004 and leaves the fields from
        // any earlier init unchanged.
        if (null != application && !TextUtils.isEmpty(appKey)) {
            this.application = application;
            this.appKey = appKey;
            initPlatform();
            AppVerifier.verify(application.getPackageName(), appKey, new ResultCallback<Result<Object>>() {
                @Override
                public void onSuccess(Result<Object> result) {
                    initialized.set(true);
                    AdLogger.getLogger().log(TAG, "init-->onSuccess");
                    reportInitSuccess();
                    if (null != initListener) {
                        initListener.onInitSuccess();
                    }
                }

                @Override
                public void onFail(int errCode, String failMsg) {
                    // A failed verification clears the flag, so a repeated init that fails turns
                    // off ads that an earlier success had turned on.
                    initialized.set(false);
                    AdLogger.getLogger().log(TAG, "init-->onFail");
                    if (null != initListener) {
                        // Verifier code 1000 is reported as a network error and every other code
                        // as a verification failure, both under code 10001.
                        String error = errCode == 1000 ? "network error" : "verification failed";
                        initListener.onInitFailed(10001, error);
                    }
                }
            });
        } else {
            if (null != initListener) {
                initListener.onInitFailed(10004, "params invalid");
            }
        }
    }

    @Override
    public void showBannerAd(int pos, AdListener adListener) {
        AdLogger.getLogger().log(TAG, "showBannerAd: pos:" + pos);
        if (checkReady(application, adListener)) {
            Intent intent = new Intent();
            intent.putExtra("mpg_cm_pkg", application.getPackageName());
            intent.putExtra("mpg_cm_key", appKey);
            intent.putExtra("mpg_cm_pos", pos);
            // The banner action is built from the app's own package, not adPackage, and is sent as
            // a broadcast. That is why there is no support check and no NEW_TASK flag here.
            intent.setAction(AdUtils.getActionName(application.getPackageName(), ".banner.ad"));
            AdReporter.reportBanner(adListener);
            sendBroadcastByIntent(application, adListener, intent);
        }
    }

    @Override
    public boolean isSupported(int adType) {
        boolean result = false;
        // Type 1 (video) is supported if either the fixed wrapper package name or the host's
        // wrapper action is installed. Type 3 (interstitial) needs the host's interstitial action.
        // Every other type returns false.
        switch (adType) {
            // video ad
            case 1:
                String actionName = AdUtils.getActionName(adPackage, ".mpg.cm.wrapper");
                result = AdUtils.isPackageInstalled("com.meta.mpg.cm.wrapper", application) ||
                        AdUtils.isPackageInstalled(actionName, application);
                break;
            // interstitial ad
            case 3:
                String adModuleAction = AdUtils.getActionName(adPackage, ".interstitial.ad");
                result = AdUtils.isPackageInstalled(adModuleAction, application);
                break;
            default:
        }
        return result;
    }

    @Override
    public void showVideoAd(int pos, AdListener.VideoAdListener adListener) {
        AdLogger.getLogger().log(TAG, String.format(Locale.getDefault(), "showVideoAd: pos:%1d", pos));
        if (!isSupported(1)) {
            if (adListener != null) {
                adListener.onAdShowFailed(30007, "version not support");
            }
            return;
        }
        if (checkReady(application, adListener)) {
            //所要跳转的真正意图
            Intent intent = new Intent();
            intent.putExtra("mpg_cm_pkg", application.getPackageName());
            intent.putExtra("mpg_cm_key", appKey);
            intent.putExtra("mpg_cm_pos", pos);
            //包裹的意图
            Intent wrapper = new Intent();
            // The ad intent travels inside the wrapper as EXTRA_INTENT. Only the wrapper is
            // started, so the key and position reach the handler through the nested intent.
            wrapper.putExtra(Intent.EXTRA_INTENT, intent);
            wrapper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Prefers the host's wrapper action and falls back to the fixed package name. If
            // neither is installed the action is left empty, and the video fails with 30007
            // without being reported.
            String action = AdUtils.getActionName(adPackage, ".mpg.cm.wrapper");
            if (!AdUtils.isPackageInstalled(action, application)) {
                if (AdUtils.isPackageInstalled("com.meta.mpg.cm.wrapper", application)) {
                    action = "com.meta.mpg.cm.wrapper";
                } else {
                    action = "";
                }
            }
            if (TextUtils.isEmpty(action)) {
                if (adListener != null) {
                    adListener.onAdShowFailed(30007, "version not support");
                }
                return;
            }
            wrapper.setAction(action);
            AdReporter.reportVideo(adListener);
            startActivityByIntent(application, adListener, wrapper);
        }
    }

    @Override
    public void closeBannerAd() {
        AdLogger.getLogger().log(TAG, "closeBannerAd");
        // Before verification succeeds nothing is sent and no callback runs.
        if (initialized.get()) {
            Intent intent = new Intent();
            intent.putExtra("mpg_cm_pkg", application.getPackageName());
            intent.putExtra("mpg_cm_banner_operation", 1);
            intent.setAction(AdUtils.getActionName(application.getPackageName(), ".banner.ad.operation"));
            sendBroadcastByIntent(application, null, intent);
        }
    }

    @Override
    public void setPersonalRecommend(boolean isRecommend) {
        // A preference given before verification succeeds is dropped; it is not stored for later.
        if (initialized.get()) {
            Intent intent = new Intent();
            intent.putExtra("mpg_cm_pkg", application.getPackageName());
            intent.putExtra("extra_personal_recommend_ad", isRecommend);
            intent.putExtra("mpg_cm_ad_operation_type", 100);
            intent.setAction(AdUtils.getActionName(application.getPackageName(), "mpg.ad.operation"));
            sendBroadcastByIntent(application, null, intent);
        }
    }


    /**
     * The holder class is initialized on the first getInstance call. Java class initialization
     * then yields one instance even when threads race.
     */
    private static class SingletonHolder {
        private static final AdApi instance = new AdApiImpl();
    }
}
