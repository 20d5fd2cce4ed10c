// Stand-in for the game host: plays the part of the Cocos game's activity and script, and of the
// device, under Robolectric. It starts the game with the verification server stand-in, then runs
// the file of calls named by the system property "calls", one call a line:
//   MimoApi.<method> [arg]      a static call, as the game's script makes it
//   Ad233Class.<method> [arg]   a call on Ad233Class.getInstance(); init gets the application and activity
//   platform                    installs the ad platform stand-in as the game's installer
//   key <appKey>                registers the game's package under that key on the verification server
//   viewer watch|skip|click     what the viewer does with the next ad
//   wait <seconds>              lets that much time pass while the main looper runs
// After each line it runs the main looper until the work settles and prints what the game shows.
package gamehost;

import adplatform.AdPlatformApp;
import adplatform.VerificationServer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.api.Ad233Class;
import com.api.MimoApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerificationServer server = VerificationServer.start();
        int toasts = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            if (words[0].equals("platform")) {
                AdPlatformApp.install(application);
            } else if (words[0].equals("key")) {
                server.register(application.getPackageName(), arg);
            } else if (words[0].equals("viewer")) {
                AdPlatformApp.viewer = arg;
            } else if (words[0].equals("wait")) {
                long end = System.currentTimeMillis() + 1000 * Long.parseLong(arg);
                while (System.currentTimeMillis() < end) {
                    AdPlatformApp.settle(application, () -> System.currentTimeMillis() >= end);
                }
            } else {
                call(words[0], arg, application, activity);
            }
            AdPlatformApp.settle(application, null);
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        server.stop();
    }

    private static void call(String name, String arg, Application application, Activity activity) throws Exception {
        String[] parts = name.split("\\.", 2);
        Class<?> type = parts[0].equals("MimoApi") ? MimoApi.class : Ad233Class.class;
        Object target = type == MimoApi.class ? null : Ad233Class.getInstance();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(parts[1])) {
                Class<?>[] params = method.getParameterTypes();
                Object[] args = new Object[params.length];
                for (int i = 0; i < params.length; i++) {
                    args[i] = params[i] == Application.class ? application : params[i] == Context.class ? activity : arg;
                }
                method.invoke(target, args);
                return;
            }
        }
        throw new IllegalArgumentException("no such call: " + name);
    }
}
