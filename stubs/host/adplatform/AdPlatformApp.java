// Stand-in for the ad platform app, the separately installed program that shows the ads: it is
// installed into Robolectric's package manager as the game's installer, together with its video
// package (+ ".mpg.cm.wrapper") and its interstitial package (+ ".interstitial.ad"). It takes the
// SDK's started intents and broadcasts, and answers each with result broadcasts to the game.
package adplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class AdPlatformApp {
    public static final String PACKAGE = "adplatform.app";

    /** What the viewer does with the next ad: watch, skip or click. */
    public static String viewer = "watch";
    /** The requests taken, the video requests unwrapped, in order. */
    public static final List<Intent> requests = new ArrayList<>();
    /** The last personal recommendation received, null before any. */
    public static Boolean personalRecommend;

    private static boolean bannerShowing;

    private AdPlatformApp() {
    }

    public static void install(Application game) {
        viewer = "watch";
        requests.clear();
        personalRecommend = null;
        bannerShowing = false;
        ShadowPackageManager packageManager = shadowOf(game.getPackageManager());
        for (String name : new String[]{PACKAGE, PACKAGE + ".mpg.cm.wrapper", PACKAGE + ".interstitial.ad"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            packageManager.installPackage(info);
        }
        game.getPackageManager().setInstallerPackageName(game.getPackageName(), PACKAGE);
        String pkg = game.getPackageName();
        IntentFilter filter = new IntentFilter(pkg + ".banner.ad");
        filter.addAction(pkg + ".banner.ad.operation");
        filter.addAction(pkg + "mpg.ad.operation");
        game.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receive(context, intent);
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    private static void receive(Context context, Intent intent) {
        String action = intent.getAction();
        String pkg = intent.getStringExtra("mpg_cm_pkg");
        if (action.endsWith(".banner.ad")) {
            take("banner", intent);
            bannerShowing = true;
            answer(context, pkg, 2, "show");
        } else if (action.endsWith(".banner.ad.operation")) {
            if (bannerShowing && intent.getIntExtra("mpg_cm_banner_operation", 0) == 1) {
                bannerShowing = false;
                answer(context, pkg, 2, "close");
            }
        } else if (intent.getIntExtra("mpg_cm_ad_operation_type", 0) == 100) {
            personalRecommend = intent.getBooleanExtra("extra_personal_recommend_ad", false);
            System.out.println("ad platform: personal recommendation " + personalRecommend + " for " + pkg);
        }
    }

    /** Takes the activities the game started: video and interstitial requests. */
    private static boolean serve(Application game) {
        Intent started = shadowOf(game).getNextStartedActivity();
        if (started == null) {
            return false;
        }
        String action = String.valueOf(started.getAction());
        boolean video = action.endsWith(".mpg.cm.wrapper");
        if (video || action.endsWith(".interstitial.ad")) {
            Intent request = video ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
            take(video ? "video" : "interstitial", request);
            String pkg = request.getStringExtra("mpg_cm_pkg");
            int type = video ? 1 : 3;
            answer(game, pkg, type, "show");
            if (viewer.equals("click")) {
                answer(game, pkg, type, "click");
            } else if (video) {
                answer(game, pkg, type, viewer.equals("skip") ? "skip" : "reward");
            }
            answer(game, pkg, type, "close");
            viewer = "watch";
        }
        return true;
    }

    private static void take(String kind, Intent request) {
        requests.add(request);
        System.out.println("ad platform: " + kind + " request from " + request.getStringExtra("mpg_cm_pkg")
                + " at position " + request.getIntExtra("mpg_cm_pos", 0)
                + " with key " + request.getStringExtra("mpg_cm_key"));
    }

    private static void answer(Context context, String pkg, int type, String event) {
        Intent result = new Intent(pkg + ".mpg.cm.ad.result");
        result.putExtra("mpg_cm_ad_type", type);
        result.putExtra("mpg_cm_ad_event", event);
        context.sendBroadcast(result);
    }

    /**
     * Runs the main looper and takes the game's requests until done holds, or, with no done, until
     * nothing has happened for half a second; ten seconds at most.
     */
    public static void settle(Application game, BooleanSupplier done) throws InterruptedException {
        for (int round = 0, quiet = 0; round < 1000 && quiet < 50; round++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() | serve(game);
            shadowOf(Looper.getMainLooper()).idle();
            if (busy) {
                quiet = 0;
            } else if (done != null && done.getAsBoolean()) {
                return;
            } else {
                quiet = done == null ? quiet + 1 : 0;
                Thread.sleep(10);
            }
        }
    }
}
