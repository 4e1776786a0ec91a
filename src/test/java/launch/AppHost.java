package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.dranevia.android.MainActivity;
import jp.dranevia.android.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the host's part that Robolectric leaves to the test: launches the manifest's launcher
 * activity, starts the activities it asks for, and hands their results back.
 */
public final class AppHost {
    public ActivityController<MainActivity> main;
    public ActivityController<SplashActivity> splash;

    /** Runs the main looper until the condition holds (answers arrive on okhttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Launches as Android does (MAIN/LAUNCHER); the splash it asks for is started and resumed. */
    @SuppressWarnings("unchecked")
    public AppHost launch(Intent extra) {
        Activity context = Robolectric.setupActivity(Activity.class);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extra != null) {
            intent.fillIn(extra, Intent.FILL_IN_DATA);
            intent.putExtras(extra);
        }
        main = (ActivityController<MainActivity>) (ActivityController<?>) Robolectric.buildActivity(
                MainActivity.class, intent).setup();
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause();
        splash = Robolectric.buildActivity(SplashActivity.class, request.intent).setup();
        return this;
    }

    /** Waits until the splash finishes, then hands its result to MainActivity and resumes it. */
    public MainActivity finishSplash() {
        waitFor(() -> splash.get().isFinishing());
        ShadowActivity shadowSplash = shadowOf(splash.get());
        shadowOf(main.get()).receiveResult(new Intent(main.get(), SplashActivity.class),
                shadowSplash.getResultCode(), shadowSplash.getResultIntent());
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }
}
