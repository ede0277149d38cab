/*
 * Drives AppActivity's static bridge methods, the ones the game calls, and checks their Android
 * side effects under Robolectric: dialogs, toasts, the text field layer, key tracking, started
 * activities, analytics log lines and image saving. Results sent back to the game are read from
 * nativeCalls, one line per callback, and dialog work posted to the main looper is checked only
 * after idle.
 */
package jp.co.dalrenex.bigshot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class BridgeTest extends GameTestBase {

    @Test
    public void testAndShareAppAnswerTheGame() {
        // onTest answers with a fixed string, and onShareApp reports 0 to the game without waiting
        // for the looper.
        assertEquals("接続中...", AppActivity.onTest());
        AppActivity.onShareApp();
        assertEquals("[native] cbShare(0)", nativeCalls().trim());
    }

    @Test
    public void indicatorShowsUncancelableAndIsHiddenOrRemoved() {
        AppActivity.onShowIndicator("読み込み中");
        idle();
        // The indicator is a ProgressDialog that is not cancelable, so the back key cannot dismiss
        // it.
        ProgressDialog indicator = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(indicator.isShowing());
        assertEquals("読み込み中", shadowOf(indicator).getMessage());
        assertFalse(shadowOf(indicator).isCancelable());
        AppActivity.onHideIndicator();
        idle();
        assertFalse(indicator.isShowing());

        AppActivity.onShowIndicator("読み込み中");
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        // Unlike onHideIndicator, onRemoveIndicator takes effect without idle, so the dialog is
        // gone straight after the call.
        AppActivity.onRemoveIndicator();
        assertFalse(second.isShowing());
    }

    @Test
    public void messageBoxOkReachesTheGame() {
        AppActivity.showMsg("ようこそ");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ようこそ", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[native] cbShowMsgBox()", nativeCalls().trim());
    }

    /**
     * Shows a review dialog, which must not be cancelable, presses one button after idle and
     * returns the dialog.
     */
    private AlertDialog review(String btnN, int button) {
        AppActivity.showMsgReview("評価", "レビューをお願いします", "評価する", "あとで", btnN);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void reviewReportsEachButtonAndTwoButtonsWithoutBtnN() {
        // With three buttons, positive, neutral and negative report 0, 1 and 2; with btnN empty
        // the neutral button is GONE and negative reports 1, as the fourth expected line shows.
        review("しない", DialogInterface.BUTTON_POSITIVE);
        review("しない", DialogInterface.BUTTON_NEUTRAL);
        review("しない", DialogInterface.BUTTON_NEGATIVE);
        AlertDialog two = review("", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, two.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertArrayEquals(new String[] {"[native] cbReview(0)", "[native] cbReview(1)", "[native] cbReview(2)",
                "[native] cbReview(1)"}, nativeCalls().trim().split("\n"));
    }

    @Test
    public void toastShowsItsText() {
        AppActivity.showToast("こんにちは");
        idle();
        assertEquals("こんにちは", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textFieldOverTheGame() {
        // Arguments are left, top, width and height in pixels, then the hint; the field sits in a
        // RelativeLayout placed as the content's second child, above the game view at index 0, and
        // the layer starts hidden.
        AppActivity.initTextField(10, 20, 300, 40, "コメント");
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        RelativeLayout layer = (RelativeLayout) content.getChildAt(1);
        EditText field = (EditText) layer.getChildAt(0);
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) field.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 40), Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height));
        assertEquals("コメント", field.getHint().toString());
        assertEquals(View.INVISIBLE, layer.getVisibility());

        AppActivity.setTextFieldVisible(true);
        AppActivity.setTextFieldString("いい写真");
        idle();
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals("いい写真", AppActivity.getTextFieldString());
        // Both the DONE and NEXT editor actions hide the layer at once, without idle; it is shown
        // again between the two checks.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.INVISIBLE, layer.getVisibility());
        AppActivity.setTextFieldVisible(true);
        idle();
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(View.INVISIBLE, layer.getVisibility());

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
        // deleteKeyboard hides the soft keyboard directly, and a touch down on the layer at (1, 1)
        // does the same.
        AppActivity.deleteKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        imm.showSoftInput(field, 0);
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void backKeyIsTrackedAndItsReleaseShowsTheInterstitial() {
        // A back key down sets the flag and another key's down (A here) clears it; the
        // interstitial logs one entry only on the back key's release, which also leaves the flag
        // set.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppActivity.isBackKeySelected());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertFalse(AppActivity.isBackKeySelected());
        assertTrue(ShadowLog.getLogsForTag("NendInterstitialModule").isEmpty());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(AppActivity.isBackKeySelected());
        assertEquals(1, ShadowLog.getLogsForTag("NendInterstitialModule").size());
    }

    @Test
    public void browserAndOfferWallAreStarted() {
        // Robolectric's getNextStartedActivity hands back the newest start first, so the offer
        // wall is read before the two browser intents, which come out in reverse order of the
        // calls.
        AppActivity.openURL("https://example.com/a");
        AppActivity.onLaunchBrowser("https://example.com/b");
        AppActivity.onStartApppPlay();
        Intent wall = shadowOf(activity).getNextStartedActivity();
        assertEquals(AMoAdSdkWallActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals("YOUR_AMOAD_APP_KEY", wall.getStringExtra("appKey"));
        for (String url : new String[] {"https://example.com/b", "https://example.com/a"}) {
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(url), view.getData());
        }
    }

    @Test
    public void restartFinishesAndStartsTheSameIntentWithoutAnimation() {
        // restartApp alone starts nothing and does not finish; the restart happens when
        // onActivityResult arrives with request code 1, which finishes this activity and starts
        // its own intent again with animation turned off.
        AppActivity.restartApp();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.onActivityResult(1, 0, null);
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getIntent(), again);
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
    }

    @Test
    public void installedAppIsFound() {
        // The app's own package counts as installed; an unknown package name does not.
        assertTrue(AppActivity.isInstalledApp(activity.getPackageName()));
        assertFalse(AppActivity.isInstalledApp("com.example.absent"));
    }

    @Test
    public void screenAndEventHitsGoThroughTheAppTracker() {
        // Each hit is logged under the Tracker tag, screen first, and matched by its parameters:
        // cd carries the screen name, ec, ea and el the category, action and label, and ev is 1.
        AppActivity.sendScreen("タイトル");
        AppActivity.sendEvent("share", "tweet", "stage1");
        String screen = ShadowLog.getLogsForTag("Tracker").get(0).msg;
        String event = ShadowLog.getLogsForTag("Tracker").get(1).msg;
        assertTrue(screen, screen.contains("&cd=タイトル") && screen.contains("&t=screenview"));
        assertTrue(event, event.contains("&ec=share, &el=stage1, &ev=1") && event.contains("&ea=tweet") && event.contains("&t=event"));
    }

    @Test
    public void saveImageCopiesIntoEduputoAndAddsItToMediaStore() throws Exception {
        File image = image();
        byte[] bytes = Files.readAllBytes(image.toPath());
        // Robolectric's fake MediaStore refuses _data as for target 29+; this app targets 22,
        // where MediaStore takes it, so inserts are only recorded.
        ShadowContentResolver.registerProviderInternal("media", null);
        AppActivity.onSaveImageToPhotos(image.getPath());
        idle();
        // The copy lands in an eduputo folder on external storage, named eight digits, an
        // underscore and six digits, with a .png suffix.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "eduputo").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{8}_\\d{6}\\.png"));
        // Only the first five bytes are compared, so the saved file must start with the source
        // bytes but may be longer.
        assertArrayEquals(bytes, Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), bytes.length));
        ShadowContentResolver.InsertStatement row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        ContentValues values = row.getContentValues();
        // The MediaStore row points DATA at the saved copy's absolute path, and the indicator is
        // dismissed after the success toast.
        assertEquals(saved[0].getAbsolutePath(), values.getAsString(MediaStore.Images.Media.DATA));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveImageOfAMissingFileFails() {
        // A path that does not exist ends in the failure toast, with the indicator hidden as on
        // success.
        AppActivity.onSaveImageToPhotos("/no/such/shot.png");
        idle();
        assertEquals("保存失敗", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
