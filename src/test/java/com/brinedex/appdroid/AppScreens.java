/*
 * Lets tests drive the app's real activities under Robolectric the way a device would. launch runs
 * an activity's lifecycle, then settle alternates running the main looper's due tasks with moving
 * its clock on by one 16 ms frame, and holds the clock still while OkHttp still has requests
 * running or queued. next turns the intent an activity last started into a launched activity, so a
 * test can follow the app from screen to screen. texts and picture read a screen back as visible
 * strings or as a PNG, and signIn seeds the database user and session that signed-in screens read.
 */
package com.brinedex.appdroid;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a phone would: launches activities, lets the main looper and the
 * network threads run, follows the activity that the app starts next, and reads or pictures a screen.
 */
public final class AppScreens {
    private AppScreens() {
    }

    /** Stores the seed data's user as the app's current user and opens its session, as a sign-in leaves them. */
    public static AppUserInfo signIn() {
        AppUserInfo user = new AppUserInfo();
        user.setUserId("0f5c2a1e-7b3d-4c8a-9e61-2d4b8f0a1c11");
        user.setToken("token-13800000001");
        user.setNickname("雪友0001");
        user.setIsCurrentUser(true);
        KApplication.getInstance().getDaoSession().getUserInfoDao().insert(user);
        // The session is opened with the token just stored, so the database user and the session
        // match.
        ApiUrls.initSession("1.0", user.getToken());
        return user;
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so it
        // is laid out before settle lets its first requests answer.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper until the answers of the server stand-in (on OkHttp's threads) have arrived and the
     * animations they start are over. The clock moves on one frame (16 ms) at a time, as a phone's does; Robolectric's
     * own idle() would spin forever on a scroll animation that reposts itself until its time is up.
     */
    public static void settle() {
        // Three limits end the loop: 300 counted frames (4.8 s of looper clock), 25 quiet frames
        // in a row (400 ms with no task run), or 10 s of real time, which also bounds waiting on
        // requests that never finish.
        long deadline = System.currentTimeMillis() + 10000;
        int quietFrames = 0;
        for (int frame = 0; frame < 300 && quietFrames < 25 && System.currentTimeMillis() < deadline; ) {
            // Frames spent waiting on the network are not counted, so a slow answer cannot use up
            // the 300-frame budget; only the real-time deadline bounds it.
            if (callsInFlight() > 0) {
                runDueTasks(); // the clock stands while the server is answering
            } else {
                // Any task run resets the quiet count, so an animation that posts work every frame
                // keeps settle going until it ends or the frame limit is reached.
                quietFrames = runFrame() ? 0 : quietFrames + 1;
                frame++;
            }
            try {
                // The short real sleep gives OkHttp's threads time to answer and post back, since
                // the main looper only runs when this loop runs it.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets the main looper's clock run, for animations and delayed tasks. */
    public static void wait(Duration duration) {
        // Only whole frames run: one second gives 62 frames, 992 ms, and the remainder is dropped;
        // the closing settle then runs until things are quiet.
        for (long frames = duration.toMillis() / 16; frames > 0; frames--) {
            runFrame();
        }
        settle();
    }

    /** The app's requests that OkHttp is still running or holding in its queue. */
    private static int callsInFlight() {
        try {
            // HttpClient's private client field is read by reflection; if that field is renamed or
            // removed, the failure surfaces as IllegalStateException and every settle fails.
            Field field = HttpClient.class.getDeclaredField("client");
            field.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) field.get(HttpClient.getInstance())).dispatcher();
            return dispatcher.runningCallsCount() + dispatcher.queuedCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the tasks due now, then moves the clock on one frame; says whether any task ran. */
    static boolean runFrame() {
        boolean busy = runDueTasks();
        // Moves the clock 16 ms past the current uptime, so tasks delayed by up to one frame
        // become due for the next runDueTasks.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 16);
        return busy;
    }

    private static boolean runDueTasks() {
        ShadowLooper looper = shadowOf(getMainLooper());
        boolean busy = false;
        // At most 200 tasks per call, so a task that keeps reposting itself cannot hold the
        // caller; the rest wait for the next call.
        for (int task = 0; task < 200 && !looper.isIdle(); task++) {
            looper.runOneTask();
            busy = true;
        }
        return busy;
    }

    /** Starts the activity that the given one asked for, as the system would, or returns null. */
    public static Activity next(Activity from) {
        // Takes the next intent off the activity's record of started ones, so each started
        // activity is followed once; a second call returns the one after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the shown text views of the activity, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** Picks the item of the bottom sheet that shows, as a finger would. */
    public static void pickFromSheet(int item) {
        settle();
        // Only the latest dialog is searched, so the sheet must be the last dialog shown; the
        // settle before this lets it finish opening.
        AbsListView items = (AbsListView) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) {
                // Every row whose menu item id matches is clicked, with that id passed as the
                // click's row id; no row view is passed.
                items.performItemClick(null, i, item);
            }
        }
        settle();
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view ends the walk, so nothing under a gone or invisible parent is collected;
        // empty text views are skipped, and children are visited depth first in child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void picture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has zero size, and a bitmap needs at least 1 by 1 pixels, so
        // such a screen is pictured as a single pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A provider that a test serves rows from by its query alone; nothing is written to it. */
    public abstract static class QueryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as ready for queries, which subclasses answer.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
