/*
 * One Robolectric test opens the profile screen from the More tab, edits the first name and title,
 * and takes a photo through the camera flow. The test plays the camera app's part: it writes a
 * file to the requested output uri and delivers RESULT_OK. After Save, it waits for the screen to
 * finish, checks the stored title and image path, and checks that the main screen shows the new
 * name after a pause and resume.
 */
package com.calvevik.prilo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvevik.prilo.LoggedInTest;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The profile screen opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends LoggedInTest {
    @Test
    public void editedProfileAndCameraPhotoAreSavedAndShownOnTheMoreTab() throws Exception {
        // The "tabvalue" extra "3" opens the main screen on the More tab; the controller is kept
        // so the screen can be paused and resumed at the end.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tabvalue", "3")).setup();
        MainActivity main = mainController.get();
        TestSupport.settle();
        main.findViewById(R.id.btnProfile).performClick();
        // The started intent goes straight to buildActivity, without the parcel round trip that
        // next() makes.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText firstName = profile.findViewById(R.id.activity_profile_edt_first_name);
        assertEquals("Ravi", firstName.getText().toString());
        assertEquals("Mar", ((Spinner) profile.findViewById(R.id.activity_profile_spinner_birth_month)).getSelectedItem());

        firstName.setText("Ravi Teja");
        ((Spinner) profile.findViewById(R.id.activity_profile_spinner_title)).setSelection(3);
        profile.findViewById(R.id.activity_profile_img_profile_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog button posted, so the permission request
        // is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        // The grant result is delivered by hand; 0 equals PackageManager.PERMISSION_GRANTED.
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});

        // The camera app writes its photo where EXTRA_OUTPUT points (the app's FileProvider root
        // "pictures" is files/pictures/) and answers RESULT_OK.
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The source path is resolved from the working directory, so the test must run from the
        // module directory; the target is the output uri's path resolved under getFilesDir, and
        // Files.copy throws if that file already exists.
        Files.copy(Paths.get("src/main/res/drawable/ic_profile_default.png"), new File(profile.getFilesDir(), output.getPath()).toPath());
        // The result carries no data intent, so the screen has to read the photo from the output
        // location it asked for.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // Polls for up to 10 seconds for Save to finish the screen; if it never does, the assert
        // below fails.
        for (long end = System.currentTimeMillis() + 10_000; !profile.isFinishing() && System.currentTimeMillis() < end; )
            TestSupport.settle();
        assertTrue(profile.isFinishing());
        SharedPreferences user = profile.getSharedPreferences("user_pref", 0);
        assertEquals("Dr", user.getString("user_title", ""));
        // Only the end of the stored image path is checked.
        assertTrue(user.getString("user_profile_image", "").endsWith("/images/consumer_1_1.jpg"));

        // The name is read only after the pause and resume; the test expects the edited first name
        // followed by the last name.
        mainController.pause().resume();
        assertEquals("Ravi Teja Kumar", ((TextView) main.findViewById(R.id.txtConsumerName)).getText().toString());
    }
}
