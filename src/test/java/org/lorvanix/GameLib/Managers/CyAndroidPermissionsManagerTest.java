package org.lorvanix.GameLib.Managers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.List;

import nativelayer.NativeLayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CyAndroidPermissionsManagerTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private Activity game;
    private final CyAndroidPermissionsManager manager = new CyAndroidPermissionsManager();

    @Before
    public void startGame() {
        NativeLayer.Clear();
        game = Robolectric.buildActivity(CyUnityActivity.class).setup().get();
        manager.Initialise();
    }

    @After
    public void stop() {
        CyUnityActivity.UnregisterEventsListener(manager);
    }

    // requests the permission and answers the system popup as the user would, the way Android hands the answer back
    private void requestAndAnswer(int grant, boolean rationale) {
        manager.RequestPermission(CAMERA);
        assertArrayEquals(new String[]{CAMERA}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, rationale);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant});
        ReflectionHelpers.callInstanceMethod(Activity.class, game, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 8192), ClassParameter.from(Intent.class, answer));
    }

    @Test
    public void requestAnswersGrantedDeniedAndDeniedForGood() {
        assertFalse(manager.IsPermissionGranted(CAMERA));
        requestAndAnswer(PackageManager.PERMISSION_GRANTED, false);
        requestAndAnswer(PackageManager.PERMISSION_DENIED, true);
        assertTrue(manager.HasBeenRefusedPreviously(CAMERA));
        requestAndAnswer(PackageManager.PERMISSION_DENIED, false);
        assertEquals(List.of("CyAndroidPermissionsManager.SendAndroidPermissionPopupAnswer(0)",
                "CyAndroidPermissionsManager.SendAndroidPermissionPopupAnswer(1)",
                "CyAndroidPermissionsManager.SendAndroidPermissionPopupAnswer(2)"), NativeLayer.Calls());

        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        assertTrue(manager.IsPermissionGranted(CAMERA));
    }

    @Test
    public void settingsOpenTheApplicationDetailsOfThisPackage() {
        manager.OpenPermissionsSettings();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:org.lorvanix.LorvanixLib", intent.getDataString());
    }
}
