/*
 * Drives the app's online mode end to end under Robolectric, against one local game server started
 * for the whole class and the in-process Firebase database. startServer puts the server's address
 * into the endlessblow.server property, and each test first calls resetApi so Api's cached
 * Retrofit client is dropped. HTTP answers arrive on other threads, so waitFor mixes real sleeps
 * with main-looper idling, while the view, dialog and toast helpers idle the looper after each
 * action. Game surfaces are created by hand and frames are drawn by the test itself, so timing
 * depends only on the looper clock the test advances. All four tests share the one server instance
 * and register different logins.
 */
package pl.torrolor.endlessblow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;
import pl.torrolor.endlessblow.activities.Credentials;
import pl.torrolor.endlessblow.activities.GameActivity;
import pl.torrolor.endlessblow.activities.GameMainFragment;
import pl.torrolor.endlessblow.activities.GamePvpFragment;
import pl.torrolor.endlessblow.activities.MainActivity;
import pl.torrolor.endlessblow.dto.UsersOnlineDto2;
import pl.torrolor.endlessblow.model.ChatMsg;
import pl.torrolor.endlessblow.model.PrivateMessage;
import pl.torrolor.endlessblow.model.User;
import pl.torrolor.endlessblow.other.GameMainSurface;
import pl.torrolor.endlessblow.other.GamePvpSurface;
import pl.torrolor.endlessblow.other.GameSurface;
import pl.torrolor.endlessblow.service.MyFirebaseMessagingService;
import pl.torrolor.endlessblow.service.MyService;
import pl.torrolor.endlessblow.utility.Api;

