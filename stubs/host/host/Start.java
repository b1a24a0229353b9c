// The start's host (`./run STEPS`): boots the app under Robolectric from its manifest, the Application
// first, then the launcher activity, and plays the user's part from a steps file, one step a line:
// tap ID [N], swipe ID [left|down|up], hold ID SECONDS, type ID TEXT, back, menu ID|NUMBER, sms, contact NUMBER NAME,
// location LAT LON, photo NAME, video NAME, pick contact ROW | pick place LAT LON | pick photo|video NAME,
// wait SECONDS [TEXT], shot NAME, notification, push KEY=VALUE...
// `tap ID N` taps the Nth thing that can be tapped and shows inside ID (a row of a list, a sticker, a tab). IDs are
// looked up in the window in front, then in the popup windows over it. `menu ID` clicks an item of the action mode
// that shows (after a long press), else of the options menu. `pick` answers the picker of another app (the address
// book's, the place picker, the camera) that the app opened, and `back` closes it; what the app asks another app
// for (a share sheet's text) is printed as `[another app] ...`. `wait` with a TEXT ends as soon as the screen shows it, which lets two starts at once wait
// for each other. `notification` taps the newest notification that the app posted (sends its content intent);
// `push` delivers a push message with those data fields (message, title, notificationType) to the app's messaging
// service. After each step the screen is laid out and drawn, as on the device, and the top activity printed;
// `shot NAME` writes target/run/NAME.png (the screen as drawn, popups over it) and NAME.txt (the view tree, then the
// notifications that show).
// It is the host's part and no more: a device, a user's fingers, the phone network and the push service.
package host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceContext.class, DeviceRecorder.class, SoftKeyboard.class, SoftKeyboard.Screen.class})
public class Start {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> requests = new ArrayDeque<>();
    private int startIds;
    private long clock = System.currentTimeMillis();
    private final File out = new File("target/run");
    private String phone;
    /** What the app last asked another app for (a picker), which `pick` answers. */
    private Intent picker;
    /** What the screen is drawn on after each step. */
    private Bitmap frame;

