/*
 * Periodic health regeneration: each received broadcast reschedules the same broadcast about an
 * hour later, then raises the stored profile's HP by 10, capped at its maximum, and posts a
 * notification. When HP is already full or reaches the maximum, it resets the saved remaining time
 * to zero and cancels the pending alarm, ending the cycle.
 */
package pl.torrolor.endlessblow.broadcastreceivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.utility.DBHelper;
import pl.torrolor.endlessblow.utility.Util;

public class MyAlarm extends BroadcastReceiver {
    public long afterOneHour;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // One hour plus one second from now in wall-clock milliseconds: 3600*1000 + 1000 =
        // 3,601,000 ms.
        afterOneHour = System.currentTimeMillis() + (3600*1000) + 1000;

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Wraps the received intent, so the next alarm delivers that same intent again.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Uses the most exact alarm the platform offers: an alarm clock from API 23, an exact RTC
        // wakeup from API 21, and an inexact set below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(afterOneHour, pi);
            am.setAlarmClock(alarmClockInfo, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            am.setExact(AlarmManager.RTC_WAKEUP, afterOneHour, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, afterOneHour, pi);
        }

        DBHelper dbHelper = new DBHelper(context);
        dbHelper.getWritableDatabase();

        if (dbHelper.getProfile().getHp() < dbHelper.getProfile().getHpMax()) {
            // Example: HP 95 of 100 gives 105, which is above max, so HP is set to exactly 100; HP
            // 80 goes to 90 through the else branch.
            if (dbHelper.getProfile().getHp() + 10 > dbHelper.getProfile().getHpMax()) { //when more HPs is above max value
                dbHelper.setHp("1", dbHelper.getProfile().getHpMax());
                Util.showNotification(context, 1, context.getString(R.string.reached_max_hp));
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putLong("remaining_time", 0).apply();
                am.cancel(pi);
            } else {
                dbHelper.setHp("1", dbHelper.getProfile().getHp() + 10);
                Util.showNotification(context, 1, context.getString(R.string.gained_10_hp) + " " + dbHelper.getProfile().getHp() + "HP");
            }
        } else {
            Util.showNotification(context, 1, context.getString(R.string.char_is_fully_recovered));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putLong("remaining_time", 0).apply();
            am.cancel(pi);
        }
        dbHelper.close();
    }
}