/** The online game and the rewarded HP's online branch, against the game-server and Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OnlineGameTest {
    /**
     * Started once in startServer and stopped once in stopServer, so accounts, HP and reports
     * written by one test stay on the server for the tests after it.
     */
    private static HttpServer server;
    static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start(0);
        // The port is read back from the running server's address, so this works whatever port it
        // is bound to.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Set before any test runs, so the client Api builds after resetApi sees this address.
        System.setProperty("endlessblow.server", base);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop(0);
        // After the server stops, the property is moved to another loopback address and the cached
        // client is dropped again, so later code in the same JVM cannot keep a client aimed at the
        // stopped server.
        System.setProperty("endlessblow.server", "http://127.0.0.1:9/");
        resetApi();
    }

    /** Api keeps its Retrofit client in a static field: have it built again for the server now set. */
    static void resetApi() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails the
        // calling test at once rather than silently keeping an old client.
        Field f = Api.class.getDeclaredField("retro1_2");
        f.setAccessible(true);
        // The field is static, so the instance argument to set is null.
        f.set(null, null);
    }

    /** A GET to the game server, as another client would send it. */
    static String http(String pathAndQuery) {
        try {
            // A fresh connection per call, with no headers or timeouts set; the request is only
            // sent when the response code is read below.
            HttpURLConnection c = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
            // Codes of 400 and above are read from the error stream, so a rejected request returns
            // the server's body text instead of throwing, and tests compare that text like any
            // other answer.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The checked exception is wrapped so http can be called inside BooleanSupplier
            // lambdas passed to waitFor.
            throw new RuntimeException(e);
        }
    }

    static void register(String login) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "addUser").openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST with the body written next.
        c.setDoOutput(true);
        // The login is inserted into the JSON as it is, with password "p" and an email built from
        // the login, so logins are kept to plain letters as in every caller here.
        c.getOutputStream().write(("{\"name\":\"" + login + "\",\"pass\":\"p\",\"email\":\"" + login + "@m.example\"}").getBytes(StandardCharsets.UTF_8));
        // Reading the input stream completes the request; the body must be exactly "ok", and an
        // error status throws an IOException that fails the test.
        assertEquals("ok", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static boolean online(String login) {
        // Matching the login with its quotes makes this an exact match: for "dora", an answer
        // listing only "dorab" contains dora but not "dora" in quotes, so it returns false.
        return http("getSpecificUsers?pattern=" + login + "&isOnline=true").contains("\"" + login + "\"");
    }

    /** Waits in real time, up to 30 s, for an answer from another thread (HTTP). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 s; the condition is checked before each round, and
        // each idle runs callbacks that HTTP threads posted to the main looper.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle and check after the loop, so a timeout fails the assertion on the latest
        // state instead of returning quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** A view in an activity, a dialog or a view. */
    static <V extends View> V view(Object host, int id) {
        if (host instanceof Activity) return ((Activity) host).findViewById(id);
        // Anything that is neither an Activity nor a Dialog is cast to View, so another host type
        // throws ClassCastException; a null host reaches findViewById on null.
        return host instanceof Dialog ? ((Dialog) host).findViewById(id) : ((View) host).findViewById(id);
    }

    static void type(Object host, int id, String text) {
        ((EditText) view(host, id)).setText(text);
    }

    static String text(Object host, int id) {
        return ((TextView) view(host, id)).getText().toString();
    }

    static void click(Object host, int id) {
        view(host, id).performClick();
        // Idling after the click runs what the click posted, such as toasts, dialogs and fragment
        // changes, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean toastIs(int res) {
        // getTextOfLatestToast gives null when no toast was shown, and equals then returns false,
        // so this is safe to poll in waitFor before any toast.
        return RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast());
    }

    static Dialog dialog() {
        // Idling first lets a dialog requested by the previous click be shown; if none was, the
        // latest earlier dialog is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static int count(RecyclerView rv) {
        // -1 means no adapter yet and 0 an adapter with an empty list, so waitFor on a count of 0
        // passes only after a result was bound.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** A value in the realtime database. */
    static Object fb(String path) {
        // A one-element array lets the anonymous listener hand back its value; it stays null if
        // the path is empty, onCancelled is called, or no callback runs during the idle below.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The value is only read after idling the main looper, which is where the listener's
        // callback is expected to run.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /** How many value listeners the app keeps on a path of the realtime database stand-in. */
    static long listeners(String path) throws Exception {
        Field all = FirebaseDatabase.class.getDeclaredField("registrations");
        // Registration is a nested class of FirebaseDatabase, reached by its binary name with a
        // dollar sign.
        Field at = Class.forName(FirebaseDatabase.class.getName() + "$Registration").getDeclaredField("path");
        all.setAccessible(true);
        at.setAccessible(true);
        long n = 0;
        // Paths are compared as lists of segments, so "user_stats" matches only ["user_stats"] and
        // a listener on "user_stats/hank" is not counted for it.
        for (Object r : (List<?>) all.get(FirebaseDatabase.getInstance())) if (at.get(r).equals(Arrays.asList(path.split("/")))) n++;
        return n;
    }

    /** The host's part: the surface callbacks, its own first; the test draws the frames. */
    static <S extends GameSurface> S createSurface(S surface) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The surface gets its own callback first; its game thread is then stopped so only frame
        // and play draw, with timing set by the test.
        surface.surfaceCreated(holder);
        surface.getGameThread().setRunning(false);
        // The other callbacks, registered by the hosting code, are called after it, skipping the
        // surface so it is not created twice.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) if (cb != surface) cb.surfaceCreated(holder);
        shadowOf(Looper.getMainLooper()).idle();
        return surface;
    }

    static Canvas canvas(View v) {
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out; mainShown waits for a width above 0 before calling it.
        return new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
    }

    /** One frame as GameThread draws it. */
    static void frame(GameMainSurface gms, Canvas canvas) {
        // Update comes before draw so the frame shows the objects at their newly computed places.
        gms.updateBitmapObjects();
        gms.draw(canvas);
    }

    /** Lets the game run, a frame every 50 ms. */
    static void play(GameMainSurface gms, int millis) {
        Canvas canvas = canvas(gms);
        // Time is rounded up to whole 50 ms steps: 100 gives two frames, 1000 gives twenty, and 75
        // also gives two (t = 0 and 50).
        for (int t = 0; t < millis; t += 50) {
            // Each step advances the main looper's clock by 50 ms and runs what became due, then
            // draws one frame.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            frame(gms, canvas);
        }
    }

    /**
     * Runs the main looper until the main map is laid out and creates its surface there, as a
     * device's traversal would; waits up to 30 s in real time for an answer that leads there.
     */
    static GameMainSurface mainShown(GameActivity a) throws InterruptedException {
        // Two limits: real waiting, counted only while the looper is idle, stops at 30 000 ms, and
        // at most 20 000 rounds run in all.
        for (int i = 0, waited = 0; waited < 30_000 && i < 20_000; i++) {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("main_fragment");
            GameMainSurface gms = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.gameMainSurface);
            // A width above 0 means layout has run; the surface is then created and one frame
            // drawn before it is returned.
            if (gms != null && gms.getWidth() > 0) {
                frame(createSurface(gms), canvas(gms));
                return gms;
            }
            // Tasks run one at a time so the map is noticed as soon as it is laid out; only when
            // nothing is queued does the loop sleep 20 ms for an HTTP answer.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
            else {
                Thread.sleep(20);
                waited += 20;
            }
        }
        throw new AssertionError("main map not shown");
    }

    /** Starts the online game as Credentials does. */
    static ActivityController<GameActivity> startOnlineGame(String login) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before the activity below is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("demo", true).commit();
        // The same two extras that Credentials is checked to send in
        // credentialsAndRewardedHpOnline.
        Intent intent = new Intent(app, GameActivity.class).putExtra("onlineGame", true).putExtra("userLogin", login);
        // setup runs create, start, resume and visible; mainShown then drives the looper until the
        // map surface exists.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        mainShown(controller.get());
        return controller;
    }

    static Fragment current(GameActivity a) {
        // Pending fragment transactions are committed by the idle before content_frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The shown row of a bound drawer item with the title, laid out as the open drawer would be. */
    static View row(RecyclerView rv, String title) {
        // Both measure specs are 0, that is UNSPECIFIED with size 0; the layout of 720 by 4000
        // pixels then gives every drawer row a child view.
        rv.measure(0, 0);
        rv.layout(0, 0, 720, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.tvTitle);
            // Rows whose title's parent is hidden, or that no longer have an adapter position, are
            // skipped, so a removed entry gives null.
            if (tv != null && title.contentEquals(tv.getText()) && ((View) tv.getParent()).getVisibility() == View.VISIBLE
                    && rv.getChildAdapterPosition(rv.getChildAt(i)) != RecyclerView.NO_POSITION) return rv.getChildAt(i);
        }
        return null;
    }

    static void leftDrawer(GameActivity a, int title) {
        // If no row has the title, row returns null and the click fails with a
        // NullPointerException rather than clicking something else.
        click(row(a.findViewById(R.id.left_rv), a.getString(title)), R.id.llItem);
    }

    /** Log-in from the main menu's online button, and the rewarded HP's online branch. */
    @Test
    public void credentialsAndRewardedHpOnline() throws Exception {
        // Clears any client built before this test, so calls go to this class's server.
        resetApi();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.onlineGame);
        // The same intent is used for both Credentials screens below.
        Intent toCredentials = shadowOf(main).getNextStartedActivity();
        assertEquals(Credentials.class.getName(), toCredentials.getComponent().getClassName());
        Credentials c = Robolectric.buildActivity(Credentials.class, toCredentials).setup().get();
        click(c, R.id.bLogIn);
        // Empty fields are refused without a request, so the toast is already there after the
        // click's idle.
        assertTrue(toastIs(R.string.credentials_enter_name_and_password));
        type(c, R.id.etCredentialsName, "anna");
        type(c, R.id.etCredentialsPassword, "secret");
        type(c, R.id.etCredentialsEmail, "anna@");
        click(c, R.id.bRegister);
        // A bad email is also refused before any request; registering then needs a server answer,
        // hence waitFor on the next check.
        assertTrue(toastIs(R.string.credentials_enter_valid_email));
        type(c, R.id.etCredentialsEmail, "anna@mail.example");
        click(c, R.id.bRegister);
        waitFor(() -> toastIs(R.string.credentials_registered));
        Intent game = shadowOf(c).getNextStartedActivity();
        // Class, flag and login in one string, so a failure shows all three.
        assertEquals(GameActivity.class.getName() + " true anna", game.getComponent().getClassName() + " "
                + game.getBooleanExtra("onlineGame", false) + " " + game.getStringExtra("userLogin"));

        Credentials c2 = Robolectric.buildActivity(Credentials.class, toCredentials).setup().get();
        type(c2, R.id.etCredentialsName, "anna");
        type(c2, R.id.etCredentialsPassword, "other");
        type(c2, R.id.etCredentialsEmail, "x@mail.example");
        click(c2, R.id.bRegister);
        // The name was registered just above, so this register call is refused with the name-taken
        // toast.
        waitFor(() -> toastIs(R.string.credentials_name_taken));
        click(c2, R.id.bLogIn);
        waitFor(() -> toastIs(R.string.credentials_wrong_name_or_password));
        click(c2, R.id.bForgotPassword);
        // The typed email is not the registered one, so the reset is refused; the registered email
        // then gets the sent toast.
        waitFor(() -> toastIs(R.string.credentials_email_unknown));
        type(c2, R.id.etCredentialsEmail, "anna@mail.example");
        click(c2, R.id.bForgotPassword);
        waitFor(() -> toastIs(R.string.credentials_password_sent));
        type(c2, R.id.etCredentialsPassword, "secret");
        click(c2, R.id.bLogIn);
        // The right password leads to the next activity once the server answers.
        waitFor(() -> shadowOf(c2).peekNextStartedActivity() != null);
        assertEquals("anna", shadowOf(c2).getNextStartedActivity().getStringExtra("userLogin"));

        // Rewarded HP online: after the rewarded ad, the dialog sends the login; the server adds 25 HP
        http("setHpAkt?name=anna&hp=50");
        click(main, R.id.tvAddHp);
        Dialog reward = dialog();
        ((RadioButton) ((RadioGroup) view(reward, R.id.radioGroup)).getChildAt(0)).setChecked(true);
        // The first option is chosen but OK stays disabled until a login is typed.
        assertFalse(view(reward, R.id.buttonOk).isEnabled());
        type(reward, R.id.et, "anna");
        click(reward, R.id.buttonOk);
        // The toast comes at once, before the server answers, so the HP is polled separately.
        assertTrue(toastIs(R.string.if_that_user_exists));
        waitFor(() -> "75".equals(http("getHpAkt?name=anna")));
    }

    /** HUD, server info, ping, chat, logout on stop; MyService's poll. */
    @Test
    public void hudChatLogoutAndServicePoll() throws Exception {
        resetApi();
        register("dora");
        // Server values for HP and gold, and level 3 with 25 experience in Firebase, to check how
        // the HUD fills its fields.
        http("setHpAkt?name=dora&hp=70");
        http("addGold?name=dora&gold=30");
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("user_stats/dora/lvl").setValue(3);
        db.child("user_stats/dora/exp").setValue(25);
        db.child("chat_msgs").push().setValue(new ChatMsg("10:00", "eve", "hi all"));
        ActivityController<GameActivity> controller = startOnlineGame("dora");
        GameActivity a = controller.get();
        waitFor(() -> "70".equals(text(a, R.id.tvHpAkt)) && "30".equals(text(a, R.id.tvGoldValue)));
        // Max HP 100 and MP 10 are not set by this test, so they are the values the game starts
        // with.
        assertEquals("100 10 3 25", text(a, R.id.tvHpMax) + " " + text(a, R.id.tvMpAkt) + " " + text(a, R.id.tvLvl) + " " + text(a, R.id.tvExp));
        assertEquals("45", text(a, R.id.tvExpRequired)); // levels up to 4 need 0+0+10+20+40 = 70, minus 25
        a.findViewById(R.id.tvMode).performLongClick();
        // Only the start of the toast is checked, and it waits because the text comes from the
        // server.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("EndlessBlow game server stand-in"));
        // The server logs the user out; 15 s of looper time lets the game's ping mark the login
        // online again.
        http("logout?name=dora");
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        waitFor(() -> online("dora")); // the ping

        RecyclerView chat = a.findViewById(R.id.rvChat);
        // The message pushed before the game started is already listed.
        assertEquals(1, count(chat));
        click(a, R.id.bOpenChat);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_drawer).getVisibility());
        // Sending with nothing typed adds no row: one message plus the two sent below gives 3.
        click(a, R.id.bChatOk);
        // Two messages sent within a minute are both listed, in the order sent, with their time.
        type(a, R.id.etChatMyMsg, "Ja ide!");
        click(a, R.id.bChatOk);
        type(a, R.id.etChatMyMsg, "Czekam przy bramie");
        click(a, R.id.bChatOk);
        assertEquals(3, count(chat));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Rows are created and bound by hand through the adapter, so no layout of the chat
            // list is needed.
            RecyclerView.ViewHolder row = chat.getAdapter().createViewHolder(chat, 0);
            chat.getAdapter().bindViewHolder(row, i);
            // Only a time of exactly two digits, a colon and two digits becomes HH:mm, so the
            // check ignores the clock but fails on another format.
            rows.add(text(row.itemView, R.id.tvChatTime).replaceAll("^\\d\\d:\\d\\d$", "HH:mm") + " " + text(row.itemView, R.id.tvChatName) + " " + text(row.itemView, R.id.tvChatMsg));
        }
        assertEquals("[HH:mm eve hi all, HH:mm dora Ja ide!, HH:mm dora Czekam przy bramie]", rows.toString());
        controller.pause().stop();
        // Stopping the activity logs the user out on the server.
        waitFor(() -> !online("dora"));
        // back without a network, which then goes for good: one dialog, from the screen shown;
        // the surface comes again and the own position is sent on
        GameMainSurface gms = a.getGameMainFragment().getGms();
        // Every callback on the surface's holder hears surfaceDestroyed, as when the screen goes
        // to the background.
        for (SurfaceHolder.Callback cb : shadowOf(gms).getFakeSurfaceHolder().getCallbacks()) cb.surfaceDestroyed(gms.getHolder());
        ShadowConnectivityManager network = shadowOf(a.getSystemService(ConnectivityManager.class));
        // With no active network the game is offline when it comes back.
        network.setActiveNetworkInfo(null);
        // Counts shown dialogs whose message is the return-to-main-menu text, so a second copy
        // would be seen.
        LongSupplier asked = () -> ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(android.R.id.message) != null
                && a.getString(R.string.return_to_main_activity).contentEquals(((TextView) d.findViewById(android.R.id.message)).getText())).count();
        createSurface(controller.start().resume().get().getGameMainFragment().getGms());
        waitFor(() -> asked.getAsLong() > 0);
        // A copy of the callback list is iterated because a callback may unregister itself; losing
        // the network again must not open a second dialog.
        for (ConnectivityManager.NetworkCallback cb : new ArrayList<>(network.getNetworkCallbacks())) cb.onLost(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, asked.getAsLong());
        // The own position is deleted; within 500 ms of looper time the game writes it again.
        db.child("positions/dora").removeValue();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("dora", fb("positions/dora/login"));
        controller.pause().stop();
        // pushes while the game is stopped, then gone, are only stored
        MyFirebaseMessagingService push = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The finish push, sent while the game is stopped, stores its values, including winner
        // eve.
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("option", "finish").addData("you", "dora")
                .addData("opponent", "eve").addData("winner", "eve").build());
        controller.destroy();
        // After destroy, the start push stores its option over the old one while winner stays from
        // the finish push, giving "start eve".
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("option", "start").addData("you", "dora").addData("opponent", "eve").build());
        assertEquals("start eve", PreferenceManager.getDefaultSharedPreferences(a).getString("option", "") + " " + PreferenceManager.getDefaultSharedPreferences(a).getString("winner", ""));

        register("olga");
        // Flags 0 and start id 1 are passed to onStartCommand after create.
        ServiceController<MyService> serviceController = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        MyService service = serviceController.get();
        Field handler = MyService.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // The service's handler field is read to find the looper its poll runs on.
        Looper poll = ((Handler) handler.get(service)).getLooper();
        assertNotSame(Looper.getMainLooper(), poll); // the network is not used on the main thread
        // Each idle of the service's looper runs the poll due there; one second of main-looper
        // time between the two lets a second round come, hence at least two "Running" logs.
        shadowOf(poll).idle(); // waits for the poll on the service's thread
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(poll).idle();
        assertTrue(ShadowLog.getLogsForTag("MyService").stream().filter(l -> "Running".equals(l.msg)).count() >= 2);
        Field positions = MyService.class.getDeclaredField("usersOnlinePositions");
        positions.setAccessible(true);
        assertTrue(positions.get(service).toString().contains("\"login\":\"olga\""));
        // The stored answer equals what the server returns now, so it is replaced on each poll,
        // not appended.
        assertEquals(http("getUsersOnlinePositions"), positions.get(service).toString()); // the latest answer only
        serviceController.destroy();
    }

    /** Notes the texts and the half-transparent bitmaps a frame draws. */
    static class RecordingCanvas extends Canvas {
        /**
         * Texts in the order the frame draws them.
         */
        final List<String> texts = new ArrayList<>();
        /**
         * Counts drawBitmap calls of this overload whose paint has alpha exactly 128; a null paint
         * or any other alpha is not counted.
         */
        int halfOpaque;

        RecordingCanvas(View v) {
            // Backed by a bitmap the size of the view, so the super calls really draw.
            super(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            // Other drawBitmap overloads are not overridden, so bitmaps drawn through them are
            // never counted.
            if (paint != null && paint.getAlpha() == 128) halfOpaque++;
            super.drawBitmap(bitmap, src, dst, paint);
        }
    }

    /** Positions, other players, own ghost; PvP by long press, give up, attacked, pushes. */
    @Test
    public void positionsPlayersAndPvp() throws Exception {
        resetApi();
        // Three fresh accounts, distinct from the other tests' logins on the shared server.
        for (String login : new String[] {"fred", "gina", "hank"}) register(login);
        // the other players' clients write their level and position; gina is on the map already
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("user_stats/gina/lvl").setValue(2);
        db.child("positions/gina").setValue(new UsersOnlineDto2("gina", "main", 0, 0, 20, true));
        ActivityController<GameActivity> controller = startOnlineGame("fred");
        GameActivity a = controller.get();
        GameMainSurface gms = a.getGameMainFragment().getGms();
        // Starting the game writes the own position with the main map and logged true.
        assertEquals("main true", fb("positions/fred/currentMap") + " " + fb("positions/fred/logged"));
        db.child("positions/fred").removeValue();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The deleted position is written again by the game within 500 ms of looper time.
        assertEquals("fred", fb("positions/fred/login"));

        db.child("user_stats/hank/lvl").setValue(4);
        // This player is on the shop map, so it must not be drawn on the main map.
        db.child("positions/hank").setValue(new UsersOnlineDto2("hank", "shop", 0, 0, 20, true));
        play(gms, 100);
        RecordingCanvas canvas = new RecordingCanvas(gms);
        frame(gms, canvas);
        // Names are drawn only for players on the shown map: the own login and the one on main,
        // not the one on shop.
        assertTrue(canvas.texts.containsAll(Arrays.asList("fred", "gina")) && !canvas.texts.contains("hank"));
        // Exactly one half-opaque bitmap is drawn while the own online position is shown; with it
        // hidden below the count is 0.
        assertEquals(1, canvas.halfOpaque);
        long levelListeners = listeners("user_stats");
        db.child("positions/hank/node").setValue(21);
        shadowOf(Looper.getMainLooper()).idle();
        // The count taken before the node change must match after it, so each positions update
        // does not register one more levels listener.
        assertEquals(levelListeners, listeners("user_stats")); // a positions change adds no levels listener
        // the poll's answer naming a player not on the list leaves the map
        a.getGameMainFragment().onPlayerBeingAttackedChangeFragment("ola");
        assertTrue(current(a) instanceof GameMainFragment);
        leftDrawer(a, R.string.settings_drawer);
        ((CompoundButton) view(dialog(), R.id.sShowYourOnlinePosition)).setChecked(false);
        frame(gms, canvas = new RecordingCanvas(gms));
        assertTrue(canvas.texts.contains("gina") && !canvas.texts.contains("fred"));
        assertEquals(0, canvas.halfOpaque);

        // a long press on gina's cell (node 20: column 4, row 2)
        long now = SystemClock.uptimeMillis();
        // The touch is at the middle of that cell: 4.5 cell widths across and 2.5 cell heights
        // down.
        gms.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, gms.getCellWidth() * 4.5f, gms.getCellHeight() * 2.5f, 0));
        // No ACTION_UP follows, so twenty frames over 1 s of looper time hold the press long
        // enough to start the fight.
        play(gms, 1000);
        waitFor(() -> current(a) instanceof GamePvpFragment);
        // The server now records a fight between the two logins.
        assertEquals("true", http("isFighting?login1=fred&login2=gina"));
        assertEquals("fred gina", text(a, R.id.tv_player_1) + " " + text(a, R.id.tv_player_2));
        GamePvpSurface arena = createSurface(a.findViewById(R.id.gamePvpSurface));
        arena.draw(canvas(arena));
        // The arena map is 6 columns by 5 rows and the opponent is the player pressed on.
        assertEquals("6x5 gina", arena.getCurrentMap().getColNumber() + "x" + arena.getCurrentMap().getRowNumber() + " " + arena.getPlayerPvp().getLogin());
        a.findViewById(R.id.button_give_up).performClick(); // no idle: mainShown plays the host's part in time
        GameMainSurface main = mainShown(a);
        assertEquals(String.format(a.getString(R.string.you_lost_fight_with_x), "gina"), text(a, R.id.fight_with_x));
        // After dismissing, one second of looper time removes the result view.
        click(a, R.id.b_dismiss_snackbar); // closed, so the next result shows at once
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(a.findViewById(R.id.fight_with_x));
        assertEquals("false", http("isFighting?login1=fred&login2=gina"));
        // The server's report for the fight names the opponent as the winner, since the own side
        // gave up.
        waitFor(() -> http("getPvpReports?login=fred").contains("\"whoWon\":\"gina\""));

        // attacked, found by the server poll
        http("fight?login1=gina&login2=fred&isFinished=false&winner=");
        // play inside the condition advances the looper clock, so the game's poll can find the
        // fight the server now lists.
        waitFor(() -> {
            play(main, 100);
            return current(a) instanceof GamePvpFragment;
        });
        assertEquals("gina", text(a, R.id.tv_player_2));
        // the opponent gives up: the push "finish" brings back the main map and the result
        http("fight?login1=gina&login2=fred&isFinished=true&winner=fred");
        MyFirebaseMessagingService push = Robolectric.setupService(MyFirebaseMessagingService.class);
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("option", "finish").addData("you", "fred")
                .addData("opponent", "gina").addData("winner", "fred").build());
        mainShown(a);
        assertEquals(String.format(a.getString(R.string.you_won_fight_with_x), "gina"), text(a, R.id.fight_with_x));
        // The left drawer lists 13 items once the main map is back.
        assertEquals(13, count(a.findViewById(R.id.left_rv)));
        // a push "start" naming a player not in the list is ignored
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("option", "start").addData("you", "fred")
                .addData("opponent", "zoe").build());
        assertTrue(current(a) instanceof GameMainFragment);
        // attacked, told by the push "start"
        push.onMessageReceived(new RemoteMessage.Builder("app").addData("option", "start").addData("you", "fred")
                .addData("opponent", "gina").build());
        assertTrue(current(a) instanceof GamePvpFragment);
        assertEquals("gina", text(a, R.id.tv_player_2));
        // turned during the fight: the map comes back in its place
        assertTrue(current(controller.recreate().get()) instanceof GameMainFragment);
        push.onNewToken("token-1");
        // A new token from the messaging service is stored in default preferences under fcm_token.
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(a).getString("fcm_token", null));
    }

    /** From the drawers: search, profile, observe, remove; private messages; reports, statistics; profile points. */
    @Test
    public void drawersSearchMessagesReportsAndPoints() throws Exception {
        resetApi();
        for (String login : new String[] {"ivan", "jack", "kate"}) register(login);
        // Logged out, so a search limited to online users finds nothing for this login.
        http("logout?name=kate");
        http("addPvpReport?date=1700000000000&login1=jack&login2=ivan&whoWon=ivan");
        // Three free points and strength 5, checked when the profile points dialog opens.
        http("setPointsUnass?name=ivan&pointsUnass=3");
        http("setStrengthStat?name=ivan&newStrengthStat=5");
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("observed/ivan/jack").setValue(new User("jack", true, 1, 0, 0, 1L, 1L));
        // This entry names a login never registered; the game removes it from Firebase, which the
        // wait below checks.
        db.child("observed/ivan/gone").setValue(new User("gone", false, 1, 0, 0, 1L, 1L));
        GameActivity a = startOnlineGame("ivan").get();
        RecyclerView right = a.findViewById(R.id.right_rv);
        waitFor(() -> row(right, "jack") != null && fb("observed/ivan/gone") == null);

        // Search, profile, observe, remove
        leftDrawer(a, R.string.search_drawer);
        Dialog search = dialog();
        RecyclerView found = view(search, R.id.rvSearch);
        type(search, R.id.etSearch, "kat");
        ((CompoundButton) view(search, R.id.cbOnline)).setChecked(true);
        click(search, R.id.bSearch);
        // The online-only search returns an empty list; without it, the one match is listed.
        waitFor(() -> count(found) == 0);
        ((CompoundButton) view(search, R.id.cbOnline)).setChecked(false);
        click(search, R.id.bSearch);
        waitFor(() -> count(found) == 1);
        found.measure(0, 0);
        // Laying out the results gives the first row a child view to click.
        found.layout(0, 0, 720, 1000);
        click(found.getChildAt(0), R.id.userName);
        Dialog profile = dialog();
        assertEquals("kate offline", text(profile, R.id.tvNameInProfileValue) + " " + text(profile, R.id.tvLoginStatus));
        click(profile, R.id.ivObserveInProfile);
        // Observing from the profile writes the user under the own observed list.
        assertEquals("kate", fb("observed/ivan/kate/name"));
        click(row(right, "kate"), R.id.llItem);
        click(row(right, "kate"), R.id.ivRemove);
        // Removing from the right drawer deletes the row and the Firebase entry.
        assertNull(row(right, "kate"));
        assertNull(fb("observed/ivan/kate"));

        // Private messages
        click(profile, R.id.ivMessageInProfile);
        Dialog send = dialog();
        // With no text the message is refused with a toast and nothing is written.
        click(send, R.id.bDialogOk);
        assertTrue(toastIs(R.string.add_a_message));
        type(send, R.id.etContent, "hi kate");
        click(send, R.id.bDialogOk);
        // The message is stored under the recipient's path; its map text contains msg=.
        assertTrue(String.valueOf(fb("private_messages/kate")).contains("msg=hi kate"));
        PrivateMessage hello = new PrivateMessage("2024-01-01 10:00", "jack", "ivan", "hello ivan");
        db.child("private_messages/ivan").push().setValue(hello);
        shadowOf(Looper.getMainLooper()).idle();
        // An incoming message is taken out of the own Firebase path and counted in the messages
        // drawer badge as 1.
        assertNull(fb("private_messages/ivan"));
        assertEquals("1", text(row(a.findViewById(R.id.left_rv), a.getString(R.string.messages_drawer)), R.id.tvCount));
        // Pushed a second time, the same message still gives one row in the list.
        db.child("private_messages/ivan").push().setValue(hello); // the same message again is not stored twice
        leftDrawer(a, R.string.messages_drawer);
        Dialog messages = dialog();
        RecyclerView list = view(messages, R.id.rvPrivateMessage);
        assertEquals(1, count(list));
        TabLayout tabs = view(messages, R.id.tabLayout);
        tabs.selectTab(tabs.getTabAt(1));
        // The second tab also lists one message.
        assertEquals(1, count(list));

        // Reports and statistics
        leftDrawer(a, R.string.fight_report);
        RecyclerView reports = view(dialog(), R.id.rv_reports);
        waitFor(() -> count(reports) == 1);
        leftDrawer(a, R.string.statistics_drawer);
        Dialog stats = dialog();
        // The numbers are read once the progress bar is gone, and must equal the server's three
        // answers in order.
        waitFor(() -> view(stats, R.id.bigProgressBar).getVisibility() == View.GONE);
        assertEquals(http("getAllUsers") + " " + http("getUsersOnline") + " " + http("getMaxUsersOnline"), text(stats, R.id.usersRegisteredValue)
                + " " + text(stats, R.id.usersOnlineValue) + " " + text(stats, R.id.maxNumberOnlineValue));

        // Profile points
        leftDrawer(a, R.string.profile_drawer);
        Dialog points = dialog();
        // Free points and base strength come from the server values set at the start of the test.
        assertEquals("3 5", text(points, R.id.freePointsToAssignValue) + " " + text(points, R.id.strengthBase));
        click(points, R.id.hpPlus);
        click(points, R.id.hpPlus);
        click(points, R.id.ok);
        // Two HP points give 100 + 2 = 102 max HP and leave 3 - 2 = 1 free point; strength is
        // unchanged.
        waitFor(() -> "102".equals(http("getHpMax?name=ivan")) && "1".equals(http("getPointsUnass?name=ivan")));
        assertEquals("5", http("getStrength?name=ivan"));
        click(points, R.id.mpPlus);
        click(points, R.id.ok);
        // One MP point gives 10 + 1 = 11 max MP and uses the last free point.
        waitFor(() -> "11".equals(http("getMpMax?name=ivan")) && "0".equals(http("getPointsUnass?name=ivan")));
    }
}
