package pl.torrolor.endlessblow;

import android.app.Activity;
import android.app.Application;

import lombok.Getter;
import lombok.Setter;

/**
 * App-wide state: the deadline of the next +10 HP and the activity in front, which GameActivity
 * sets when it starts and clears when it is destroyed.
 */
public class MyApplication extends Application {

    /**
     * Absolute wall-clock time in milliseconds of the next +10 HP; 0 when none is pending.
     */
    public long remainingTimeToPlus10;

    @Getter
    @Setter
    private Activity currentActivity;
}
