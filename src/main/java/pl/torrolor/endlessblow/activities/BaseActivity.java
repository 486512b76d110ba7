/*
 * Base activity that reads launch extras, builds per-activity helpers (preferences, database
 * helper, REST and Firebase models) and prepares a broadcast PendingIntent aimed at MyAlarm.
 * Subclasses read all of this through the getters and schedule that broadcast with setAlarm. Every
 * field is filled in onCreate, so the getters return null or false until then, and the database
 * helper is closed again in onDestroy.
 */
package pl.torrolor.endlessblow.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import pl.torrolor.endlessblow.MyApplication;
import pl.torrolor.endlessblow.broadcastreceivers.MyAlarm;
import pl.torrolor.endlessblow.model.FirebaseDbModel;
import pl.torrolor.endlessblow.model.Player;
import pl.torrolor.endlessblow.model.RestModel;
import pl.torrolor.endlessblow.utility.DBHelper;
import pl.torrolor.endlessblow.utility.Util;

public class BaseActivity extends AppCompatActivity {
    private DBHelper dbHelper;
    private Bundle extras;
    private String login;
    private boolean onlineGame;
    private boolean continueGame;
    private Intent alarmIntent;
    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;
    private RestModel restModel;
    private FirebaseDbModel firebaseDbModel;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Only field with a setter, so subclasses can store and share the opponent here after
     * onCreate.
     */
    private Player playerPvp;

    public RestModel getRestModel() {
        return restModel;
    }
    public FirebaseDbModel getFirebaseDbModel() {
        return firebaseDbModel;
    }
    public String getLogin() {
        return login;
    }
    public SharedPreferences getPrefs() {
        return prefs;
    }
    public SharedPreferences.Editor getPrefsEditor() {
        return prefsEditor;
    }
    public boolean isOnlineGame() {
        return onlineGame;
    }
    public boolean isContinueGame() {
        return continueGame;
    }

    public Player getPlayerPvp() {
        return playerPvp;
    }
    public void setPlayerPvp(final Player playerPvp) {
        this.playerPvp = playerPvp;
    }
    public DBHelper getDbHelper() {
        return dbHelper;
    }
    public AlarmManager getAlarmManager() {
        return alarmManager;
    }
    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    @Override
    protected void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setNavigationBarBlackColor(this);
        extras = getIntent().getExtras();
        // When the activity is started without extras, login stays null and both game flags stay
        // false.
        if (extras != null){
            login = extras.getString("userLogin");
            onlineGame = extras.getBoolean("onlineGame");
            continueGame = extras.getBoolean("continue");
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
        // One editor is created and shared by all callers of getPrefsEditor, so changes must still
        // be applied or committed by whoever makes them.
        prefsEditor = prefs.edit();
        dbHelper = new DBHelper(BaseActivity.this);
        dbHelper.getReadableDatabase();
        restModel = new RestModel(BaseActivity.this);
        firebaseDbModel = new FirebaseDbModel(BaseActivity.this);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmIntent = new Intent(BaseActivity.this, MyAlarm.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any earlier PendingIntent for MyAlarm, so
        // an alarm armed through an older one (e.g. on leaving a game) still delivers.
        pendingIntent = PendingIntent.getBroadcast(BaseActivity.this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database that onCreate opened, so getDbHelper should not be used once the
        // activity is destroyed.
        dbHelper.close();
    }

    /**
     * timeInMilis is an absolute wall-clock time, not a delay, because every branch schedules
     * against RTC; it is also stored on the application object.
     */
    public void setAlarm(final long timeInMilis) {
        ((MyApplication) getApplicationContext()).remainingTimeToPlus10 = timeInMilis;

        // From API 23, setAlarmClock fires at the exact time even in Doze mode and also shows the
        // alarm to the user as an upcoming alarm clock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(timeInMilis, pendingIntent);
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // API 21 and 22 fall back to an exact RTC alarm, which does not wake the device if it
            // is asleep.
            alarmManager.setExact(AlarmManager.RTC, timeInMilis, pendingIntent);
        }
        else {
            // On older versions set may be batched, so from API 19 the broadcast can arrive late.
            alarmManager.set(AlarmManager.RTC, timeInMilis, pendingIntent);
        }
    }

}
