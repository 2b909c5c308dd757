/*
 * Boots the app's Application and launcher activity under Robolectric with native graphics,
 * replays a scripted list of steps and prints after each one what changed. screens mirrors the
 * task stack: open pushes an ActivityController for the app's own activities or the bare Intent
 * for any other package, and closeTop pops it and moves the lifecycle of the screen below. Every
 * step ends in settle or idle, which drain the main looper and call follow to open newly started
 * activities and close finishing ones. report keeps indexes of the toasts, dialogs and log lines
 * already printed, so each is printed once, and prints the overlay summary only when it changes.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import main.org.cocos2dx.javascript.App;
import main.org.cocos2dx.javascript.AppActivity;
import main.org.cocos2dx.javascript.AppInfo;
import res.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as Android would (App, then the launcher activity) and runs the steps of -Dsteps, separated by "|":
 * "call NAME [ARG]" (a static bridge method of AppActivity or App), "back", "tap TEXT", "idle MS". After each step
 * it prints what the app did. -Dnetwork=off starts with no network; -Dshot=FILE.png saves the top window;
 * -DAppInfo.FIELD=VALUE sets an AppInfo id (e.g. -DAppInfo.nativeAd640Id=640013).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {
    /**
     * Only log lines at INFO or above whose tag is exactly one of these are echoed by report.
     */
    private static final List<String> SDK_TAGS = Arrays.asList("Cocos", "MobAd", "GameCenter", "Umeng");
    private final Application app = RuntimeEnvironment.getApplication();
    /** The screens, top first: an ActivityController of the app, or the Intent of an outside app's screen. */
    private final Deque<Object> screens = new ArrayDeque<>();
    /**
     * Indexes into the shadow toast, dialog and log lists; report prints only the entries past
     * them and moves them forward.
     */
    private int toasts, dialogs, logs;
    /**
     * The last overlay summary printed; report compares against it so an unchanged screen prints
     * nothing.
     */
    private String views = "";

    @Test
    public void launch() throws Exception {
        // The network is cleared before the launch intent is opened, so the launcher activity
        // starts without an active connection.
        if ("off".equals(System.getProperty("network"))) {
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("AppInfo.")) {
                // substring(8) drops the eight characters of "AppInfo.", so AppInfo.nativeAd640Id
                // sets the public static field nativeAd640Id to the String value. A missing field
                // throws NoSuchFieldException and a field that is not a String throws
                // IllegalArgumentException, ending the run.
                AppInfo.class.getField(name.substring(8)).set(null, System.getProperty(name));
            }
        }
        System.out.println("== start");
        // open builds an activity only when the intent's component names this package; the report
        // after it shows the startup state before any step.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        report();
        // Steps are split on | and trimmed, and empty pieces are skipped, so an unset -Dsteps or a
        // trailing | adds no step.
        for (String step : System.getProperty("steps", "").split("\\|")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("== " + step);
            // Only the first space separates the verb, so tap keeps a multi-word text whole, and
            // call splits once more, so "call name a b" passes "a b" as one String. tap, call or
            // idle without an argument throws ArrayIndexOutOfBoundsException.
            String[] word = step.split(" ", 2);
            switch (word[0]) {
                case "call": call(word[1].split(" ", 2)); break;
                case "back": back(); break;
                case "tap": tap(word[1]); break;
                case "idle": idle(Long.parseLong(word[1])); break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            report();
        }
        String shot = System.getProperty("shot");
        if (shot != null) {
            shot(shot);
        }
    }

    private void call(String[] nameArg) throws Exception {
        // The shadow vibrator's duration is a static field, so it is reset to 0 before the call; a
        // non-zero value afterwards means this call vibrated.
        ReflectionHelpers.setStaticField(ShadowVibrator.class, "milliseconds", 0L);
        // A method with an argument is looked up as taking exactly one String, one without as
        // taking none, so bridge methods with other parameter types cannot be called.
        Class<?>[] params = nameArg.length > 1 ? new Class<?>[] {String.class} : new Class<?>[0];
        Method method;
        try {
            // AppActivity is searched first, so a name declared on both classes calls
            // AppActivity's; invoke with a null receiver works only for static methods.
            method = AppActivity.class.getDeclaredMethod(nameArg[0], params);
        } catch (NoSuchMethodException e) {
            method = App.class.getDeclaredMethod(nameArg[0], params);
        }
        method.setAccessible(true);
        // copyOfRange yields an empty array or one holding the single argument, matching the
        // parameter list chosen above.
        Object result = method.invoke(null, (Object[]) Arrays.copyOfRange(nameArg, 1, nameArg.length));
        if (method.getReturnType() != void.class) {
            System.out.println("  return: " + result);
        }
        long vibration = shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds();
        if (vibration > 0) {
            System.out.println("  vibrate: " + vibration + " ms");
        }
        settle();
    }

    private void back() throws Exception {
        Dialog dialog = showingDialog();
        Object top = screens.peek();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Back goes to the newest showing dialog first, then to the top activity as a down and up
        // key pair; an outside app's screen has no activity, so it is simply popped.
        if (dialog != null) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else if (top instanceof ActivityController) {
            Activity activity = ((ActivityController<?>) top).get();
            activity.dispatchKeyEvent(down);
            activity.dispatchKeyEvent(up);
        } else if (top != null) {
            closeTop();
        }
        settle();
    }

    private void tap(String text) throws Exception {
        Dialog dialog = showingDialog();
        // The search is in the showing dialog's window when there is one, otherwise in the top
        // activity's; with an outside app on top, topActivity's cast throws ClassCastException.
        View view = find(dialog != null ? dialog.getWindow().getDecorView() : topActivity().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing to tap with text " + text);
        }
        view.performClick();
        // The checked state is read after the click, so a toggle prints its new value.
        if (view instanceof CompoundButton) {
            System.out.println("  checked: " + ((CompoundButton) view).isChecked());
        }
        settle();
    }

    /** Lets ms pass on the main looper's clock and in real time (background threads, System.currentTimeMillis). */
    private void idle(long ms) throws Exception {
        // Time advances in slices of at most 50 ms, each both on the looper clock and as a real
        // sleep, with follow after each so screens started mid-wait open in order; idle 120 runs
        // slices of 50, 50 and 20 ms. Zero or a negative value runs no slice but still settles.
        for (long left = ms; left > 0; left -= 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
            Thread.sleep(Math.min(50, left));
            follow();
        }
        settle();
    }

    /** Runs what is due on the main thread, giving background threads a moment, and follows screen changes. */
    private void settle() throws Exception {
        // Five rounds of idle, follow and a 20 ms sleep let work posted back from background
        // threads, or posted by one callback for the next, run within the same step; anything
        // arriving later appears in a later step.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            Thread.sleep(20);
        }
    }

    private void follow() throws Exception {
        Intent intent;
        // Started intents are drained one by one; building an activity in open may start more, and
        // this loop picks those up too.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            open(intent);
        }
        // Finishing activities are popped only from the top, so one that finishes under another
        // screen stays until it reaches the top.
        while (screens.peek() instanceof ActivityController && ((ActivityController<?>) screens.peek()).get().isFinishing()) {
            closeTop();
        }
    }

    private void open(Intent intent) throws Exception {
        System.out.println("  started: " + describe(intent));
        ComponentName component = intent.getComponent();
        // The screen below is paused before the new one is set up and stopped afterwards, giving
        // the same order of pause, new start and stop as an activity switch on a device.
        Object below = screens.peek();
        if (below instanceof ActivityController) {
            ((ActivityController<?>) below).pause();
        }
        // Class.forName needs the component's class to be loadable here; anything else, including
        // an implicit intent without a component, is pushed as the Intent itself.
        if (component != null && component.getPackageName().equals(app.getPackageName())) {
            ActivityController<? extends Activity> next = Robolectric.buildActivity(
                    Class.forName(component.getClassName()).asSubclass(Activity.class), intent);
            screens.push(next);
            // setup moves the new controller through create, start, postCreate, resume and
            // visible.
            next.setup();
            System.out.println("  screen: " + describe(next.get()));
        } else {
            screens.push(intent);
            System.out.println("  screen: outside app");
        }
        if (below instanceof ActivityController) {
            ((ActivityController<?>) below).stop();
        }
    }

    private void closeTop() {
        // pop throws NoSuchElementException on an empty stack; both callers check that a top
        // screen exists before calling.
        Object top = screens.pop();
        Object below = screens.peek();
        if (top instanceof ActivityController) {
            ((ActivityController<?>) top).pause();
        }
        // The lower screen is restarted and resumed only if it is not finishing itself, so follow
        // can close it next; the popped one is stopped and destroyed only after that, mirroring a
        // device's order.
        if (below instanceof ActivityController && !((ActivityController<?>) below).get().isFinishing()) {
            ((ActivityController<?>) below).restart().resume();
        }
        if (top instanceof ActivityController) {
            ((ActivityController<?>) top).stop().destroy();
        }
        System.out.println("  closed: " + (top instanceof ActivityController ? ((ActivityController<?>) top).get().getClass().getSimpleName() : "outside app")
                + ", screen: " + (below == null ? "none (app closed)" : below instanceof ActivityController ? describe(((ActivityController<?>) below).get()) : "outside app"));
    }

    private void report() {
        List<Toast> shownToasts = shadowOf(app).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            // The toast text is read from a field of the toast's shadow through reflection.
            System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(shownToasts.get(toasts)), "text"));
        }
        List<Dialog> shownDialogs = ShadowDialog.getShownDialogs();
        for (; dialogs < shownDialogs.size(); dialogs++) {
            Dialog dialog = shownDialogs.get(dialogs);
            // Alert dialogs are described by title, message and both button labels; every other
            // dialog by its toString.
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                System.out.println("  dialog: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage()
                        + " [" + alert.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                        + alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
            } else {
                System.out.println("  dialog: " + dialog);
            }
        }
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logs < items.size(); logs++) {
            ShadowLog.LogItem item = items.get(logs);
            // item.type holds the Log priority, so this passes INFO, WARN, ERROR and ASSERT lines
            // and drops VERBOSE and DEBUG.
            if (item.type >= Log.INFO && SDK_TAGS.contains(item.tag)) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        // With an outside app on top or no screen left, the summary is empty, so returning to the
        // app prints its overlays again.
        String now = screens.peek() instanceof ActivityController ? views(topActivity()) : "";
        if (!now.equals(views)) {
            System.out.print(now);
            views = now;
        }
    }

    /** The views over the game view: the ad containers with their state, the other overlays by kind. */
    private static String views(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        StringBuilder s = new StringBuilder();
        // The loop starts at index 1, skipping child 0, so only views added after it are listed,
        // bottom to top.
        for (int i = 1; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            // An ad container is labelled by whether it holds a media view; its texts, video flag
            // and image count are read only while its ad root is VISIBLE.
            if (view instanceof NativeAdvanceContainer) {
                View root = view.findViewById(ViewIds.nativeAdRoot);
                View media = view.findViewById(ViewIds.mediaView);
                s.append("  view: ad ").append(media != null ? "640 " : "512 ").append(root.getVisibility() != View.VISIBLE ? "hidden"
                        : "shown: " + texts(root) + (media != null && media.getVisibility() == View.VISIBLE ? " | video" : "")
                        + " | images loaded " + images(root)).append("\n");
            } else {
                s.append("  view: ").append(view.getClass().getSimpleName()).append(view.getVisibility() == View.VISIBLE ? " shown\n" : " hidden\n");
            }
        }
        return s.toString();
    }

    private static String texts(View view) {
        List<View> found = new ArrayList<>();
        collect(view, found, TextView.class);
        StringBuilder s = new StringBuilder();
        for (View v : found) {
            // Texts are joined with " | " in depth-first order, so a title above a button reads as
            // "title | button".
            s.append(s.length() > 0 ? " | " : "").append(((TextView) v).getText());
        }
        return s.toString();
    }

    private static int images(View view) {
        List<View> found = new ArrayList<>();
        collect(view, found, ImageView.class);
        int loaded = 0;
        for (View v : found) {
            // An image counts as loaded once it has any drawable, placeholder or not.
            loaded += ((ImageView) v).getDrawable() != null ? 1 : 0;
        }
        return loaded;
    }

    private static void collect(View view, List<View> found, Class<?> type) {
        // A hidden view prunes its whole subtree, so texts, images and find only see views that
        // are VISIBLE along with every parent below the start view.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found, type);
            }
        }
    }

    private static View find(View view, String text) {
        List<View> found = new ArrayList<>();
        collect(view, found, TextView.class);
        for (View v : found) {
            // isShown also checks the ancestors above the start view up to the window, which
            // collect's walk cannot see.
            if (v.isShown() && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    private static String describe(Activity activity) {
        String texts = texts(activity.getWindow().getDecorView());
        // An activity is described by its class name, title and every visible text in its window.
        return activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"" + (texts.isEmpty() ? "" : " " + texts);
    }

    private static String describe(Intent intent) {
        // The full data string and each extra with its value are appended after toString; a nested
        // Intent extra is described recursively, and newlines are escaped so each report line
        // stays whole.
        StringBuilder s = new StringBuilder(intent.toString());
        if (intent.getData() != null) {
            s.append(" data=").append(intent.getDataString());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                s.append(" ").append(key).append("=").append(value instanceof Intent ? describe((Intent) value) : String.valueOf(value).replace("\n", "\\n"));
            }
        }
        return s.toString();
    }

    private Activity topActivity() {
        // Valid only while an app activity is on top: an Intent on top throws ClassCastException,
        // and an empty stack makes get throw NullPointerException.
        return ((ActivityController<?>) screens.peek()).get();
    }

    private static Dialog showingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The shown list is scanned from its end, so the newest showing dialog is returned and a
        // dialog opened over another gets back and tap first.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private void shot(String file) throws Exception {
        // With every screen closed there is no window to draw, so the shot is skipped.
        if (screens.isEmpty()) {
            System.out.println("== shot: no window left, nothing saved");
            return;
        }
        View view = topActivity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            // The dialog is centred by translating the canvas by half the size difference: a
            // 400-wide dialog on a 1080-wide window starts at x = 340.
            canvas.translate((view.getWidth() - dialogView.getWidth()) / 2f, (view.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== shot: " + file);
    }
}
