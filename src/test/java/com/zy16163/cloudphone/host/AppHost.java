/*
 * Runs the app's activities and services under Robolectric the way Android would, so tests can act
 * as a user. launch() starts the manifest's launcher activity. settle() then repeatedly idles the
 * main looper, starts the services and activities the app asked for, removes finished activities
 * and delivers their results. It returns once nothing changes and no request is in flight. A stack
 * of ActivityControllers stands for the task, and screen(), tap(), type() and touch() all act on
 * its top window: a popup, a dialog, else the activity. The server and the list of uncaught errors
 * are static, shared by every AppHost in the JVM.
 */
package com.zy16163.cloudphone.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import standin.StandInServer;

/**
 * The host of the app under Robolectric, as Android would run it: the stand-in server runs in this
 * JVM and the app's server setting (system property cloudphone.host) points at it; the launcher
 * activity from the manifest starts, and every activity the app starts is created in turn.
 */
public final class AppHost {
    /**
     * Created once by server(), and its host is published as the cloudphone.host property.
     */
    private static StandInServer server;
    /** Errors no code of the app caught: the host fails on them, as Android would crash. */
    private static final List<Throwable> uncaught = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Activity controllers in start order, with the last one on top; entries leave it when they
     * finish or when close() runs.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One controller per service class name, created on first use and kept, so later start
     * commands reach the same instance that bound.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents the app handed to other apps (installer, browser, ...), oldest first. */
    private final List<Intent> handedOut = new ArrayList<>();
    /**
     * Incremented before each start command, so onStartCommand gets startIds 1, 2, 3 and so on.
     */
    private int startId;
    /**
     * The toast that toast() last reported, kept so the same toast is never reported twice.
     */
    private android.widget.Toast lastToast;

    /** Starts the stand-in once per JVM; call before the Application is created (@BeforeClass). */
    public static synchronized StandInServer server() {
        if (server == null) {
            // The handler is installed before the server starts, so errors on the server's threads
            // and on the app's threads are both recorded for settle() to rethrow.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
            server = StandInServer.start();
            server.trustItInThisJvm();
            // This must be set before the Application reads its server setting, hence the call
            // from @BeforeClass.
            System.setProperty("cloudphone.host", server.host());
        }
        return server;
    }

    /** The stand-in's state (users, phones, orders ...). */
    public static standin.State state() {
        return server().state;
    }