    @Test
    @SuppressWarnings("unchecked")
    public void play() throws Exception {
        // the window manager sizes a window that wraps its content to what it asks for, and keeps it on the screen
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        ReplacementServer.start(new File("target/services"));
        DeviceKeyStore.install();
        // the device's speaker plays whatever sound it is given, for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(1000, 0);
            // a looping sound starts over at its end, and Robolectric's player then queues its next end twice (on the
            // restart and after the event): each loop doubled them, so a ringback flooded the main looper. One is kept.
            sound.scheduleEventAtOffset(1000, (player, shadow) ->
                    shadow.getHandler().removeMessages(ShadowMediaPlayer.MEDIA_EVENT, sound.events.get(1000)));
            return sound;
        });
        // it has a ringtone, and draws its frames as its clock goes on
        RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE,
                Uri.parse("content://media/internal/audio/media/1"));
        ShadowChoreographer.setPaused(true);
        out.mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        phone = System.getProperty("phone", "+393330000001");
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
        // its owner's Google account, named after the number (the Drive keeps a folder for each account)
        shadowOf(AccountManager.get(context)).addAccount(new Account(phone.replace("+", "") + "@gmail.com", "com.google"));
        // the device's owner allows what the app asks for
        String[] permissions = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // the process starts the app's content providers, as Android does
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        }
        PhoneBook.install();
        MediaLibrary.install();
        Calendar.install();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open(launch);
        settle();
        List<String> steps = Files.readAllLines(new File(System.getProperty("steps")).toPath(), StandardCharsets.UTF_8);
        for (String line : steps) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            step(line);
            rest();
            System.out.println("[" + line + "] top: " + (top() == null ? "none" : top().getClass().getName()));
        }
    }

    private void step(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "tap":
                // a finger's tap lands on the view and is taken by it or by the nearest clickable view around it
                View tapped = words.length > 2 ? tappable(view(words[1]), new int[]{Integer.parseInt(words[2])}) : view(words[1]);
                if (tapped == null) throw new IllegalArgumentException("no item " + words[2] + " in " + words[1]);
                while (!tapped.isClickable() && !(tapped.getParent() instanceof AdapterView) && tapped.getParent() instanceof View) {
                    tapped = (View) tapped.getParent();
                }
                if (!tapped.isClickable() && tapped.getParent() instanceof AdapterView) {
                    // a row of a list (a dialog's items) is taken by its list
                    AdapterView<?> list = (AdapterView<?>) tapped.getParent();
                    int position = list.getPositionForView(tapped);
                    list.performItemClick(tapped, position, list.getItemIdAtPosition(position));
                } else {
                    tapped.performClick();
                }
                break;
            case "swipe":
                // a finger drags from the view's centre to its right edge; with `swipe ID left`, across it to its left edge;
                // with `swipe ID down`, from its top edge to its bottom edge (a list shows what is above); with
                // `swipe ID up`, from its bottom edge to its top edge (a list shows what is below)
                View control = view(words[1]);
                long now = SystemClock.uptimeMillis();
                boolean left = words.length > 2 && words[2].equals("left"), above = words.length > 2 && words[2].equals("down");
                boolean below = words.length > 2 && words[2].equals("up"), along = above || below;
                float x = left ? control.getWidth() : control.getWidth() / 2f, y = above ? 0 : below ? control.getHeight() : control.getHeight() / 2f;
                float edge = left ? 0 : along ? x : control.getWidth(), to = above ? control.getHeight() : below ? 0 : y;
                control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // a list takes over the drag on the first move, and scrolls on the ones after it
                long lifted = along ? now + 160 : now;
                for (int step = along ? 1 : 10; step <= 10; step++) {
                    control.dispatchTouchEvent(MotionEvent.obtain(now, lifted - (10 - step) * 16, MotionEvent.ACTION_MOVE,
                            x + (edge - x) * step / 10, y + (to - y) * step / 10, 0));
                }
                control.dispatchTouchEvent(MotionEvent.obtain(now, lifted, MotionEvent.ACTION_UP, edge, to, 0));
                break;
            case "hold":
                // a finger held on the view for SECONDS, then lifted (the composer's voice note)
                View held = view(words[1]);
                long down = SystemClock.uptimeMillis();
                held.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
                for (long lift = System.currentTimeMillis() + (long) (Double.parseDouble(words[2]) * 1000); System.currentTimeMillis() < lift; ) {
                    settle();
                    Thread.sleep(50);
                }
                held.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
                break;
            case "type":
                ((TextView) view(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "back":
                if (picker != null) {
                    // another app in front (a picker, a share sheet) closes, and what asked it for a result gets none
                    try {
                        shadowOf(top()).receiveResult(picker, Activity.RESULT_CANCELED, null);
                    } catch (RuntimeException notForResult) {
                        if (notForResult.getCause() != null || !String.valueOf(notForResult.getMessage()).startsWith("No intent matches")) {
                            throw notForResult;
                        }
                    }
                    picker = null;
                    break;
                }
                // the back key: the window's views see it first, before the keyboard (the photo viewer closes on it),
                // and when none takes it the activity goes back
                long pressed = SystemClock.uptimeMillis();
                View window = front().getRootView();
                if (!window.dispatchKeyEventPreIme(new KeyEvent(pressed, pressed, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
                        & !window.dispatchKeyEventPreIme(new KeyEvent(pressed, pressed, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))) {
                    top().onBackPressed();
                }
                break;
            case "menu":
                // an item of the action mode that shows (its bar's and its overflow's), else of the options menu
                int item = words[1].matches("\\d+") ? Integer.parseInt(words[1]) : id(words[1]);
                Menu mode = actionMode(top().getWindow().getDecorView());
                if (mode != null && mode.findItem(item) != null) mode.performIdentifierAction(item, 0);
                else shadowOf(top()).clickMenuItem(item);
                break;
            case "sms":
                String sms = lastSmsTo(phone);
                if (sms == null) System.out.println("no text was sent to " + phone);
                else Sms.deliver(RuntimeEnvironment.getApplication(), sms);
                break;
            case "contact":
                // the device's owner adds a number to the address book
                PhoneBook.add(words.length > 2 ? words[2] : words[1], words[1]);
                break;
            case "location":
                // the device's location is on and finds itself at LATITUDE LONGITUDE
                LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(words[1]));
                fix.setLongitude(Double.parseDouble(words[2]));
                fix.setTime(System.currentTimeMillis());
                shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                shadowOf(locations).simulateLocation(fix);
                break;
            case "photo":
                MediaLibrary.take(words[1]);
                break;
            case "video":
                MediaLibrary.record(words[1]);
                break;
            case "pick":
                // the other app's picker returns what the user picked in it
                String[] answer = words[2].split("\\s+");
                Intent picked = words[1].equals("contact")
                        ? new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, answer[0]))
                        : words[1].equals("photo") || words[1].equals("video")
                        ? MediaLibrary.capture(words[1], answer[0], picker.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
                        : new Intent().putExtra(PlacePicker.EXTRA_LATLNG, new LatLng(Double.parseDouble(answer[0]), Double.parseDouble(answer[1])));
                shadowOf(top()).receiveResult(picker, Activity.RESULT_OK, picked);
                picker = null;
                break;
            case "wait":
                long until = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                while (System.currentTimeMillis() < until && (words.length < 3 || windows().stream().noneMatch(w -> shows(w, words[2])))) {
                    settle();
                    Thread.sleep(50);
                }
                break;
            case "shot":
                shot(words[1]);
                break;
            case "notification":
                // a finger on the newest notification in the shade: its content intent is sent, and one that cancels
                // itself on a tap goes
                NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
                StatusBarNotification newest = Arrays.stream(manager.getActiveNotifications())
                        .max(Comparator.comparingLong(shown -> shown.getNotification().when)).orElse(null);
                if (newest == null) throw new IllegalStateException("no notification shows");
                System.out.println("[notification] taps " + named(newest.getNotification()));
                newest.getNotification().contentIntent.send();
                if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(newest.getTag(), newest.getId());
                break;
            case "push":
                // the push service hands the app's messaging service a message, its data fields KEY=VALUE on the line
                Context app = RuntimeEnvironment.getApplication();
                Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
                push.setClassName(app, app.getPackageManager().resolveService(push, 0).serviceInfo.name);
                for (String field : line.substring(4).trim().split("\\s+(?=\\w+=)")) {
                    push.putExtra(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
                }
                app.startService(push);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** Runs what the main looper has due, then follows the activities and services that were started or finished. */
    private void settle() {
        // the device's clock runs on with the real one, so what the app posted for later comes due
        long now = Math.max(System.currentTimeMillis(), clock);
        ShadowLooper.idleMainLooper(now - clock, java.util.concurrent.TimeUnit.MILLISECONDS);
        clock = now;
        for (boolean changed = true; changed; ) {
            changed = false;
            for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                startService(start);
                changed = true;
            }
            Activity top = top();
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityController<? extends Activity> running = next == null || next.getComponent() == null ? null : running(next);
            if (running != null) {
                // a single top activity started again while it is on top, or with CLEAR_TOP while it runs below (a
                // notification's tap): those above it finish and it gets the intent, as the device does
                for (ActivityController<? extends Activity> above : stack) {
                    if (above == running) break;
                    above.get().finish();
                }
                if (running == stack.peek()) running.pause().newIntent(next).resume();
                else running.newIntent(next);
                changed = true;
            } else if (next != null && next.getComponent() != null) {
                requests.push(next);
                open(next);
                changed = true;
            } else if (next != null) {
                picker = next;
                // what another app is asked for (a share sheet's text, a camera's file)
                Intent asked = next.hasExtra(Intent.EXTRA_INTENT) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
                StringBuilder request = new StringBuilder("[another app] ").append(asked.getAction());
                if (asked.getExtras() != null) {
                    for (String key : asked.getExtras().keySet()) request.append(' ').append(key).append('=').append(asked.getExtras().get(key));
                }
                System.out.println(request);
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                Intent request = requests.isEmpty() ? null : requests.pop();
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.peek();
                    try {
                        // delivered only where the activity below asked for a result with this intent
                        shadowOf(below.get()).receiveResult(request, shadowOf(done.get()).getResultCode(),
                                shadowOf(done.get()).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // the activity below did not start this one for a result
                        if (notForResult.getCause() != null || !String.valueOf(notForResult.getMessage()).startsWith("No intent matches")) {
                            throw notForResult;
                        }
                    }
                    below.restart().resume();
                }
                changed = true;
            }
            ShadowLooper.idleMainLooper();
        }
        // a frame more, so that what changed is laid out and drawn before the next step (drawing moves what
        // scrolls on its own, a pager turning to a tab)
        ShadowLooper.idleMainLooper(17, java.util.concurrent.TimeUnit.MILLISECONDS);
        clock += 17;
        for (View window : top() == null ? new ArrayList<View>() : windows()) {
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                // one frame serves every window and every settle (the waits settle twenty times a second)
                if (frame == null || frame.getWidth() < window.getWidth() || frame.getHeight() < window.getHeight()) {
                    frame = Bitmap.createBitmap(Math.max(window.getWidth(), frame == null ? 0 : frame.getWidth()),
                            Math.max(window.getHeight(), frame == null ? 0 : frame.getHeight()), Bitmap.Config.ARGB_8888);
                }
                window.draw(new Canvas(frame));
            }
        }
    }

    /**
     * Settles, then draws frames on the real clock while a view scrolls by itself (a pager turning to the tab tapped,
     * a scroll view's fling), for up to two seconds: what moves has come to rest by the time a finger comes back.
     */
    private void rest() throws InterruptedException {
        List<Integer> before = scrolls();
        for (long until = System.currentTimeMillis() + 2000; ; Thread.sleep(17)) {
            settle();
            List<Integer> after = scrolls();
            if (after.equals(before) || System.currentTimeMillis() > until) return;
            before = after;
        }
    }

    /** Where each view of the windows is scrolled to, in the order of the view trees. */
    private List<Integer> scrolls() {
        List<Integer> scrolls = new ArrayList<>();
        Deque<View> views = new ArrayDeque<>(top() == null ? new ArrayList<View>() : windows());
        while (!views.isEmpty()) {
            View view = views.pop();
            scrolls.add(view.getScrollX());
            scrolls.add(view.getScrollY());
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return scrolls;
    }

    /** The device runs a started service: created once, then each start command in turn. */
    private void startService(Intent intent) {
        DeviceContext.service(intent.getComponent().getClassName(), intent).withIntent(intent).startCommand(0, ++startIds);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running activity that a start of this intent reaches instead of a new one, as the device finds it. */
    private ActivityController<? extends Activity> running(Intent intent) {
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        try {
            singleTop |= RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException notInManifest) {
            return null;
        }
        for (ActivityController<? extends Activity> running : stack) {
            if (running.get().isFinishing() || !running.get().getComponentName().equals(intent.getComponent())) continue;
            boolean onTop = running == stack.peek(), cleared = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            return singleTop && (onTop || cleared) ? running : null;
        }
        return null;
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private int id(String name) {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        if (id == 0) id = context.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** The window in front: a dialog that shows, else the top activity's. */
    private View front() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The window in front, then the popup windows that show over it, the newest first. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(front().getRootView());
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.getLayoutParams() instanceof WindowManager.LayoutParams && window.isShown()
                    && ((WindowManager.LayoutParams) window.getLayoutParams()).token == windows.get(0).getWindowToken()) {
                windows.add(1, window);
            }
        }
        return windows;
    }

    /**
     * The first view with this id that shows on the screen, in the window in front or a popup over it; a finger waits
     * up to two seconds for it while the screen settles (a screen that a tap opened, on a loaded machine).
     */
    private View view(String name) throws InterruptedException {
        int id = id(name);
        for (long until = System.currentTimeMillis() + 2000; ; ) {
            for (View window : windows()) {
                View view = showing(window, id);
                if (view != null) return view;
            }
            if (System.currentTimeMillis() > until) throw new IllegalArgumentException("no view " + name + " on " + top());
            settle();
            Thread.sleep(50);
        }
    }

    /** Whether the view is shown and has a part on the screen (not on a pager's page aside, not scrolled out of sight). */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The first view with this id under this one that shows on the screen. */
    private static View showing(View view, int id) {
        if (!onScreen(view)) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = showing(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The count[0]th view under this one that takes taps and shows on the screen, in drawing order. */
    private static View tappable(View view, int[] count) {
        if (!onScreen(view)) return null;
        if ((view.isClickable() || view.getParent() instanceof AdapterView) && --count[0] == 0) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tappable(((ViewGroup) view).getChildAt(i), count);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The menu of the action mode that shows in this window (the bar's items and its overflow's), or null. */
    private static Menu actionMode(View view) {
        if (!view.isShown()) return null;
        if (view instanceof ActionMenuView && view.getParent() instanceof ActionBarContextView) return ((ActionMenuView) view).getMenu();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = actionMode(((ViewGroup) view).getChildAt(i));
                if (menu != null) return menu;
            }
        }
        return null;
    }

    /** Whether a text that shows on the screen holds this text. */
    private static boolean shows(View view, String text) {
        if (!onScreen(view)) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private String lastSmsTo(String number) throws Exception {
        String digits = number.replaceAll("[^0-9]", "");
        try (InputStream in = new URL("https://api.service.example/sms?phone=" + digits).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.FileNotFoundException none) {
            return null;
        }
    }

    private void shot(String name) throws Exception {
        View root = front().getRootView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<View> windows = windows();
        for (View popup : windows.subList(1, windows.size())) {
            // each popup where its window manager places it
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
            Rect place = new Rect();
            Gravity.apply(params.gravity, popup.getWidth(), popup.getHeight(), new Rect(0, 0, width, height), params.x, params.y, place);
            // and moved back onto the screen where it would stand past its side
            Gravity.applyDisplay(params.gravity, new Rect(0, 0, width, height), place);
            canvas.save();
            canvas.translate(place.left, place.top);
            popup.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder tree = new StringBuilder(top().getClass().getName()).append('\n');
        for (View window : windows) dump(window, "", tree);
        for (StatusBarNotification shown : RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications()) {
            tree.append("notification ").append(named(shown.getNotification())).append('\n');
        }
        Files.write(new File(out, name + ".txt").toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A notification as the shade shows it: its title and its text. */
    private static String named(Notification notification) {
        return "\"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"";
    }

    private void dump(View view, String indent, StringBuilder into) {
        if (view.getVisibility() != View.VISIBLE) return;
        into.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0) {
            try {
                into.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.isClickable() || view.getParent() instanceof AdapterView) into.append(" (taps)");
        into.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", into);
            }
        }
    }
}
