package org.lorvanix.CoreLib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import nativelayer.NativeLayer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvanix.CoreLib.Common.CyUnityActivity;
import org.lorvanix.CoreLib.Utils.CyAlertDialog;
import org.lorvanix.GameLib.Utils.CyGameCenter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CoreLibTest {
    private ActivityController<CyUnityActivity> game;

    @Before
    public void startGame() {
        NativeLayer.Clear();
        game = Robolectric.buildActivity(CyUnityActivity.class).setup();
        CyAlertDialog.Initialise();
    }

    // shows a dialog as the native layer does and runs the CyAlertDialog activity that Show starts
    private AlertDialog show(int type, String text) {
        CyAlertDialog.Show(7, type, "Title", "Message", "OK", "Cancel", "Later", text, false, false, false, true);
        Intent started = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(CyAlertDialog.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(CyAlertDialog.class, started).create();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private EditText entry(AlertDialog dialog) {
        return (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activityDispatchesEventsToRegisteredListenersUntilUnregistered() {
        List<String> events = new ArrayList<>();
        CyUnityActivity.ActivityEventsListener listener = (id, activity, extra, p1, p2) ->
                events.add(id + ":" + (extra instanceof int[] ? ((int[]) extra)[0] : extra) + ":" + p1 + ":" + p2);
        CyUnityActivity.RegisterEventsListener(listener, 8 | 16 | 512);
        Activity activity = game.get();

        game.pause();
        assertTrue(CyUnityActivity.s_bGamePaused);
        game.resume();
        assertFalse(CyUnityActivity.s_bGamePaused);
        Intent request = new Intent("request");
        activity.startActivityForResult(request, 5);
        Intent data = new Intent("data");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        activity.onRequestPermissionsResult(8192, new String[]{"p"}, new int[]{-1});
        CyUnityActivity.UnregisterEventsListener(listener);
        game.pause().resume();

        assertSame(activity, CyUnityActivity.s_pGameActivity);
        assertEquals(List.of("8:null:0:0", "16:" + data + ":5:-1", "512:-1:8192:0"), events);
    }

    @Test
    public void textEntryAnswersEachButtonWithTheTypedText() {
        AlertDialog dialog = show(1, "");
        assertTrue(dialog.isShowing());
        entry(dialog).setText("Lorvan");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("CyAlertDialog.onPressedButton(7, 1, Lorvan, false)"), NativeLayer.Calls());

        NativeLayer.Clear();
        press(show(0, ""), DialogInterface.BUTTON_NEGATIVE);
        press(show(0, ""), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(NativeLayer.Calls().contains("CyAlertDialog.onPressedButton(7, 2, , false)"));
        assertTrue(NativeLayer.Calls().contains("CyAlertDialog.onPressedButton(7, 3, , false)"));

        // the native layer closes it: dismissed, with no press reported
        NativeLayer.Clear();
        AlertDialog hidden = show(0, "");
        CyAlertDialog.Hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(hidden).hasBeenDismissed());
        assertEquals(List.of(), NativeLayer.Calls());
    }

    @Test
    public void emptyTextEntryAnswersAnEmptyText() {
        press(show(1, ""), DialogInterface.BUTTON_POSITIVE);
        assertEquals("CyAlertDialog.onPressedButton(7, 1, , false)", NativeLayer.Calls().get(0));
    }

    @Test
    public void numberEntryKeepsTheMaximumOfCharacters() {
        AlertDialog dialog = show(2, "");
        CyAlertDialog.SetMaxCharacters(3);
        entry(dialog).setText("12345");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("CyAlertDialog.onPressedButton(7, 1, 123, false)", NativeLayer.Calls().get(0));
    }

    @Test
    public void spinnerShowsUntilHiddenWithoutHoldingUpTheOtherTasks() {
        CyAlertDialog.Show(8, 3, "", "", "", "", "", "", false, false, false, true);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // the game centre's marketing id (an AsyncTask of its own) still reaches the native layer with the spinner up
        CyGameCenter gameCenter = new CyGameCenter();
        gameCenter.Initialize();
        long end = System.currentTimeMillis() + 10000;
        while (NativeLayer.Calls().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(NativeLayer.Calls().toString(),
                NativeLayer.Calls().stream().anyMatch(call -> call.startsWith("CyGameCenter.onDeviceMarketingIDReceived(")));
        gameCenter.Deinitialize();
        CyAlertDialog.Hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinner.isShowing());
    }
}
