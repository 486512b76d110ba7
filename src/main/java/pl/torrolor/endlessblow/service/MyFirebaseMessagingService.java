/*
 * Receives push messages for PvP matches, stores their fields in the default shared preferences
 * and, when a started GameActivity is current, switches its fragments. onNewToken saves the new
 * token next to a "new_fcm_token" flag set to true, which nothing here clears. onMessageReceived
 * writes "you", "opponent" and "option" on every message but "winner" only when it is present, so
 * a message without a winner leaves the earlier winner stored. The current activity comes from
 * MyApplication, and the players list is taken from the gms object of GameActivity's main
 * fragment.
 */
package pl.torrolor.endlessblow.service;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import com.annimon.stream.Stream;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import pl.torrolor.endlessblow.MyApplication;
import pl.torrolor.endlessblow.activities.GameActivity;
import pl.torrolor.endlessblow.activities.GamePvpFragment;
import pl.torrolor.endlessblow.model.Player;
import pl.torrolor.endlessblow.utility.Util;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public MyFirebaseMessagingService() {
        super();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("new_fcm_token",true);
        editor.putString("fcm_token",token);
        // The edits are saved with apply, which updates the in-memory preferences at once and
        // writes to disk later.
        editor.apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        // Keys missing from the message data come back as null from get and are passed to
        // putString as null.
        editor.putString("you",remoteMessage.getData().get("you"));
        editor.putString("opponent",remoteMessage.getData().get("opponent"));
        editor.putString("option",remoteMessage.getData().get("option"));

        if(remoteMessage.getData().get("winner") != null){
            editor.putString("winner",remoteMessage.getData().get("winner"));
        }
        editor.apply();

        MyApplication myApplication = ((MyApplication) getApplicationContext());
        Activity activity = myApplication.getCurrentActivity();

        // Only a started GameActivity takes the message; otherwise it is only stored above.
        // The option "start" opens PvP, and "finish" returns to the main fragment and shows the result.
        if(!(activity instanceof GameActivity) || !((GameActivity) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)){
            return;
        }
        // The option is read back from the preferences rather than from the message; because apply
        // has already updated them in memory, this sees the value just written.
        if(prefs.getString("option","").equals("start")){
            GameActivity gameActivity = (GameActivity) activity;
            // A start message whose opponent is not in the loaded players list is ignored.
            if(Stream.of(gameActivity.getGameMainFragment().getGms().players).anyMatch(p -> p.getLogin().equals(remoteMessage.getData().get("opponent")))){
                Log.e("gs.players",remoteMessage.getData().get("opponent"));
                // The opponent named in the message becomes the PvP player
               ((GameActivity) gameActivity.getGameMainFragment().getGms().getContext()).setPlayerPvp( Stream.of(gameActivity.getGameMainFragment().getGms().players).filter(p -> p.getLogin().equals(remoteMessage.getData().get("opponent"))).findFirst().get() );

                // The PvP fragment is built on the same gms object that the main fragment uses, so
                // both see one players list.
                gameActivity.replaceFragment(new GamePvpFragment(gameActivity.getGameMainFragment().getGms()));
            }

        }else if(prefs.getString("option","").equals("finish")){
            GameActivity gameActivity = (GameActivity) activity;
            // The existing main fragment instance is put back, not a new one, and the snackbar
            // takes you, opponent and winner from the preferences, with "" for any missing key.
            gameActivity.replaceFragment(gameActivity.getGameMainFragment());
            Util.showPvpResultSnackbar(activity,prefs.getString("you",""),prefs.getString("opponent",""),prefs.getString("winner",""));
        }

    }

}
