package com.calvevik.prilo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import java.lang.reflect.Method;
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
 * grant, tab POSITION (a tab of the first TabLayout), wait SECONDS, push JSON, notification (opens the
 * latest one shown), offline, online, show. Run it as the README says; it is not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDriver {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private PriloStandInServer server;

    @Test
    public void run() throws Exception {
        if (System.getProperty("log") != null)
            org.robolectric.shadows.ShadowLog.stream = System.out;
        if (System.getProperty("prilo.app.url") == null) {
            server = PriloStandInServer.start(0);
            String url = "http://127.0.0.1:" + server.getPort();
            System.setProperty("prilo.app.url", url);
            System.setProperty("prilo.places.url", url);
        }
        try {
            push(Robolectric.buildActivity(SplashActivity.class).setup(), -1);
            show();
            settle();
            show();
            for (String step : steps()) {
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
        String[] words = step.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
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
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
                else
                    current().onBackPressed();
                break;
            case "ok":
            case "cancel": {
                int which = words[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
                (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.support.v7.app.AlertDialog) dialog).getButton(which)).performClick();
                break;
            }
            case "select": {
                String[] p = arg.split(" ");
                ((AdapterView<?>) find(p[0])).setSelection(Integer.parseInt(p[1]));
                break;
            }
            case "search":
                searchView(current().getWindow().getDecorView()).setQuery(arg, true);
                break;
            case "grant":
                grant();
                break;
            case "tab":
                find(current().getWindow().getDecorView(), android.support.design.widget.TabLayout.class).getTabAt(Integer.parseInt(arg)).select();
                break;
            case "wait":
                long millis = (long) (Double.parseDouble(arg) * 1000);
                Thread.sleep(millis);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
                break;
            case "push": {
                Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
                intent.putExtra("message", arg);
                Robolectric.buildService(com.calvevik.prilo.services.GcmListenerService.class, intent).create().startCommand(0, 1);
                break;
            }
            case "notification": {
                android.app.NotificationManager manager = (android.app.NotificationManager) current().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                List<android.app.Notification> all = shadowOf(manager).getAllNotifications();
                current().startActivity(shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent());
                break;
            }
            case "offline":
            case "online": {
                android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                if (network == null)
                    network = manager.getActiveNetworkInfo();
                shadowOf(manager).setActiveNetworkInfo(words[0].equals("online") ? network : null);
                break;
            }
            case "show":
                break;
            default:
                System.out.println("!! unknown step " + words[0]);
        }
    }

    private void grant() {
        Activity activity = current();
        String[] all = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_SMS", "android.permission.READ_CONTACTS", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.READ_PHONE_STATE"};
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
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(key, "id", "com.calvevik.prilo");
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
        if (view instanceof TextView && ((TextView) view).getText() instanceof android.text.Spanned) {
            android.text.Spanned text = (android.text.Spanned) ((TextView) view).getText();
            android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
            if (links.length > 0) {
                links[0].onClick(view);
                return;
            }
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof android.support.v7.widget.RecyclerView) {
                int[] at = new int[2];
                v.getLocationInWindow(at);
                View list = (View) v.getParent();
                int[] listAt = new int[2];
                list.getLocationInWindow(listAt);
                float x = at[0] - listAt[0] + v.getWidth() / 2f, y = at[1] - listAt[1] + v.getHeight() / 2f;
                long now = android.os.SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        view.performClick();
    }

    /** Runs the main looper until the app is quiet: network answers and timers of up to 1 s. */
    private void settle() throws Exception {
        for (int quiet = 0, round = 0; quiet < 8 && round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(100);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            follow();
        }
    }

    /** Opens what the current activity started, and closes finished ones, handing results back. */
    private void follow() {
        Activity activity = current();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals("com.calvevik.prilo")) {
            int requestCode = -1;
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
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
                next.setExtrasClassLoader(type.getClassLoader());
                push(Robolectric.buildActivity(type, next).setup(), requestCode);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return;
        } else if (next != null) {
            System.out.println("-- the app asks the system for: " + next);
        }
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

    private android.net.NetworkInfo network;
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
            String name = view.getId() > 0 ? idName(view.getId()) : "";
            if (view instanceof EditText)
                out.append("  [").append(name).append(": ").append(text.isEmpty() ? "(" + textView.getHint() + ")" : text).append("]\n");
            else if (view instanceof Button || view instanceof Checkable)
                out.append("  <").append(text).append(view instanceof Checkable ? (((Checkable) view).isChecked() ? " on" : " off") : "").append(">\n");
            else if (!text.isEmpty())
                out.append("  ").append(text).append("\n");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    private String idName(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }
}
