/*
 * Runs the OAuth sign-in that a tweet needs when no token is stored. onCreate builds a Twitter
 * client, and startAuthorize fetches a request token in the background and opens its authorize URL
 * in the browser. The browser's return to CALLBACK_URL reaches onNewIntent, which trades the
 * request token and the verifier for an access token. setShareData must be called before the
 * sign-in ends, because the stored text and image path are what is shared once the token is saved.
 */
package jp.co.Share.Twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import jp.co.dalrenex.bigshot.AppActivity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs in with OAuth: the authorize page opens in the browser, which comes back to
 * CALLBACK_URL (the manifest's intent filter). The token is kept, then the share that was
 * waiting goes out through AppActivity.onShareTwitter.
 */
public class TwitterOAuthActivity extends Activity {

    /**
     * Passed as the OAuth callback; onNewIntent also matches incoming data against it as a prefix.
     */
    private static final String CALLBACK_URL = "bigshot://twitter";

    /**
     * Static so the pending share lasts from setShareData, which is called without an instance,
     * until onNewIntent uses it.
     */
    private static String mShareText;
    private static String mShareImagePath;

    private Twitter mTwitter;
    /**
     * Set by the first background task and read by the second; the verifier is exchanged together
     * with the request token it was issued for.
     */
    private RequestToken mRequestToken;

    public static void setShareData(String shareText, String shareImagePath) {
        mShareText = shareText;
        mShareImagePath = shareImagePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTwitter = TwitterUtils.getTwitterInstance(this);
        startAuthorize();
    }

    // リクエストトークンを取得して認証ページをブラウザで開く
    private void startAuthorize() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
                    return mRequestToken.getAuthorizationURL();
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String url) {
                if (url == null) {
                    AppActivity.showToast("認証失敗");
                    finish();
                    return;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }.execute();
    }

    // ブラウザからのコールバック
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent == null || intent.getData() == null || !intent.getData().toString().startsWith(CALLBACK_URL)) {
            return;
        }
        final String verifier = intent.getData().getQueryParameter("oauth_verifier");
        new AsyncTask<Void, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(Void... params) {
                try {
                    return mTwitter.getOAuthAccessToken(mRequestToken, verifier);
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(AccessToken accessToken) {
                if (accessToken == null) {
                    AppActivity.showToast("認証失敗");
                } else {
                    TwitterUtils.storeAccessToken(TwitterOAuthActivity.this, accessToken);
                    // The waiting share goes to the game's entry point again, now that a token is
                    // stored.
                    AppActivity.onShareTwitter(mShareText, mShareImagePath);
                }
                // Finishing on success and on failure alike returns the player to the game.
                finish();
            }
        }.execute();
    }
}