    /** Starts the app's launcher activity, then follows the activities it starts. */
    public static AppHost launch() {
        // The launcher activity is resolved from the manifest as a home screen would, limited to
        // this package.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        // If several activities match, only the first one found is started.
        main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        AppHost host = new AppHost();
        // ARouter's init runs once per JVM and keeps that run's Application: routes opened without a context start from this one.
        try {
            ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", RuntimeEnvironment.getApplication());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Routes.record();
        // Services are bound before the first activity is created, so a bindService call during
        // its onCreate already finds a binder.
        host.bindServices();
        host.start(main);
        host.settle();
        return host;
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // A singleTop / singleTask activity already running gets the intent as a new one (singleTask: on top of its task).
            int mode = android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
            try {
                mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            } catch (PackageManager.NameNotFoundException notDeclared) {
                // started as a standard activity
            }
            // The search runs top down and does not run at all for standard activities. singleTop
            // matches only the top entry, while any other mode matches an entry of the same class
            // at any depth.
            for (int i = stack.size() - 1; i >= 0 && mode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE; i--) {
                if (stack.get(i).get().getClass() != type || (mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP && i != stack.size() - 1)) continue;
                while (stack.size() - 1 > i) stack.remove(stack.size() - 1).close();
                // A stopped activity is already past onPause, so only a running one is paused
                // before onNewIntent; resume() then restarts it if it was stopped.
                if (!"STOPPED".equals(lifecycle(stack.get(i)))) stack.get(i).pause();
                resume(stack.get(i).newIntent(intent));
                return;
            }
            // The activity it covers is paused before the new one starts and stopped once it shows.
            ActivityController<? extends Activity> covered = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (covered != null) covered.pause();
            // setup() takes the new activity through create, start and resume before the covered
            // one is stopped.
            stack.add(Robolectric.buildActivity(type, intent).setup());
            if (covered != null) covered.stop();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The manifest's services answer bindService with their own binder, as Android would. */
    private void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The services array is null when the manifest declares none, hence the empty fallback
            // below.
            ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo s : declared == null ? new ServiceInfo[0] : declared) {
                Intent intent = new Intent().setClassName(app, s.name);
                // Each declared service is created through service() and asked once for its
                // binder. A null binder leaves that service unregistered for bindService.
                IBinder binder = service(s.name).get().onBind(intent);
                if (binder != null) shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, s.name), binder);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ServiceController<? extends Service> service(String name) {
        // ClassNotFoundException is wrapped because the lambda cannot throw checked exceptions.
        return services.computeIfAbsent(name, n -> {
            try {
                return Robolectric.buildService(Class.forName(n).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Runs pending work, runs the services and creates the activities started meanwhile, drops
     * finished ones; returns once the app and the stand-in have been quiet for a while.
     */
    public AppHost settle() {
        int quiet = 0;
        // The loop runs at most 400 rounds and stops after 6 quiet rounds in a row. Each round
        // advances 50 ms of app time, so the cap is 20 s of app time. A quiet app returns after 6
        // rounds, about 300 ms.
        for (int round = 0; round < 400 && quiet < 6; round++) {
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean changed = false;
            // The loop's update clause sets changed after each delivered service intent, so any
            // started service keeps the round from counting as quiet.
            for (Intent svc; (svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; changed = true) {
                service(svc.getComponent().getClassName()).withIntent(svc).startCommand(0, ++startId);
            }
            // Only one activity intent is taken per round, and that round counts as changed, so
            // further queued intents are taken in later rounds.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                changed = true;
            } else if (next != null) {
                // An intent without a component is not resolved to any activity here; it is only
                // recorded for tests to inspect.
                handedOut.add(next);
                changed = true;
            }
            List<ActivityController<? extends Activity>> finished = new ArrayList<>();
            // The walk goes top down, so removing index i leaves the lower indices valid. A
            // finishing activity passes its result to the entry just below it. Only the top one is
            // paused first, since covered ones are already paused.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    if (i > 0) deliverResult(stack.get(i).get(), stack.get(i - 1).get());
                    if (i == stack.size() - 1) stack.get(i).pause();
                    finished.add(stack.remove(i));
                }
            }
            if (!finished.isEmpty()) {
                // The activity on top again is restarted and resumed before the finished ones stop.
                if (!stack.isEmpty()) resume(stack.get(stack.size() - 1));
                finished.forEach(ActivityController::close);
                changed = true;
            }
            if (!uncaught.isEmpty()) {
                // One recorded error is rethrown per settle(); any others stay queued and fail a
                // later call.
                Throwable error = uncaught.remove(0);
                throw new AssertionError("the app crashed: " + error, error);
            }
            // A round counts as quiet only if nothing changed, the server has no request in flight
            // and the app's HTTP client has no running call.
            quiet = changed || server().inFlight() > 0 || appCallsRunning() > 0 ? 0 : quiet + 1;
            try {
                // The real sleep lets server and network threads, which do not follow the paused
                // looper clock, make progress.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return this;
    }

    /** Where the activity is in its lifecycle (CREATED, STARTED, RESUMED, PAUSED, STOPPED ...), as its controller tracks it. */
    private static String lifecycle(ActivityController<? extends Activity> c) {
        // The controller's private state field is read by reflection; String.valueOf turns a
        // missing state into "null", which matches neither check in resume().
        return String.valueOf((Object) ReflectionHelpers.getField(c, "currentState"));
    }

    /** Brings a covered activity back: restarted if it was stopped, then resumed (one already resumed stays). */
    private static void resume(ActivityController<? extends Activity> c) {
        if ("STOPPED".equals(lifecycle(c))) c.restart();
        if (!"RESUMED".equals(lifecycle(c))) c.resume();
    }

    /** A finished activity started for a result hands its result to the one below, as Android does. */
    private static void deliverResult(Activity done, Activity caller) {
        org.robolectric.shadows.ShadowActivity result = shadowOf(done);
        try {
            // The caller's shadow gets the finished activity's own start intent, together with the
            // result code and data it set.
            shadowOf(caller).receiveResult(done.getIntent(), result.getResultCode(), result.getResultIntent());
        } catch (RuntimeException notForResult) { // started without a request code
        }
    }

    /**
     * Lets time pass on the app's clock, a second at a time: delayed work runs and the alarms that
     * fall due go off. Then settles.
     */
    public AppHost passTime(Duration duration) {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // Only whole seconds pass: 1.5 s passes one second and anything under 1 s passes none,
        // before the final settle().
        for (long s = 0; s < duration.getSeconds(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // RTC alarms are compared with wall-clock time and the others with
                // elapsedRealtime; each second, every alarm already due is fired.
                boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
                if (alarm.triggerAtTime <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) alarms.fireAlarm(alarm);
            }
        }
        return settle();
    }

    /** Lets about a second of real and app time pass (answers on their way, delayed work), then settles. */
    public AppHost passASecond() {
        // Ten steps of 100 ms real sleep and 100 ms of looper time give about a second of each.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return settle();
    }

    /** Mounts the phone's external storage on this folder (relative: a new one in Robolectric's temp folder); Android knows the app's uid. */
    public static void mountStorage(String folder) {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(org.robolectric.shadows.ShadowEnvironment.addExternalDir(folder).toPath());
        // Mapping the app's uid to its package lets code that looks up the packages for the
        // calling uid find the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setPackagesForUid(android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Intents the app handed to other apps (installer, browser, ...), oldest first. */
    public List<Intent> handedOut() {
        return handedOut;
    }

    /** The app's API calls still running: an answer already sent may still be on its way to the app. */
    private static int appCallsRunning() {
        // ServiceLocator holds its Retrofit in a static field; before that is set, no call can be
        // running.
        Object retrofit = ReflectionHelpers.getStaticField(com.zy16163.cloudphone.core.ServiceLocator.class, "retrofit");
        if (retrofit == null) return 0;
        Object calls = ((retrofit2.Retrofit) retrofit).callFactory();
        // Only an OkHttpClient is counted, and any other call factory reports 0.
        return calls instanceof okhttp3.OkHttpClient ? ((okhttp3.OkHttpClient) calls).dispatcher().runningCallsCount() : 0;
    }

    public Activity current() {
        // This is null after close() has emptied the stack.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The window on top: a popup menu or dialog the app shows, else the current activity's. */
    private View top() {
        // A popup wins over a dialog, and a dialog wins over the activity, matching what a finger
        // would touch first.
        View popup = shownPopup();
        if (popup != null) return popup;
        android.app.Dialog dialog = shownDialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
        return current().getWindow().getDecorView();
    }

    /** The newest dialog still showing (an older one stays on top when a newer one closes), or null. */
    private static android.app.Dialog shownDialog() {
        // The shown-dialogs list keeps dialogs that were later dismissed, so it is scanned newest
        // first for one still showing.
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The newest PopupWindow on screen (Android keeps it as a window of its own), or null. */
    private static View shownPopup() {
        // The global window list is read by reflection; roots named with the prefix "PopupWindow:"
        // are popups, and the newest one that is still shown is used.
        Object windows = ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
        String[] names = ReflectionHelpers.callInstanceMethod(windows, "getViewRootNames");
        for (int i = names.length - 1; i >= 0; i--) {
            if (!names[i].startsWith("PopupWindow:")) continue;
            View root = ReflectionHelpers.callInstanceMethod(windows, "getRootView", ClassParameter.from(String.class, names[i]));
            if (root != null && root.isShown()) return root;
        }
        return null;
    }

    /** The texts the current screen shows, one per line, and the last toast shown since. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        // With no activity, only a toast line can appear.
        if (current() != null) collect(top(), sb);
        String toast = toast();
        // toast() reports each toast once, so a second screen() call without a new toast omits
        // this line.
        if (toast != null) sb.append("[toast] ").append(toast).append('\n');
        return sb.toString();
    }

    /**
     * The screen once it shows this text: lets real and app time pass (lists that load after their
     * screen opens, delayed refreshes, push frames) for a few seconds at most.
     */
    public String waitFor(String text) {
        String shown = settle().screen();
        // Up to 30 further tries, each sleeping 100 ms and advancing 500 ms of app time before
        // settling. A text that never appears returns the last screen instead of failing.
        for (int i = 0; i < 30 && !shown.contains(text); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            shown = settle().screen();
        }
        return shown;
    }

    /** The text of the last toast, if one was shown since the last call. */
    public String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        // The toast is compared by identity with the one last reported, so an equal-looking new
        // toast still counts.
        if (t == null || t == lastToast) return null;
        lastToast = t;
        // A toast without a custom view is plain text.
        if (t.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        StringBuilder sb = new StringBuilder();
        collect(t.getView(), sb);
        return sb.toString().trim();
    }

    /** The texts of every toast shown so far in this test, oldest first (a later one may hide an earlier). */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            StringBuilder sb = new StringBuilder();
            if (t.getView() != null) collect(t.getView(), sb);
            // A plain toast's text is read from its shadow's private text field.
            texts.add(t.getView() == null ? String.valueOf((Object) ReflectionHelpers.getField(shadowOf(t), "text")) : sb.toString().trim());
        }
        return texts;
    }

    private static void collect(View v, StringBuilder sb) {
        // An invisible or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty input shows its hint in brackets, so an empty field hinted "请输入手机号" appears
            // as "[请输入手机号]"; a null hint gives "[null]".
            if (t.length() == 0 && v instanceof EditText) t = "[" + ((EditText) v).getHint() + "]";
            if (t != null && t.length() > 0) sb.append(t).append('\n');
        } else if (v.isClickable() && v.getId() != View.NO_ID && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
            sb.append("[#").append(idName(v)).append("]\n");
        } else if (!(v instanceof ViewGroup) && v.getContentDescription() != null && v.getContentDescription().length() > 0) {
            sb.append('[').append(v.getContentDescription()).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** Clicks the visible view showing this text (or its clickable parent), if it is enabled. */
    public AppHost tap(String text) {
        return tap(text, 1);
    }

    /** Clicks the view showing this text so many times in quick succession (a multi-tap). */
    public AppHost tap(String text, int times) {
        View root = top();
        // An exact match is tried first, then containment, so a view reading exactly the text wins
        // over a longer one that merely contains it.
        View v = find(root, text, true);
        if (v == null) v = find(root, text, false);
        if (v == null) throw new AssertionError("nothing shows \"" + text + "\" on:\n" + screen());
        if (v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned) {
            // A link inside a text (a ClickableSpan over these words) is clicked by itself.
            android.text.Spanned shown = (android.text.Spanned) ((TextView) v).getText();
            // Only the first occurrence of the text is checked for a ClickableSpan; without one,
            // the tap falls through to a normal click.
            int at = shown.toString().indexOf(text);
            android.text.style.ClickableSpan[] links = at < 0 ? new android.text.style.ClickableSpan[0]
                    : shown.getSpans(at, at + text.length(), android.text.style.ClickableSpan.class);
            if (links.length > 0) {
                links[0].onClick(v);
                return settle();
            }
        }
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        // A disabled view ignores touches on a device; performClick alone would not.
        for (int i = 0; i < times && v.isEnabled(); i++) v.performClick();
        return settle();
    }

    /** Touches the middle of the view showing this text ("#id" by id) with a finger: down, then up, through the window. */
    public AppHost touch(String text) {
        View v = find(top(), text, true);
        if (v == null) v = find(top(), text, false);
        if (v == null) throw new AssertionError("nothing shows \"" + text + "\" on:\n" + screen());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre is in window coordinates: a view at (100, 40) sized 200 by 60 is touched at
        // (200, 70).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // Both events share one down time and enter at the root view, so the target gets them
            // through normal hit testing, as from a finger.
            android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now + 50, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        return settle();
    }

    /** Scrolls each list on screen to its last row, as a user swiping to the end. */
    public AppHost scrollToEnd() {
        scrollToEnd(top());
        return settle();
    }

    private static void scrollToEnd(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof androidx.viewpager2.widget.ViewPager2) {
            androidx.viewpager2.widget.ViewPager2 pager = (androidx.viewpager2.widget.ViewPager2) v;
            // The page changes without smooth scrolling, so it is already in place when settle()
            // runs.
            if (pager.getAdapter() != null && pager.getAdapter().getItemCount() > 0) pager.setCurrentItem(pager.getAdapter().getItemCount() - 1, false);
        } else if (v instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) v;
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        } else if (v instanceof ViewGroup) {
            // Pagers and lists are not searched inside; only other groups are walked.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrollToEnd(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Turns the phone: the activity on top is recreated with its saved state, as Android does. */
    public AppHost rotate() {
        // Only the top activity is recreated; covered ones keep their instances.
        stack.get(stack.size() - 1).recreate();
        return settle();
    }

    /** Types into the visible edit text whose hint or text contains this. */
    public AppHost type(String hint, String value) {
        // Only containment is used, against text or hint, and the first visible match must be an
        // EditText or the call fails.
        View v = find(top(), hint, false);
        if (!(v instanceof EditText)) throw new AssertionError("no input \"" + hint + "\" on:\n" + screen());
        ((EditText) v).setText(value);
        return settle();
    }

    /** True if the view's background or image is the drawable of this name (loaded drawables share their constant state). */
    private static boolean showsDrawable(View v, String name) {
        // getIdentifier returns 0 for an unknown name, and then no view matches.
        int id = v.getResources().getIdentifier(name, "drawable", v.getContext().getPackageName());
        android.graphics.drawable.Drawable image = v instanceof android.widget.ImageView ? ((android.widget.ImageView) v).getDrawable() : null;
        android.graphics.drawable.Drawable.ConstantState icon = id == 0 ? null : v.getContext().getDrawable(id).getConstantState();
        // Each getDrawable call returns a new Drawable, so comparing instances would never match;
        // the background and the image are each checked.
        for (android.graphics.drawable.Drawable d : new android.graphics.drawable.Drawable[] {v.getBackground(), image}) {
            if (icon != null && d != null && icon.equals(d.getConstantState())) return true;
        }
        return false;
    }

    private static boolean matches(CharSequence shown, String text, boolean exact) {
        if (shown == null) return false;
        // Surrounding whitespace is trimmed before comparing, so a label padded with spaces still
        // matches.
        String s = shown.toString().trim();
        return exact ? s.equals(text) : s.contains(text);
    }

    /** Closes every screen of this run, as the user leaving the app. */
    public void close() {
        // Going top down, each activity is finished and its controller is closed. Services and the
        // server keep running for the next launch.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.remove(i);
            c.get().finish();
            c.close();
        }
        // This runs anything the teardown posted, so it does not leak into the next launch.
        ShadowLooper.idleMainLooper();
    }

    /** Back goes to the window on top: a popup (dismissed by the key, as its window does), a dialog, else the activity. */
    public AppHost back() {
        View popup = shownPopup();
        android.app.Dialog dialog = shownDialog();
        if (popup != null) {
            // Down then up are both sent, as a real key press would be.
            for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
                popup.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
            }
        } else if (dialog != null) dialog.onBackPressed();
        else current().onBackPressed();
        return settle();
    }

    private static String idName(View v) {
        try {
            // An id that no resource declares, such as a generated one, throws here, and its
            // number is used instead, so screen() shows something like "[#12345]".
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }

    /**
     * The first visible view showing this text (exactly, or containing it), its hint or description; "#name" finds by id,
     * "@name" by the drawable it shows (an icon without text).
     */
    private static View find(View v, String text, boolean exact) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // "#" and "@" lookups ignore the exact flag. A view is matched itself before its children,
        // and the search is depth-first in child order.
        if (text.startsWith("#") && v.getId() != View.NO_ID && idName(v).equals(text.substring(1))) return v;
        if (text.startsWith("@") && showsDrawable(v, text.substring(1))) return v;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // A hint is matched only for an EditText, the same views that screen() shows hints
            // for.
            CharSequence hint = t instanceof EditText ? t.getHint() : null;
            if (matches(t.getText(), text, exact) || matches(hint, text, exact)) return v;
        }
        if (matches(v.getContentDescription(), text, exact)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text, exact);
                if (f != null) return f;
            }
        }
        return null;
    }
}
