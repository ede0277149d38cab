/*
 * Builds Twitter clients with the app's consumer credentials and keeps the user's access token and
 * secret in private shared preferences, so a token saved after sign-in is applied to every client
 * built later.
 */
package jp.co.Share.Twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterUtils {

    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    private static final String PREF_NAME = "twitter_access_token";
    private static final String TOKEN = "token";
    private static final String TOKEN_SECRET = "token_secret";

    // 保存済みのアクセストークンがあれば設定したTwitterインスタンスを返す
    public static Twitter getTwitterInstance(Context context) {
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
        // hasAccessToken reads the preferences once and loadAccessToken reads them again; without
        // a stored pair the client carries only consumer credentials.
        if (hasAccessToken(context)) {
            twitter.setOAuthAccessToken(loadAccessToken(context));
        }
        return twitter;
    }

    public static void storeAccessToken(Context context, AccessToken accessToken) {
        // commit writes synchronously, so a client built right after this call sees the token.
        prefs(context).edit()
                .putString(TOKEN, accessToken.getToken())
                .putString(TOKEN_SECRET, accessToken.getTokenSecret())
                .commit();
    }

    public static AccessToken loadAccessToken(Context context) {
        SharedPreferences preferences = prefs(context);
        String token = preferences.getString(TOKEN, null);
        String tokenSecret = preferences.getString(TOKEN_SECRET, null);
        // A half-written pair counts as no token at all, and hasAccessToken then reports false.
        if (token == null || tokenSecret == null) {
            return null;
        }
        return new AccessToken(token, tokenSecret);
    }

    public static boolean hasAccessToken(Context context) {
        return loadAccessToken(context) != null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
