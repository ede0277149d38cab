/*
 * Checks AppActivity.onShareTwitter against a SocialServer that records each tweet as text:
 * tweeting with a stored token, with or without an image, signing in through TwitterOAuthActivity
 * when no token is stored, and failing when the server refuses the token.
 */
package jp.co.dalrenex.bigshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import jp.co.Share.Twitter.TwitterOAuthActivity;
import jp.co.Share.Twitter.TwitterUtils;
import socialserver.SocialServer;
import twitter4j.auth.AccessToken;

public class TwitterShareTest extends GameTestBase {

    private SocialServer server;
    private File image;

    @Before
    public void startStandIn() throws Exception {
        server = SocialServer.start();
        server.received.clear();
        image = image();
    }

    /**
     * The indicator must be showing as soon as the call returns and hidden again once the result
     * toast appears.
     */
    private void share(String imagePath, String toast) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        AppActivity.onShareTwitter("ハイスコア!", imagePath);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tweetGoesOutWithTheImageOrAsTextAlone() throws Exception {
        TwitterUtils.storeAccessToken(activity, new AccessToken(server.issueToken(), "secret"));
        share(image.getPath(), "ツイート完了");
        // A missing image does not stop the tweet; the text goes out alone.
        share("/no/such/shot.png", "ツイート完了");
        assertEquals(Arrays.asList("tweet ハイスコア! +5 bytes", "tweet ハイスコア!"), server.received);
        assertEquals("[native] cbShare(0)\n[native] cbShare(0)", nativeCalls().trim());
    }

    @Test
    public void withoutATokenThePlayerSignsInFirst() throws Exception {
        AppActivity.onShareTwitter("ハイスコア!", image.getPath());
        // With no stored token the share starts the sign-in screen instead of tweeting.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        ActivityController<TwitterOAuthActivity> oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, signIn).setup();
        // The request token is fetched in the background, so the browser intent only appears after
        // the wait.
        waitUntil(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);
        Intent browser = shadowOf(oauth.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // The run does the browser's part: the authorize page sends it back to the app's callback.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        // newIntent delivers the callback to onNewIntent of the running sign-in activity, which
        // still holds its request token.
        oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        waitUntil(() -> ShadowToast.shownToastCount() > 0);

        assertTrue(TwitterUtils.hasAccessToken(activity));
        assertEquals("ツイート完了", ShadowToast.getTextOfLatestToast());
        // After sign-in the waiting share goes out with its image, and the sign-in screen
        // finishes.
        assertEquals(Collections.singletonList("tweet ハイスコア! +5 bytes"), server.received);
        assertTrue(oauth.get().isFinishing());
    }

    @Test
    public void aRefusedTweetFails() throws Exception {
        TwitterUtils.storeAccessToken(activity, new AccessToken("notissued", "secret"));
        share(image.getPath(), "ツイート失敗");
        assertTrue(server.received.isEmpty());
        // A refused tweet records nothing on the server and sends no callback to the game.
        assertEquals("", nativeCalls());
    }
}
