/*
 * Drives the real app step by step and prints what it shows. A stack of ActivityControllers
 * mirrors the back stack, paired position by position with a stack of request codes in which -1
 * means no result is wanted. Each step goes through step, then settle runs the main looper until
 * it is quiet. On every round follow builds activities of the app that the top screen started,
 * records requests made to other apps for result to answer later, and pops finished screens,
 * handing back their results. show then prints the top screen, plus any dialog or toast that was
 * not printed before.
 */
package com.calvevik.prilo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevik.prilo.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import prilo.standin.PriloStandInServer;

/**
 * Starts the app as its launcher would (SplashActivity under Robolectric), against the stand-in
 * server, and prints every screen it reaches: the activity and its visible text. Steps come from
 * -Dsteps="step; step; ..." or, one a line, from the file named by -Dsteps.file. Steps:
 * tap TEXT|ID, type ID TEXT, menu TITLE|home, back, ok, cancel, select ID POSITION, search TEXT,
 * tab INDEX, grant, wait SECONDS, push JSON (and print the system notification), notification
 * (tap it), scan TEXT (the camera sees a QR code of TEXT), otp MOBILE ID [ID ID ID], account EMAIL,
 * open CLASS, location LAT,LNG|off (the device's location), network on|off, result ok|canceled
 * (answer what the app asked the system for: a photo for the camera or a picker, else only the
 * code), show. Run it as the README says; it is not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = TestSupport.PlayServicesApp.class)
public class AppDriver {

    /**
     * The top entry is the screen on display; entries are pushed and popped together with
     * requestCodes so the two stay aligned.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Holds -1 for screens opened without startActivityForResult, so finishing them hands nothing
     * back.
     */
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /**
     * Stays null when -Dprilo.app.url names a server, so stop is skipped and the otp step has no
     * server to ask.
     */
    private PriloStandInServer server;
    /** The last thing the app asked the system for with a result, the activity and the request code. */
    private Intent systemIntent;
    /**
     * Kept apart from the stack because the activity that asked may no longer be on top when
     * result answers it.
     */
    private Activity systemCaller;

    @Test
    public void run() throws Exception {
        // With -Dlog set, the app's Log output goes to standard out, mixed in with the screen
        // dumps.
        if (System.getProperty("log") != null)
            org.robolectric.shadows.ShadowLog.stream = System.out;
        TestSupport.PlayServicesApp.installed = System.getProperty("playservices") != null;
        if (System.getProperty("prilo.app.url") == null) {
            server = PriloStandInServer.start(0);
            String url = "http://127.0.0.1:" + server.getPort();
            System.setProperty("prilo.app.url", url);
            System.setProperty("prilo.places.url", url);
        }
        try {
            // The splash screen is printed once before settling and once after, so both its first
            // frame and the screen it leads to appear.
            push(Robolectric.buildActivity(SplashActivity.class).setup(), -1);
            show();
            settle();
            show();
            for (String step : steps()) {
                // Blank entries, such as the one after a trailing semicolon, are skipped.
                if (step.trim().isEmpty())
                    continue;
                System.out.println("> " + step.trim());
                try {
                    step(step.trim());
                } catch (Exception e) {
                    System.out.println("!! " + e);
                }
                settle();
                show();
            }
        } finally {
            if (server != null)
                server.stop();
        }
    }

    /**
     * Lines from the file come first, then the entries of -Dsteps, so both sources can be given
     * and run in that order.
     */
    private List<String> steps() throws Exception {
        List<String> steps = new ArrayList<>();
        String file = System.getProperty("steps.file");
        if (file != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new java.io.FileInputStream(file)))) {
                for (String line; (line = reader.readLine()) != null; )
                    steps.add(line);
            }
        }
        String inline = System.getProperty("steps");
        if (inline != null)
            for (String s : inline.split(";"))
                steps.add(s);
        return steps;
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void push(ActivityController<? extends Activity> controller, int requestCode) {
        stack.push(controller);
        requestCodes.push(requestCode);
    }

    private void step(String step) throws Exception {
        // Only the first space splits the step, so in "type ID TEXT" the argument keeps its inner
        // spaces.
        String[] words = step.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        // Read once before the switch; back, ok and cancel act on this dialog, and ok and cancel
        // need one to have been shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        switch (words[0]) {
            case "tap":
                tap(find(arg));
                break;
            case "type": {
                String[] p = arg.split(" ", 2);
                ((EditText) find(p[0])).setText(p.length > 1 ? p[1] : "");
                break;
            }
            case "menu":
                menu(arg);
                break;
            case "back":
                // A showing dialog takes the back press first, as it would on a device.
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
                else
                    current().onBackPressed();
                break;
            case "ok":
            case "cancel":
                dialog.findViewById(words[0].equals("ok") ? android.R.id.button1 : android.R.id.button2).performClick(); // framework or support alert
                break;
            case "select": {
                String[] p = arg.split(" ");
                ((AdapterView<?>) find(p[0])).setSelection(Integer.parseInt(p[1]));
                break;
            }
            case "search":
                searchView(current().getWindow().getDecorView()).setQuery(arg, true);
                break;
            case "tab":
                ((android.support.design.widget.TabLayout) find("tab_layout")).getTabAt(Integer.parseInt(arg)).select();
                break;
            case "grant":
                grant();
                break;
            case "wait":
                // The real sleep gives background work such as network replies time to finish,
                // then the looper clock moves on by the same span so timers due within it fire;
                // "wait 1.5" gives 1500 ms.
                long millis = (long) (Double.parseDouble(arg) * 1000);
                Thread.sleep(millis);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
                break;
            case "push": {
                // The service gets an intent shaped like a GCM receive, with the JSON in
                // "message". Earlier notifications are cancelled first, so the list below holds
                // only what this push posted.
                Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
                intent.putExtra("message", arg);
                android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                manager.cancelAll();
                Robolectric.buildService(com.calvevik.prilo.services.GcmListenerService.class, intent).create().startCommand(0, 1);
                List<android.app.Notification> posted = shadowOf(manager).getAllNotifications();
                if (posted.isEmpty())
                    System.out.println("  [no system notification]");
                for (android.app.Notification n : posted) {
                    Intent open = notificationIntent(n);
                    System.out.println("  [system notification] " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)
                            + " " + java.util.Arrays.toString(n.extras.getCharSequenceArray(android.app.Notification.EXTRA_TEXT_LINES))
                            + " -> " + open.getComponent().getShortClassName() + " notification=" + open.getStringExtra("notification"));
                }
                break;
            }
            case "notification": {
                // The user taps the app's system notification.
                android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                // The first posted notification is the one opened; its target activity is built
                // from the intent saved in its pending intent and pushed with no request code.
                Intent open = notificationIntent(shadowOf(manager).getAllNotifications().get(0));
                // The top screen is paused first, as it would be when a new screen covers it.
                stack.peek().pause();
                push(Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup(), -1);
                break;
            }
            case "scan": {
                // The device: the preview surface comes up and the camera sees a QR code of the text.
                android.view.SurfaceView preview = find(current().getWindow().getDecorView(), android.view.SurfaceView.class);
                org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
                // The loop runs over a copy, so a callback that adds or removes callbacks does not
                // disturb it.
                for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
                    callback.surfaceCreated(holder);
                java.lang.reflect.Field camera = current().getClass().getDeclaredField("camera");
                camera.setAccessible(true);
                shadowOf((android.hardware.Camera) camera.get(current())).invokePreviewCallback(TestSupport.qrFrame(arg));
                break;
            }
            case "otp": { // otp MOBILE ID [ID ID ID]: types the OTP the stand-in sent, one digit a box if more boxes
                String[] p = arg.split(" ");
                // The code is the one the local server last issued for that mobile number.
                String otp = server.lastOtp(p[0]);
                // With one id the whole code goes into that box; with more ids box i gets digit i,
                // so code 4821 and four ids give 4, 8, 2 and 1.
                for (int i = 1; i < p.length; i++)
                    ((EditText) find(p[i])).setText(p.length == 2 ? otp : otp.substring(i - 1, i));
                break;
            }
            case "open": // open CLASS: starts the app's activity com.calvevik.prilo.ui.CLASS as another screen would
                stack.peek().pause();
                push(Robolectric.buildActivity(Class.forName("com.calvevik.prilo.ui." + arg).asSubclass(Activity.class)).setup(), -1);
                break;
            case "account": // account EMAIL: the device gets an account of that name
                shadowOf(android.accounts.AccountManager.get(current())).addAccount(new android.accounts.Account(arg, "com.google"));
                break;
            case "show":
                break;
            case "rotate": // the device turns: the current screen is made anew from its saved state
                // The controller rebuilds the top activity from its saved state, as a rotation
                // does, and the stack keeps the same entry.
                stack.peek().recreate();
                break;
            case "location": {
                org.robolectric.shadows.ShadowLocationManager locations = shadowOf((android.location.LocationManager) current().getSystemService(android.content.Context.LOCATION_SERVICE));
                // Network is switched off and GPS follows the argument, so a search over providers
                // finds only GPS. "location 59.91,10.75" simulates a fix at latitude 59.91 and
                // longitude 10.75 for the listeners registered with the manager.
                locations.setProviderEnabled("network", false);
                locations.setProviderEnabled("gps", !arg.equals("off"));
                if (!arg.equals("off")) {
                    android.location.Location fix = new android.location.Location("gps");
                    fix.setLatitude(Double.parseDouble(arg.split(",")[0].trim()));
                    fix.setLongitude(Double.parseDouble(arg.split(",")[1].trim()));
                    fix.setTime(System.currentTimeMillis());
                    locations.simulateLocation(fix);
                }
                break;
            }
            case "network":
                // "off" clears the active network, so checks such as NetUtils.isNetworkAvailable
                // see none; any other word sets a connected Wi-Fi network.
                shadowOf((android.net.ConnectivityManager) current().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(arg.equals("off") ? null
                        : org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
                break;
            case "result":
                result(arg.equals("ok"));
                break;
            default:
                System.out.println("!! unknown step " + words[0]);
        }
    }

    private static Intent notificationIntent(android.app.Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the one the pending intent launches; any earlier ones are the
        // screens placed beneath it.
        return intents[intents.length - 1];
    }

    /** Answers the last system request as its app would; a photo is a PNG of the app's own. */
    private void result(boolean ok) throws Exception {
        Intent data = null;
        // A camera request names its output in EXTRA_OUTPUT; the picture is written there and no
        // data intent is returned, as camera apps do when given that extra.
        if (ok && systemIntent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT) != null) {
            // The app's FileProvider shares files/pictures/ under the root "pictures".
            android.net.Uri output = systemIntent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            java.nio.file.Files.copy(java.nio.file.Paths.get("src/main/res/drawable/ic_profile_default.png"),
                    new java.io.File(systemCaller.getFilesDir(), output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else if (ok && (Intent.ACTION_PICK.equals(systemIntent.getAction()) || Intent.ACTION_GET_CONTENT.equals(systemIntent.getAction()))) {
            // Each picker answer gets a new media document URI built from the current time, backed
            // by a bundled image through the shadow content resolver.
            android.net.Uri picture = android.net.Uri.parse("content://com.android.providers.media.documents/document/image%3A" + System.currentTimeMillis());
            shadowOf(systemCaller.getContentResolver()).registerInputStream(picture, new java.io.FileInputStream("src/main/res/drawable/placeholder_large.png"));
            data = new Intent().setData(picture);
        }
        // systemIntent must have been recorded by an earlier request; a cancelled answer carries
        // no data.
        shadowOf(systemCaller).receiveResult(systemIntent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    private void grant() {
        Activity activity = current();
        String[] all = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_SMS", "android.permission.READ_CONTACTS", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.READ_PHONE_STATE"};
        // Every permission in the list is granted app-wide first, then the activity's last pending
        // request is answered as all granted, so its callback runs as it would after the user
        // accepts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(all);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    private void menu(String title) throws Exception {
        Activity activity = current();
        if (title.equals("home")) {
            shadowOf(activity).clickMenuItem(android.R.id.home);
            return;
        }
        android.support.v7.widget.Toolbar toolbar = find(activity.getWindow().getDecorView(), android.support.v7.widget.Toolbar.class);
        // Only the first Toolbar found is searched; the first visible item whose title matches
        // without regard to case goes straight to onOptionsItemSelected.
        for (int i = 0; toolbar != null && i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            if (item.isVisible() && title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                activity.onOptionsItemSelected(item);
                return;
            }
        }
        System.out.println("!! no menu item " + title);
    }

    private SearchView searchView(View root) {
        return find(root, SearchView.class);
    }

    @SuppressWarnings("unchecked")
    private <T> T find(View root, Class<T> type) {
        // Depth-first, parent before children; returns the first match or null.
        if (type.isInstance(root))
            return (T) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A view by its id name, else the first shown view whose text is, or then holds, the text. */
    private View find(String key) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            roots.add(dialog.getWindow().getDecorView());
        roots.add(current().getWindow().getDecorView());
        // getIdentifier returns 0 for a name that is not an id, which skips the id lookup and
        // leaves only the text search.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(key, "id", "com.calvevik.prilo");
        // A showing dialog is searched before the screen beneath it; within each root the order is
        // id, then exact text, then text that contains the key.
        for (View root : roots) {
            View byId = id == 0 ? null : root.findViewById(id);
            if (byId != null)
                return byId;
            View byText = byText(root, key, true);
            if (byText == null)
                byText = byText(root, key, false);
            if (byText != null)
                return byText;
        }
        throw new IllegalArgumentException("no view " + key);
    }

    private View byText(View view, String text, boolean exact) {
        // Hidden subtrees are skipped, so an invisible view with the same text never matches.
        if (!view.isShown())
            return null;
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equalsIgnoreCase(text) : shown.toLowerCase().contains(text.toLowerCase()))
                return view;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Clicks the view or its nearest clickable parent; list rows without one get a touch. */
    private void tap(View view) {
        // Text that holds clickable spans is tapped by calling the first span's onClick, as a tap
        // on a link would.
        if (view instanceof TextView && ((TextView) view).getText() instanceof android.text.Spanned) {
            android.text.Spanned text = (android.text.Spanned) ((TextView) view).getText();
            android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
            if (links.length > 0) {
                links[0].onClick(view);
                return;
            }
        }
        // Walks up from the view to the first ancestor that takes clicks.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            // A RecyclerView row without its own click handler gets a synthetic down and up at its
            // centre, in the list's coordinates, so item touch listeners such as
            // RecyclerItemClickListener see a tap. A row at window point (0, 300), 1080 by 200, in
            // a list at (0, 100) is touched at x 540 and y 300.
            if (v.getParent() instanceof android.support.v7.widget.RecyclerView) {
                int[] at = new int[2];
                v.getLocationInWindow(at);
                View list = (View) v.getParent();
                int[] listAt = new int[2];
                list.getLocationInWindow(listAt);
                float x = at[0] - listAt[0] + v.getWidth() / 2f, y = at[1] - listAt[1] + v.getHeight() / 2f;
                long now = android.os.SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up event comes 50 ms after the down, well short of a long press.
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        // Reached only when no ancestor takes clicks and no RecyclerView holds the view.
        view.performClick();
    }

    /** Runs the main looper until the app is quiet: network answers and timers of up to 1 s. */
    private void settle() throws Exception {
        // Each round advances 250 ms of looper time and sleeps 100 ms of real time. Eight quiet
        // rounds in a row end the wait, and at most 200 rounds run. A round counts as quiet when
        // the looper is idle and TestSupport reports no request in flight.
        for (int quiet = 0, round = 0; quiet < 8 && round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() && !TestSupport.requestInFlight() ? quiet + 1 : 0;
            // follow runs every round, so a screen started during the wait is settled too.
            follow();
        }
    }

    /** Opens what the current activity started, and closes finished ones, handing results back. */
    private void follow() {
        Activity activity = current();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only activities of the app's own package are built; any other start is treated as a
        // request to the system.
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals("com.calvevik.prilo")) {
            int requestCode = -1;
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
            // Identity comparison ties the started intent to its for-result record; without a
            // match requestCode stays -1.
            if (forResult != null && forResult.intent == next) {
                requestCode = forResult.requestCode;
                shadowOf(activity).getNextStartedActivityForResult();
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.peek().pause();
                // The system hands a started activity a parcelled copy of the intent, not the caller's objects.
                android.os.Parcel parcel = android.os.Parcel.obtain();
                next.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                next = Intent.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                // The app's class loader lets the new activity read parcelled extras of the app's
                // own classes.
                next.setExtrasClassLoader(type.getClassLoader());
                push(Robolectric.buildActivity(type, next).setup(), requestCode);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return;
        } else if (next != null) {
            System.out.println("-- the app asks the system for: " + next);
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent == next) {
                shadowOf(activity).getNextStartedActivityForResult();
                systemIntent = next;
                systemCaller = activity;
            }
        }
        // Finished screens are popped while the bottom one is kept. A result goes back only when a
        // request code was recorded. The screen beneath is resumed unless it is finishing too, in
        // which case the loop pops it as well.
        while (current().isFinishing() && stack.size() > 1) {
            ActivityController<? extends Activity> done = stack.pop();
            int requestCode = requestCodes.pop();
            Activity finished = done.get();
            done.pause().stop().destroy();
            Activity back = current();
            if (requestCode >= 0)
                shadowOf(back).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            if (!back.isFinishing())
                stack.peek().resume();
        }
    }

    /**
     * Kept between show calls, so each toast and dialog is printed once and not on every following
     * step.
     */
    private String lastToast;
    private Dialog lastDialog;

    private void show() {
        Activity activity = current();
        System.out.println("=== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.print(text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != lastDialog && dialog.getWindow() != null) {
            StringBuilder dialogText = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogText);
            System.out.print("  [dialog]\n" + dialogText);
        }
        // Remembers the dialog only while it shows, so a dialog shown again later is printed
        // again.
        lastDialog = dialog != null && dialog.isShowing() ? dialog : null;
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast))
            System.out.println("  [toast] " + toast);
        lastToast = toast;
    }

    private void collect(View view, StringBuilder out) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().replace('\n', ' ').trim();
            // Views without an id, or with an id that has no resource name, get an empty name.
            String name = view.getId() > 0 ? idName(view.getId()) : "";
            // Edit boxes print as [id: text], or the hint in parentheses when empty; buttons and
            // checkables print in angle brackets, checkables with on or off; other text prints as
            // a plain line.
            if (view instanceof EditText)
                out.append("  [").append(name).append(": ").append(text.isEmpty() ? "(" + textView.getHint() + ")" : text).append("]\n");
            else if (view instanceof Button || view instanceof Checkable)
                out.append("  <").append(text).append(view instanceof Checkable ? (((Checkable) view).isChecked() ? " on" : " off") : "").append(">\n");
            else if (!text.isEmpty())
                out.append("  ").append(text).append("\n");
        }
        // A WebView prints the URL it has loaded, since its page text is not in the view tree.
        if (view instanceof android.webkit.WebView)
            out.append("  {page: ").append(((android.webkit.WebView) view).getUrl()).append("}\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    private String idName(int id) {
        try {
            // getResourceEntryName throws for ids that are not resources, such as ids generated at
            // run time, and "" is returned then.
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }
}
