/*
 * Hosts the cocos2d-x game activity and gives the game's native code static entry points for
 * sharing, saving images, local notifications, dialogs, a text field overlay, ad walls and
 * analytics. Every static entry point works through the single static reference me, which initUI
 * sets during onCreate, so none of them can run before the activity is created. A Facebook share
 * runs through onShareFacebook, session login or restore, executePublish, a publish-permission
 * request, onSessionStateChange, postFacebook and showPublishResult. Shared state such as the
 * share text, image path, pending flag and indicator dialog lives in static fields. Results go
 * back to the game through the native cb methods.
 */
package jp.co.dalrenex.bigshot;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;
import com.crittercism.app.Crittercism;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.growthpush.GrowthPush;
import com.growthpush.model.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.cocos2dx.Cocos2dxAdManager;
import jp.co.Share.Twitter.TwitterOAuthActivity;
import jp.co.Share.Twitter.TwitterUtils;
import jp.co.imobile.sdkads.android.ImobileSdkAd;

import net.nend.NendModule.NendInterstitialModule;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * One activity instance is meant to be live at a time, because its static fields hold a single
 * activity, dialog, text field and share request.
 */
public class AppActivity extends Cocos2dxActivity{
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("cocos2d-x debug info", "onRestoreInstanceStateが呼ばれました" );
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Setting canCallInitUI before super.onRestart means onResume, which runs next, sees the flag
	 * already set.
	 */
	public void onRestart() {
		Log.d("cocos2d-x debug info", "onRestartが呼ばれました" );
		
        canCallInitUI = true;
        super.onRestart();
		
		// Keyboard hiding is best effort: if the text field was never created, mShareTextField is
		// null and the thrown exception is absorbed by the empty catch.
		try{
			InputMethodManager imm = (InputMethodManager)me.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(me.mShareTextField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Throwable error){
			;
		}
    }
	
	
	public void onResume() {
		Log.d("cocos2d-x debug info", "onResumeが呼ばれました" );
		
		super.onResume();
        if (canCallInitUI) {
        }
        canCallInitUI = true;
        
        // Facebook
        mUiHelper.onResume();
        
        // adForce SDK start session
		Cocos2dxAdManager.sendConversionWithUrlScheme(this);
		// Conversion and session reporting run on every resume, not just the first launch.
		AnalyticsManager.sendStartSession(this);
        
	}

	/**
	 * Every result, whatever its request code, goes first to the Facebook helper, which finishes
	 * pending login or permission flows, and then restarts the activity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    mUiHelper.onActivityResult(requestCode, resultCode, data);
	    me.executeRestartApp();
	}
	
    public void onPause() {
    	Log.d("cocos2d-x debug info", "onPauseが呼ばれました" );
        super.onPause();
        mUiHelper.onPause();
    }
    
    public void onStop() {
    	Log.d("cocos2d-x debug info", "onStopが呼ばれました" );
        super.onStop();
        mUiHelper.onStop();
    }
    @Override
    public void onDestroy() {
    	Log.d("cocos2d-x debug info", "onDestroyが呼ばれました" );
    	// The ad SDK is torn down before super.onDestroy while the activity is still valid.
    	ImobileSdkAd.activityDestory();

        super.onDestroy();
        mUiHelper.onDestroy();
    }	
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	Log.d("cocos2d-x debug info", "onSaveInstanceStateが呼ばれました --->" );
        super.onSaveInstanceState(outState);
        // Storing the active session in the bundle lets onShareFacebook later rebuild it through
        // Session.restoreSession from mSavedInstanceState.
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
        mUiHelper.onSaveInstanceState(outState);
    	Log.d("cocos2d-x debug info", "onSaveInstanceStateが呼ばれました <---" );
    }
    /**
     * Cancel and authorization failures are only logged. A token update means publish permission
     * was just granted, so the photo is posted. A fresh open is acted on only when mSharePending
     * marks a share that is still waiting.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (exception instanceof FacebookOperationCanceledException ||
            exception instanceof FacebookAuthorizationException) {
            Log.w(me.getClass().getSimpleName(), "error occured:" + exception.getMessage());
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            me.postFacebook();
        } else if (session.isOpened() && mSharePending) {
        	// The flag is cleared before publishing so a later reopen of the session does not
        	// start a second publish for the same share.
        	mSharePending = false;
            me.executePublish();
        }
    }
	/*--------------------------------------------------------------------------------*/
    	
        private UiLifecycleHelper mUiHelper;
        /**
         * Rebuilt by every showMsg or showMsgReview call, so it holds only the most recently
         * prepared dialog.
         */
        private AlertDialog.Builder mAlertDialogBuilder;
   	   	/**
   	   	 * Null until initTextField's UI-thread runnable creates it; the text field accessors and
   	   	 * keyboard helpers dereference it directly.
   	   	 */
   	   	private EditText mShareTextField = null;
   	    private RelativeLayout mLayout = null;

    /**
     * The Cocos2dxActivity onCreate is not called here but inside initUI, and the saved bundle is
     * stored first so the Facebook helper can read it there.
     */
    protected void onCreate(Bundle savedInstanceState) {
    	
    	Log.d("cocos2d-x debug info", "onCreateが呼ばれました" );
    	
    	mSavedInstanceState = savedInstanceState;
    	
    	// UI初期化
        initUI(savedInstanceState);

        // GrowthPush
        GrowthPush.getInstance().initialize(getApplicationContext(), 0, "YOUR_GROWTHPUSH_SECRET", Environment.production, true).register("YOUR_GCM_SENDER_ID");
        
        // Each launch reports a Launch event and refreshes device tags after push registration is
        // set up.
        GrowthPush.getInstance().trackEvent("Launch");
        
        GrowthPush.getInstance().setDeviceTags();
        
        Crittercism.initialize(getApplicationContext(), crittercismAppId);

        // OMG制御
        ImobileSdkAd.registerSpotFullScreen(this, "YOUR_IMOBILE_PUBLISHER_ID", "YOUR_IMOBILE_MEDIA_ID", "YOUR_IMOBILE_SPOT_ID");
		ImobileSdkAd.start("YOUR_IMOBILE_SPOT_ID");
        ImobileSdkAd.showAd(this, "YOUR_IMOBILE_SPOT_ID");
        
		// Cleared last so the first onResume after creation sees false; onRestart and onResume set
		// it back to true.
		canCallInitUI = false;
    }

    /**
     * Sets up the super activity, then publishes this instance as me and sContext, so every static
     * bridge method depends on this having run.
     */
    private void initUI(Bundle savedInstanceState) {
		Log.d("cocos2d-x debug info", "initUIが呼ばれました --->" );
		
		super.onCreate(savedInstanceState);
        me = this;
        // UI Helper
        mUiHelper = new UiLifecycleHelper(this, statusCallback);
        // The helper needs statusCallback, which is an instance field initialised at construction,
        // so it is already set when this line runs.
        mUiHelper.onCreate(mSavedInstanceState);
        sContext = this;
        // Each new activity starts with the back-key flag cleared.
        setBackKeySelected(false);
        
    	Log.d("cocos2d-x debug info", "initUIが呼ばれました <---" );
    }

    public Cocos2dxGLSurfaceView onCreateView() {
    	Log.d("cocos2d-x debug info", "onCreateViewが呼ばれました" );

        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // TestCpp should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    /*-------------------------------------------------------------------------------*/
    // C++から呼ばれる処理群
    /*-------------------------------------------------------------------------------*/

	// - AMoAd Wall
	public static void onStartApppPlay(){
		// The wall activity is launched from me, so it opens on top of the game and needs no
		// context from the caller.
		Intent intent = new Intent(AppActivity.me, AMoAdSdkWallActivity.class);
		intent.putExtra("appKey", "YOUR_AMOAD_APP_KEY");
		AppActivity.me.startActivity(intent);
	}
	
	// 疎通確認
	public static String onTest(){
		// Returns a fixed string that lets native code check that the JNI bridge answers.
		return "接続中...";
	}
    
    /**
     * Only one indicator is referenced at a time; each show replaces the reference, so a hide
     * dismisses only the latest dialog.
     */
    private static ProgressDialog loadingIndicator;
    
    // インジケータ開始
    public static void onShowIndicator(final String message){
        // Both show and hide are posted to the UI thread in call order, so a show followed by a
        // hide runs in that same order.
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                loadingIndicator = new ProgressDialog(me);
                // Not cancelable, so only onHideIndicator or onRemoveIndicator can remove it.
                loadingIndicator.setCancelable(false);
                loadingIndicator.setMessage(message);
                loadingIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loadingIndicator.show();
            }
        });
    }

    // インジケータ終了
    public static void onHideIndicator(){
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
            	loadingIndicator.dismiss();
            }
        });
    }
	
    // FB投稿
    public static void onShareFacebook(String shareText, String shareImagePath) {
    	
		// Text and path are kept in statics because postFacebook reads them later, after login or
		// permission callbacks.
		mSharePending = false;
        mShareText = shareText;
        mShareImagePath = shareImagePath;
        Session session = Session.getActiveSession();
    	// When no session is active, one is first restored from the saved bundle and, failing
    	// that, built new.
    	if (session == null) {
    		if (mSavedInstanceState != null) {
    			session = Session.restoreSession(me, null, me.statusCallback, mSavedInstanceState);
    		}
    		if (session == null) {
    			session = new Session(me);
    		}
    		Session.setActiveSession(session);
    		// A token loaded from cache still has to be opened; the pending flag makes
    		// onSessionStateChange continue into executePublish once it opens, so this call
    		// returns early.
    		if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
    			mSharePending = true;
                session.openForRead(new Session.OpenRequest(me).setCallback(me.statusCallback));
    			return;
    		}
    	}
    	
        // A session that is not yet open goes through login, while an open one goes straight to
        // publishing.
        if (!session.isOpened()) {
            me.doFacebookLogin();
        } else {
            me.executePublish();
        }
    }
    /**
     * A closed session cannot be opened again, so a new one replaces it before opening for read.
     * Setting mSharePending makes the callback continue into executePublish.
     */
    private void doFacebookLogin() {
        Session session = Session.getActiveSession();
        Log.d("cocos2d-x debug info", "doFacebookLogin: session state is " + session.getState() + ", isOpend:" + session.isOpened() + ", isClosed:" + session.isClosed());
        if (!session.isOpened()) {
            if (session.isClosed()) {
                session = new Session(me);
                Session.setActiveSession(session);
            }
            mSharePending = true;
            session.openForRead(new Session.OpenRequest(me).setCallback(statusCallback));
        } else {
        	Session.openActiveSession(me, true, statusCallback);
        }
    }
    /**
     * Reports false when there is no active session as well as when publish_actions has not been
     * granted.
     */
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }
    private void executePublish() {
        Session session = Session.getActiveSession();
        if (session != null) {
            if (me.hasPublishPermission()) {
                me.postFacebook();
            } else {
                // The grant arrives asynchronously as OPENED_TOKEN_UPDATED in
                // onSessionStateChange, which then calls postFacebook.
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(me, PERMISSIONS));    
            }
        }
    }
    private void postFacebook() {
        // Runs on the UI thread, so the indicator and request setup happen there no matter which
        // thread called.
        me.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onShowIndicator(shareIndicator);
                Log.d("cocos2d-x debug info", "postFacebook");
                
                Request request = null;
                File file = new File(mShareImagePath);
                
                try {
                	
                    // Creating the upload request throws FileNotFoundException when the image file
                    // does not exist, which leaves request null.
                    request = Request.newUploadPhotoRequest(Session.getActiveSession(), file, new Request.Callback(){
                        @Override
                        public void onCompleted(Response response) {
                        	AppActivity.this.showPublishResult(response.getError());
                        }
                    });
                } catch (FileNotFoundException e) {
                    Log.e("cocos2d-x debug info", e.getMessage());
                }
                
                // 画像が無い場合はリクエストを作れない
                if (request == null) {
                    // With no image the share ends silently: the indicator is hidden, but there is
                    // no toast and no native callback.
                    onHideIndicator();
                    return;
                }
                
                // The caption is added to the request's parameter bundle before it is sent, so the
                // photo and message post together.
                Bundle params = request.getParameters();
                params.putString("message", mShareText);
                request.executeAsync();
            }
        });
    }
    /**
     * Success reports 0 to native code through cbShare and shows a toast; failure only shows a
     * toast and calls no native method.
     */
    private void showPublishResult(FacebookRequestError error) {
        Log.d("cocos2d-x debug info", "showPublishResult");
        onHideIndicator();
        if (error == null) {
            cbShare(0);
            showToast("Facebook投稿完了");
        } else {
        	showToast("Facebook投稿失敗");
        }
    }
    
    // Twitter投稿
    public static void onShareTwitter(String shareText, String shareImagePath) {
        
		// Without a stored access token the user first goes through the OAuth activity, which is
		// handed the text and path to post afterwards.
		if (!TwitterUtils.hasAccessToken(me)) {
			Intent intent = new Intent(me, TwitterOAuthActivity.class);
			TwitterOAuthActivity.setShareData(shareText, shareImagePath);
			me.startActivity(intent);
		} else {
			onShowIndicator(shareIndicator);
			// The tweet is sent in doInBackground off the UI thread, and onPostExecute then runs
			// on the UI thread to hide the indicator and report.
			AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(String... params) {
					try {
						StatusUpdate status = new StatusUpdate(params[0]);
						File file = new File(shareImagePath);
						// The image is attached only if the file exists; otherwise null is passed
						// as the media.
						if(file.exists()){
							status.media(file);
						}else{
							status.media(null);
						}
						Twitter twitter = TwitterUtils.getTwitterInstance(me);
						twitter.updateStatus(status);
					} catch (TwitterException e) {
						e.printStackTrace();
						// Only TwitterException is caught; it turns into a false result so
						// onPostExecute shows the failure toast.
						return false;
					}
					return true;
				}
	
				@Override
				protected void onPostExecute(Boolean result) {
					onHideIndicator();					
					if(result){
						// Only a successful tweet notifies native code, with the value 0.
						cbShare(0);
						showToast("ツイート完了");
					}else{
						showToast("ツイート失敗");
					}
				}
			};
			task.execute(shareText);
		}
	}
    
    /**
     * Copies the image into a folder on external storage under a timestamped name, then adds it to
     * the media database so galleries can list it.
     */
    public static void onSaveImageToPhotos(String shareImagePath) {
        
        // 画像を外部ストレージに保存する
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            // The indicator is posted to the UI thread, so the copy below runs while it is being
            // shown.
            onShowIndicator(saveImage);
        	
            in = new FileInputStream(shareImagePath);
            FileChannel srcChannel = in.getChannel();
            
            File file = new File(android.os.Environment.getExternalStorageDirectory().getPath()+"/eduputo/");
            // mkdir creates only the last folder level and its result is not checked; a failure
            // shows up when the output stream is opened.
            if (!file.exists()) {
            	file.mkdir();
            }
            Date mDate = new Date();
            // The name comes from the current time down to the second, so two saves in the same
            // second use the same path and the second overwrites the first.
            SimpleDateFormat fileName = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String AttachName = file.getAbsolutePath() + "/" + fileName.format(mDate)+ ".png";
            
            out = new FileOutputStream(AttachName);
            FileChannel destChannel = out.getChannel();
            try {
            	// transferTo copies the whole source, from offset 0 for srcChannel.size() bytes,
            	// into the new file.
            	srcChannel.transferTo(0, srcChannel.size(), destChannel);
            } finally {
            	srcChannel.close();
            }
            
            Bitmap bitmap = BitmapFactory.decodeFile(AttachName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            
            destChannel.close();
            out.close();
            in.close();
            
            // Registering the path with MediaStore lets the gallery see the file without a media
            // scan.
            registAndroidDB(AttachName);
            
            onHideIndicator();
            showToast("保存成功");
        }catch (Exception e) {
            // Any exception along the way, including a missing source file, ends with the
            // indicator hidden and a failure toast.
            onHideIndicator();
            showToast("保存失敗");
        } finally {
            // Closing again here covers early failures; closing an already closed file stream has
            // no effect.
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
        
    }

	/*-------------------------------------------------------------------------------*/
	
	public static void onInitNotification(){
	}

	/**
	 * Schedules one alarm intervalTillNext seconds from now that broadcasts to
	 * LocalNotificationReceiver with the text and tag.
	 */
	public static void onRegisterNotificationOnce(float intervalTillNext, String notiText, int tag){
		
		// 発火時PendingIntent取得
		PendingIntent sender = getPendingIntent(notiText, tag);
		// カレンダーの作成
		Calendar calendar = Calendar.getInstance();
		// The float interval is cast to int, so the fraction is dropped; for example 90.7 gives an
		// alarm 90 seconds ahead.
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 一度だけアラーム登録
		calendar.add(Calendar.SECOND, (int)intervalTillNext);
		AlarmManager am = (AlarmManager) me.getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at that time. Because the PendingIntent is keyed by tag, a
		// new registration with the same tag replaces the earlier alarm.
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	/**
	 * Cancels tags 1 through tagMax - 1; for example tagMax 5 cancels tags 1, 2, 3 and 4, and tag
	 * 0 and tagMax itself are left untouched.
	 */
	public static void onCancelAll(int tagMax){
		// シートの総数で総当り
		for (int i = 1; i < tagMax; i++) {
			// 発火時PendingIntent取得
			PendingIntent sender = getPendingIntent(null, i);
			// A null message still matches the registered alarm, because PendingIntent matching
			// ignores extras and compares the request code and intent target.
			AlarmManager am = (AlarmManager) me.getSystemService(ALARM_SERVICE);
			am.cancel(sender);
		}
	}
	
	/**
	 * The tag becomes the request code, so each tag gets its own PendingIntent slot.
	 */
	private static PendingIntent getPendingIntent(String message, int tag) {
        Intent intent = new Intent(me.getApplicationContext(), LocalNotificationReceiver.class);
        intent.putExtra("notification_id", tag);
        intent.putExtra("message", message);
   
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the tag and replaces its extras
        // with the new message.
        return PendingIntent.getBroadcast(me, tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
	
	/**
	 * Unlike onHideIndicator, this dismisses on the calling thread and also clears the reference.
	 */
	public static void onRemoveIndicator(){
    	loadingIndicator.dismiss();
    	loadingIndicator = null;
	}
	
	public static void onLaunchBrowser(String url){
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		me.startActivity(i);
	}
	
	/**
	 * A non-empty btnN gives three buttons: positive btnC reports 0, neutral btnR reports 1 and
	 * negative btnN reports 2. Otherwise btnR becomes the negative button and still reports 1.
	 */
	public static void showMsgReview(String title, String text, String btnC, String btnR, String btnN){
	    me.mAlertDialogBuilder = new AlertDialog.Builder(me);
	    me.mAlertDialogBuilder.setTitle(title);
	    me.mAlertDialogBuilder.setMessage(text);
	    me.mAlertDialogBuilder.setPositiveButton(btnC, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cbReview(0);
		    }
	    });
		if(btnN != null && btnN.length() > 0){
		    me.mAlertDialogBuilder.setNeutralButton(btnR, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cbReview(1);
			    }
		    });
		    me.mAlertDialogBuilder.setNegativeButton(btnN, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cbReview(2);
			    }
		    });
		}else{
		    me.mAlertDialogBuilder.setNegativeButton(btnR, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cbReview(1);
			    }
		    });
		}
	    // Not cancelable, so the dialog can only close through a button, which means native code
	    // always gets a cbReview result.
	    me.mAlertDialogBuilder.setCancelable(false);
	    
	    // The builder is copied to a final local so the posted runnable shows this dialog even if
	    // another call replaces mAlertDialogBuilder first.
	    final AlertDialog.Builder builder = me.mAlertDialogBuilder;
	    me.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	    		AlertDialog alertDialog = builder.create();
	    	    alertDialog.show();
	        }
	    });
	}
	
	/**
	 * A single OK button dismisses the dialog and notifies native code through cbShowMsgBox.
	 */
	public static void showMsg(String text){
	    me.mAlertDialogBuilder = new AlertDialog.Builder(me);
	    me.mAlertDialogBuilder.setMessage(text);
	    me.mAlertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		    	cbShowMsgBox();
		    }
	    });
	    
	    final AlertDialog.Builder builder = me.mAlertDialogBuilder;
	    me.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	    		AlertDialog alertDialog = builder.create();
	    	    alertDialog.show();
	        }
	    });
    }
	
	/**
	 * Needs initTextField to have created the text field; its window token identifies which
	 * keyboard to hide.
	 */
	public static void deleteKeyboard(){
        InputMethodManager imm = (InputMethodManager)me.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(me.mShareTextField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	// アプリ再起動
	public void executeRestartApp(){
		//　アプリ再起動
		final Intent intent = getIntent();
		// Turning off transitions before and after finish, and flagging the relaunch intent, makes
		// the restart happen without visible animation.
		overridePendingTransition(0, 0); // アニメーションなし
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The activity relaunches itself with its own launch intent, so the new instance gets the
		// same extras.
		finish();
		overridePendingTransition(0, 0); // アニメーションなし
		startActivity(intent);
	}
	
	// アプリ再起動
	public static void restartApp(){
		// 5.0未満のみ再起動する
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			// Restarts only on API levels below 21; on newer versions this call does nothing.
			me.executeRestartApp();
		}
	}
	
	// URL起動
    public static void openURL(String url)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        me.startActivity(i);
    }
	
    // トースト表示
	public static void showToast(final String text) {
		// Posted to the UI thread, so native code or background tasks can call it.
		me.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(me, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

    public static void registAndroidDB(String path) {
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = me.getContentResolver();
 
        // File Type
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The absolute file path is stored as the media entry's DATA column.
        values.put(MediaStore.Images.Media.DATA, path);
 
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
	
	/**
	 * Reports a share to native code at once with the value 0, with no external share taking
	 * place.
	 */
	public static void onShareApp(){
		cbShare(0);
	}

	/*-------------------------------------------------------------------------------*/
	// - Game用のTextField
	/*-------------------------------------------------------------------------------*/
	
	public static void initTextField(final float x, final float y, final float w, final float h, final String hint) {
		// Creation happens only while mShareTextField is null; the field itself is assigned later
		// on the UI thread.
		if( me.mShareTextField == null){
		    me.runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	// The overlay layout is added on top of the GL view, which addContentView
		        	// keeps.
		        	me.mLayout = new RelativeLayout(me);

					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
					        RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					me.addContentView(me.mLayout, param);

					me.mShareTextField = new EditText(me);
					me.mShareTextField.setTextSize(14);
					// The layout must already exist here, because setupTxtBox adds the field only
					// when mLayout is not null.
					setupTxtBox(me.mShareTextField, x, y, w, h);
		    		me.mShareTextField.setHint(hint);
		    		
		    		// 通常のレイアウトに対してキーボードを閉じるように
					me.mLayout.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							// A touch-down anywhere on the overlay hides the keyboard; returning
							// false leaves the event unconsumed so other views still get it.
							if (me.mLayout == null) return false;
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
						        InputMethodManager imm = (InputMethodManager)me.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(me.mShareTextField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								break;
							}
							return false;
						}
					});
		    		// The overlay starts hidden until setTextFieldVisible(true) is called.
		    		me.mLayout.setVisibility(View.INVISIBLE);
		        }
		    });
		}
	}
	/*
	 * EditTextを表示/非表示にする
	 */
	public static void setTextFieldVisible(final boolean visible) {
	    me.runOnUiThread(new Runnable() { public void run() {
	    	if (visible) {
	    		me.mLayout.setVisibility(View.VISIBLE);
	    	} else {
	    		me.mLayout.setVisibility(View.INVISIBLE);
	    	}
	    }});
	}
	
	/**
	 * Reads on the calling thread without posting to the UI thread, and needs initTextField to
	 * have run.
	 */
	public static String getTextFieldString() {
		return me.mShareTextField.getText().toString();
	}
	
	public static void setTextFieldString(final String text) {
		me.runOnUiThread(new Runnable() {
		    public void run() {
		        me.mShareTextField.setText(text);
		    }
		});
	}
	
	  /**
	   * Places the field by pixel margins from the layout's top-left, with floats truncated; for
	   * example x = 10.9 gives a left margin of 10.
	   */
	  private static void setupTxtBox(EditText text, float left, float top, float width, float height) {
			if (me.mLayout != null) {
				RelativeLayout.LayoutParams editParam 
						= new RelativeLayout.LayoutParams((int)width, (int)height);
				editParam.setMargins((int)left, (int)top, 0, 0);
				me.mLayout.addView(text, editParam);
				text.setBackgroundColor(Color.TRANSPARENT);
		        text.setGravity(Gravity.LEFT | Gravity.TOP);
		        
		        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		                // Masking keeps only the action bits; Done and Next both hide the overlay,
		                // and returning false lets the editor's default handling continue.
		                int result = actionId & EditorInfo.IME_MASK_ACTION;
		                switch (result) {
		                case EditorInfo.IME_ACTION_DONE:
		                    me.mLayout.setVisibility(View.INVISIBLE);
		                	break;
		                case EditorInfo.IME_ACTION_NEXT:
		                    me.mLayout.setVisibility(View.INVISIBLE);
		                    break;
		                }
		                return false;
		            }
		        });
			}
	  }

    /**
     * Returns an empty string when the package cannot be found.
     */
    private static String getVerString(){
    	String version = "";
    	final PackageManager pm = me.getPackageManager();
    	
		try {
			PackageInfo packageInfo = pm.getPackageInfo(me.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
    }
	
	/**
	 * Positions passed from native code are only stored here.
	 */
	private static float iconAdX = 0;
	private static float iconAdY = 0;
	public static void onSetIconAdstirPos(float _x, float _y){
		iconAdX = _x;
		iconAdY = _y;
	}
	
	/**
	 * Scans every installed application and stops at the first exact package-name match; matching
	 * is case-sensitive.
	 */
	public static boolean isInstalledApp(String packageName) {
	    boolean isInstalled = false;
	    final PackageManager pm = me.getPackageManager();
	    List<ApplicationInfo> list = pm.getInstalledApplications(0);
	    for(ApplicationInfo ai:list) {
	        if (packageName.equals(ai.packageName)){
	            isInstalled = true;
	            break;
	        }
	    }
	    return (isInstalled);
	}
	
	/**
	 * Google Analytics
	 * @param screenName
	 */
	public static void sendScreen(String screenName){
		System.out.println("[bigshot] google analytics: " + screenName);
		// The application object must be an AnalyticsApplication, because the cast would fail
		// otherwise; sContext comes from initUI.
		Tracker t = ((AnalyticsApplication) getContext().getApplicationContext()).getTracker(
		          AnalyticsApplication.TrackerName.APP_TRACKER);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}
		
	public static void sendEvent(String category, String action, String label) {
		System.out.println("[bigshot] google analytics Event invoked");
	      // Get tracker.
	      Tracker t = ((AnalyticsApplication) getContext().getApplicationContext()).getTracker(
	          AnalyticsApplication.TrackerName.APP_TRACKER);
	      
	      // Every event is sent with a fixed value of 1.
	      t.send(new HitBuilders.EventBuilder()
	      		// EventCategory
	      		.setCategory(category)
	      		// EventAction
	      		.setAction(action)
	      		// EventLabel
	      		.setLabel(label)
	      		// イベントの値
	      		.setValue(1)
	      		.build());
	}
	    
	
	private static final String crittercismAppId = "YOUR_CRITTERCISM_APP_ID";

	private static final String adstirMediaId = "YOUR_ADSTIR_MEDIA_ID"; // adstir
	
	/**
	 * True only while a Facebook share is waiting for a session to open, so onSessionStateChange
	 * knows to continue into executePublish.
	 */
	private static boolean mSharePending = false;
	
    private static Context sContext = null;
    /**
     * Set in initUI; every static bridge method dereferences it, so calls made before onCreate
     * would fail.
     */
    private static AppActivity me = null;
    /**
     * The bundle from onCreate, used by onShareFacebook to restore a saved Facebook session.
     */
    private static Bundle mSavedInstanceState = null;
    private static boolean canCallInitUI = true;
    
    /**
     * Indicator messages shown while saving an image and while posting a share.
     */
    public static final String saveImage = "画像保存中...";
    public static final String shareIndicator = "投稿処理中...";
    /**
     * Set by onShareFacebook and read when postFacebook runs, which can be after login and
     * permission round trips.
     */
    private static String mShareImagePath;
    private static String mShareText;
    
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Routes every Facebook session state change into onSessionStateChange on this activity
     * instance.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    }
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    
    // OMG BACK KEY
    private static boolean backKeySelected = false;
    
    public static Context getContext(){
    	return sContext;
    }

	/**
	 * Implemented in native code; these calls carry results back to the game.
	 */
	private static native void cbShowMsgBox();
	private static native void cbReview(int res);
	private static native void cbShare(int isSuccess);
    
    /**
     * Native code can poll this to learn whether the last key event involved the back key.
     */
    public static boolean isBackKeySelected() {
        return backKeySelected;
    }

    public static void setBackKeySelected(boolean backKeySelected) {
        AppActivity.backKeySelected = backKeySelected;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back-key down and up both set the flag; any other key or action clears it.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                setBackKeySelected(true);
            } else 
                setBackKeySelected(false);
        } 
        else if (event.getAction() == KeyEvent.ACTION_UP) 
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { 
                setBackKeySelected(true);
                // Releasing the back key shows the interstitial ad.
                NendInterstitialModule.showNADInterstitialViewFromBackKey();
            } else 
                setBackKeySelected(false);
        } else {
            setBackKeySelected(false);
        }

        // The event is always passed on to the default handling, so the flag is extra information
        // and does not consume the key.
        return super.dispatchKeyEvent(event);
    }    
}
