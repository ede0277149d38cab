/*
 * Checks AppActivity.onShareFacebook against a SocialServer that records each photo post as text:
 * posting with a publish-permitted session, getting a login or the publish permission first, and
 * failing on a refused token or a missing image. Each test starts from no active session and no
 * cached token, because the Facebook SDK keeps both across tests, and waits on the toast count
 * because posting goes on in the background.
 */
package jp.co.dalrenex.bigshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import socialserver.SocialServer;

public class FacebookShareTest extends GameTestBase {

    private SocialServer server;
    private File image;

    @Before
    public void startStandIn() throws Exception {
        server = SocialServer.start();
        server.received.clear();
        // Makes the SDK build its request URLs on facebook.com with the port from the standin.port
        // system property, where the server listens.
        Settings.setFacebookDomain("facebook.com:" + Integer.getInteger("standin.port"));
        // The SDK keeps its first context and token cache across tests: clear what an earlier one left.
        new Session(activity).closeAndClearTokenInformation();
        Session.setActiveSession(null);
        // Installed, the app holds its manifest's INTERNET permission; Robolectric grants none.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        image = image();
    }

    /** A session opened from a token, as the SDK keeps one after a login. */
    private Session signedIn(String token, String... permissions) {
        Session session = new Session(activity);
        // The token carries exactly the listed permissions; with none given, the session lacks
        // publish_actions.
        session.open(AccessToken.createFromExistingAccessToken(token, null, null, null, Arrays.asList(permissions)), null);
        Session.setActiveSession(session);
        idle();
        return session;
    }

    private void shareAndWait() throws InterruptedException {
        // The count is taken before the call so only a toast from this share ends the wait; the
        // indicator must be hidden by then.
        int toasts = ShadowToast.shownToastCount();
        AppActivity.onShareFacebook("ハイスコア!", image.getPath());
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private String nextStarted() {
        idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Depth-first search of the view tree for the first WebView, used to reach the login dialog's
     * page.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void photoIsPostedWithItsCaption() throws Exception {
        signedIn(server.issueToken("publish_actions"), "publish_actions");
        shareAndWait();
        assertEquals("Facebook投稿完了", ShadowToast.getTextOfLatestToast());
        // The server records a post as its caption and the image's byte count; image() writes five
        // bytes.
        assertEquals(Collections.singletonList("photo ハイスコア! +5 bytes"), server.received);
        assertEquals("[native] cbShare(0)", nativeCalls().trim());
    }

    @Test
    public void loginAndPublishPermissionComeFirst() throws Exception {
        AppActivity.onShareFacebook("ハイスコア!", image.getPath());
        // With no session at all, sharing starts the SDK's LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted());

        // Signed in without publish_actions: the SDK's login screen asks for it, and the player
        // grants it there (the run does the web page's part).
        signedIn(server.issueToken());
        AppActivity.onShareFacebook("ハイスコア!", image.getPath());
        idle();
        // The permission request is started for a result, so the login screen is built from that
        // intent and told which activity called it, letting its result go back.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, ask);
        shadowOf(login.get()).setCallingActivity(activity.getComponentName());
        login.setup();
        idle();
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The page's redirect is fed in by hand: the success URL hands the dialog a new token that
        // carries publish_actions, valid for 3600 seconds.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "fbconnect://success?access_token=" + server.issueToken("publish_actions") + "&expires_in=3600");
        waitUntil(() -> login.get().isFinishing());
        int toasts = ShadowToast.shownToastCount();
        // The login result is delivered to the game activity, which then posts; the toast count
        // taken just before marks the end.
        shadowOf(activity).receiveResult(ask, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Facebook投稿完了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received.size());

        // No active session, but a token in the SDK's cache: it is opened for read, then posts.
        signedIn(server.issueToken("publish_actions"), "publish_actions");
        // Clearing only the active session leaves in the SDK cache the token that signedIn's
        // session wrote.
        Session.setActiveSession(null);
        shareAndWait();
        assertEquals("Facebook投稿完了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.received.size());
    }

    @Test
    public void refusedPostAndMissingImageFail() throws Exception {
        // A token the server never issued makes the post fail.
        signedIn("notissued", "publish_actions");
        shareAndWait();
        assertEquals("Facebook投稿失敗", ShadowToast.getTextOfLatestToast());

        signedIn(server.issueToken("publish_actions"), "publish_actions");
        AppActivity.onShareFacebook("ハイスコア!", "/no/such/shot.png");
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.received.isEmpty());
        // A missing image posts nothing and sends no callback to the game, though the indicator is
        // still hidden.
        assertEquals("", nativeCalls());
    }
}
