/*
 * Background service that asks a game server about once a second for the online user ids and
 * positions and keeps the latest response text in two builders. onCreate starts a HandlerThread
 * and binds a Handler to its looper, onStartCommand posts the periodic task to that handler, and
 * onDestroy quits the thread, which ends the polling. onBind returns null, so the service cannot
 * be bound.
 */
package pl.torrolor.endlessblow.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import pl.torrolor.endlessblow.R;

public class MyService extends Service {

    /**
     * Set only to false, when a poll throws an IOException.
     */
    private boolean isRunning = false;
    private static String TAG = MyService.class.getSimpleName();
    private Context context;

    /**
     * Both are cleared right before their response is read, so during a read they hold partial
     * text.
     */
    private StringBuilder usersOnlineIds = new StringBuilder();
    private StringBuilder usersOnlinePositions = new StringBuilder();

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // getLooper needs the thread to be started first; it then waits until the looper exists,
        // so the handler is built on the poll thread.
        pollThread.start();
        handler = new Handler(pollThread.getLooper());
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Quitting the looper drops the pending repost of periodicUpdate, so no further polls run.
        pollThread.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        View.inflate(this, R.layout.game_activity, null);
        // Each start command adds another self-reposting chain on the same thread, so two start
        // commands give two polls a second.
        handler.post(periodicUpdate);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created with the service object, before onCreate, so the thread exists when onCreate starts
     * it.
     */
    private final HandlerThread pollThread = new HandlerThread(TAG);
    private Handler handler;
    /**
     * Runs on the service's own thread, off the main one, and requeues itself before working. The
     * 1000 ms cycle therefore continues even after an IOException clears isRunning.
     */
    private Runnable periodicUpdate = new Runnable () {
        @Override
        public void run() {
            handler.postDelayed(periodicUpdate, 1000L);
             try {
                 Log.d(TAG, "Running");
                 setAndGetPositions();
             } catch (IOException e) {
                 isRunning = false;
                 e.printStackTrace();
             }

        }
    };



    /**
     * Each call replaces usersOnlineIds and usersOnlinePositions with the latest responses.
     * readLine drops line breaks, so lines are joined with no separator.
     */
    public void setAndGetPositions() throws IOException {

        // The server is picked by the half of the month in Warsaw time
        ZoneId warsawZone = ZoneId.of("Europe/Warsaw");
        URLConnection urlo;

        // Days 1 to 15 use the first default host and day 16 onward the second, e.g. day 15 goes
        // to the first and day 16 to the second. A system property "endlessblow.server" replaces
        // both.
        if(LocalDate.now(warsawZone).getDayOfMonth() <= 15){
            urlo = new URL(System.getProperty("endlessblow.server", "https://game-server-1.example/") + "geUusersOnlineId").openConnection();
        }else{
            urlo = new URL(System.getProperty("endlessblow.server", "https://game-server-2.example/") + "geUusersOnlineId").openConnection();
        }

        urlo.setDoOutput(true);
        InputStream iso = urlo.getInputStream();
        InputStreamReader responseReader = new InputStreamReader(iso);
        BufferedReader reader = new BufferedReader(responseReader);
        String lineo = "";
        // Cleared only after the connection has returned its stream, so a failure to connect keeps
        // the previous ids.
        usersOnlineIds.setLength(0);
        while ((lineo = reader.readLine()) != null) {
            usersOnlineIds.append(lineo);
        }
        reader.close();



        URLConnection urlop;
        // The date is read again here, so if the day changes from the 15th to the 16th between the
        // two requests, they can go to different hosts.
        if(LocalDate.now(warsawZone).getDayOfMonth() <= 15){
            urlop = new URL(System.getProperty("endlessblow.server", "https://game-server-1.example/") + "getUsersOnlinePositions").openConnection();
        }else{
            urlop = new URL(System.getProperty("endlessblow.server", "https://game-server-2.example/") + "getUsersOnlinePositions").openConnection();
        }

        urlop.setDoOutput(true);
        iso = urlop.getInputStream();
        responseReader = new InputStreamReader(iso);
        reader = new BufferedReader(responseReader);
        lineo = "";
        // If the ids request threw, this request is not made in that cycle and the old positions
        // remain.
        usersOnlinePositions.setLength(0);
        while ((lineo = reader.readLine()) != null) {
           usersOnlinePositions.append(lineo);
        }
        reader.close();


    }

}
