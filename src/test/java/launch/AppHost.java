/*
 * Test host helpers. waitFor polls a condition while advancing the main looper. launcher builds
 * the intent a launcher would send, after checking that the manifest declares that entry. launch
 * and finishSplash replay MainActivity's start: MainActivity is set up and then paused, the splash
 * it requested is set up, and once the splash finishes, its result goes back to MainActivity,
 * which resumes. launch must run before finishSplash, because finishSplash reads the main and
 * splash fields that launch sets.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.dranevia.android.MainActivity;
import jp.dranevia.android.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        // The limit is fixed at ten seconds. The condition is checked first, so one that already
        // holds costs no looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor advances the paused clock by 50 ms so delayed posts come due. The sleep
            // gives the client threads real time to post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The checked exception is wrapped so that lambda-based callers need no throws
                // clause.
                throw new AssertionError(e);
            }
        }
    }

    /** The manifest's MAIN/LAUNCHER intent, without a component yet. */
    private static Intent launcherIntent() {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this application's own activities.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    }

    /** The launcher entries the manifest declares, as the launcher lists them. */
    public static List<ResolveInfo> launcherEntries() {
        return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcherIntent(), 0);
    }

    /** The intent the launcher starts the given entry with: a MAIN/LAUNCHER filter of the manifest. */
    public static Intent launcher(Class<? extends Activity> entry) {
        for (ResolveInfo info : launcherEntries()) {
            // Entries are matched by class name. For example, launcher(HomeActivity.class) passes
            // only if the manifest gives HomeActivity a MAIN/LAUNCHER filter; otherwise the
            // AssertionError below is thrown.
            if (info.activityInfo.name.equals(entry.getName())) {
                return launcherIntent().setClassName(RuntimeEnvironment.getApplication(), entry.getName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        throw new AssertionError(entry.getSimpleName() + " is no launcher entry");
    }

    /**
     * Launches as Android does: a VIEW link goes to the activity whose filter takes it, anything else
     * is added to MainActivity's MAIN/LAUNCHER intent; the splash it asks for is started and resumed.
     */
    @SuppressWarnings("unchecked")
    public AppHost launch(Intent extra) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = launcher(MainActivity.class);
        if (extra != null && Intent.ACTION_VIEW.equals(extra.getAction())) {
            // resolveActivity picks the activity whose intent filter accepts the link. Anything
            // other than MainActivity fails the launch.
            ResolveInfo info = app.getPackageManager().resolveActivity(extra, 0);
            if (info == null || !info.activityInfo.name.equals(MainActivity.class.getName())) {
                throw new AssertionError("MainActivity does not take " + extra.getData());
            }
            // Copying the link intent keeps its action, data and extras, and only pins the
            // resolved class.
            intent = new Intent(extra).setClassName(app, info.activityInfo.name);
        } else if (extra != null) {
            // Extras of a non-VIEW intent are merged into the launcher intent, as a launcher
            // shortcut would deliver them.
            intent.putExtras(extra);
        }
        // The cast through ActivityController<?> is unchecked, which is why the warning is
        // suppressed.
        main = (ActivityController<MainActivity>) (ActivityController<?>) Robolectric.buildActivity(
                MainActivity.class, intent).setup();
        // Requires that MainActivity's setup asked for the splash with startActivityForResult. The
        // splash is built from that request's intent.
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        // MainActivity is paused as it would be with the splash in front.
        main.pause();
        splash = Robolectric.buildActivity(SplashActivity.class, request.intent).setup();
        return this;
    }

    /** Waits until the splash finishes, then hands its result to MainActivity and resumes it. */
    public MainActivity finishSplash() {
        // The splash finishes only after its own server checks answer, so this waits up to the
        // usual ten seconds.
        waitFor(() -> splash.get().isFinishing());
        ShadowActivity shadowSplash = shadowOf(splash.get());
        // The splash's result code and intent go to MainActivity's onActivityResult, as the system
        // would deliver them.
        shadowOf(main.get()).receiveResult(new Intent(main.get(), SplashActivity.class),
                shadowSplash.getResultCode(), shadowSplash.getResultIntent());
        main.resume();
        // Work posted during resume runs before the caller inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }
}
