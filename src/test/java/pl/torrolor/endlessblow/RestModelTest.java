package pl.torrolor.endlessblow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;
import pl.torrolor.endlessblow.activities.Credentials;
import pl.torrolor.endlessblow.activities.GameActivity;
import pl.torrolor.endlessblow.adapters.RightDrawerAdapter;
import pl.torrolor.endlessblow.model.FirebaseDbModel;
import pl.torrolor.endlessblow.model.RestModel;
import pl.torrolor.endlessblow.model.RightDrawerItem;
import pl.torrolor.endlessblow.model.User;
import pl.torrolor.endlessblow.utility.Api;

/** The rules the online jobs rest on: RestModel's answers, refusals and silence; observed-user validation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RestModelTest {

    @AfterClass
    public static void forgetServer() throws Exception {
        // The property is set before resetApi, so whatever the Api builds next reads the new
        // address rather than this class's stopped server.
        System.setProperty("endlessblow.server", "http://127.0.0.1:9/");
        OnlineGameTest.resetApi();
    }

    /** A game server stand-in, set for the app's Api. */
    private static HttpServer serveAt() throws Exception {
        HttpServer server = GameServer.start(0);
        OnlineGameTest.base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("endlessblow.server", OnlineGameTest.base);
        OnlineGameTest.resetApi();
        return server;
    }

    @Test
    public void serverThatDoesNotAnswer() throws Exception {
        // Started and stopped at once, so the Api targets an address where nothing answers.
        serveAt().stop(0);
        Credentials c = Robolectric.buildActivity(Credentials.class).setup().get();
        ((EditText) c.findViewById(R.id.etCredentialsName)).setText("mia");
        ((EditText) c.findViewById(R.id.etCredentialsPassword)).setText("p");
        c.findViewById(R.id.bLogIn).performClick();
        // Logging in against the silent server is expected to open a chooser that wraps an
        // ACTION_SEND intent, not the game.
        OnlineGameTest.waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        ProgressBar progress = new ProgressBar(c);
        List<Boolean> answers = new ArrayList<>();
        // The callback must never run. The progress bar is visible during the call and gone after
        // it, and the not-answering toast is the only outcome.
        new RestModel(c).isFighting("a", "b", progress, (fighting, l1, l2) -> answers.add(fighting));
        assertEquals(View.VISIBLE, progress.getVisibility());
        OnlineGameTest.waitFor(() -> progress.getVisibility() == View.GONE);
        assertTrue(answers.isEmpty());
        assertEquals(c.getString(R.string.server_not_answering), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersAndRefusals() throws Exception {
        HttpServer server = serveAt();
        for (String login : new String[] {"nina", "omar", "pia"}) OnlineGameTest.register(login);
        Credentials c = Robolectric.buildActivity(Credentials.class).setup().get();
        RestModel rest = new RestModel(c);
        TextView gold = new TextView(c);
        // An unknown login is expected to log getGold with 404 and to leave the TextView empty.
        rest.getGold("nobody", gold, null);
        OnlineGameTest.waitFor(() -> ShadowLog.getLogsForTag("RestModel").stream().anyMatch(l -> l.msg.contains("getGold") && l.msg.contains("404")));
        assertEquals("", gold.getText().toString());
        rest.getGold("nina", gold, null);
        OnlineGameTest.waitFor(() -> "0".contentEquals(gold.getText()));

        List<String> fights = new ArrayList<>();
        rest.fight("nina", "omar", (l1, l2) -> fights.add(l1 + "-" + l2), false, "");
        OnlineGameTest.waitFor(() -> fights.size() == 1);
        // omar is still in the fight started just above, so this challenge is expected to be
        // refused with a toast. The final list check shows pia's callback never ran.
        rest.fight("pia", "omar", (l1, l2) -> fights.add(l1 + "-" + l2), false, "");
        OnlineGameTest.waitFor(() -> c.getString(R.string.chosen_player_is_already_fighting).equals(ShadowToast.getTextOfLatestToast()));
        // Passing true and "omar" reruns the same pair. The test then expects a PvP report for
        // nina with omar as whoWon.
        rest.fight("nina", "omar", (l1, l2) -> fights.add(l1 + "-" + l2), true, "omar");
        OnlineGameTest.waitFor(() -> fights.size() == 2);
        OnlineGameTest.waitFor(() -> OnlineGameTest.http("getPvpReports?login=nina").contains("\"whoWon\":\"omar\""));
        assertEquals(Arrays.asList("nina-omar", "nina-omar"), fights);

        // The API's typed answers: level and experience, online players' positions.
        OnlineGameTest.http("setNewLevel?name=nina");
        // After one setNewLevel and 7 experience, the typed answer is expected to read "2 7".
        OnlineGameTest.http("updateExp?name=nina&exp=7");
        User nina = Api.getClient1Or2().getLvlAndExp("nina").execute().body();
        assertEquals("2 7", nina.getLevel() + " " + nina.getExp());
        assertTrue(Api.getClient1Or2().getUsersOnlinePositions().execute().body().stream().anyMatch(u -> "omar".equals(u.getLogin()) && u.isLogged()));
        // The RxJava variant must return as many users as the plain getUsersOnline endpoint
        // reports as text.
        assertEquals(OnlineGameTest.http("getUsersOnline"), String.valueOf(Api.getClient1Or2().getUsersOnlinePositions2().blockingFirst().size()));
        server.stop(0);
    }

    @Test
    public void observedUsersAreValidatedAgainstTheServersList() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).create().get();
        FirebaseDatabase.getInstance().getReference().child("observed/rita/jack").setValue(new User("jack", true, 1, 0, 0, 1L, 1L));
        FirebaseDatabase.getInstance().getReference().child("observed/rita/zed").setValue(new User("zed", false, 1, 0, 0, 1L, 1L));
        // Five null slots come before any observed user, so the one user added is expected at
        // index 5.
        List<RightDrawerItem> items = new ArrayList<>(Arrays.asList(null, null, null, null, null));
        RightDrawerAdapter adapter = new RightDrawerAdapter(game, items, null, null, true, null, "rita");
        new FirebaseDbModel(game).onSearchUsersForValidatingObservedFinished("rita",
                Arrays.asList(new User("jack", "p"), new User("rita", "p")), adapter, items);
        OnlineGameTest.waitFor(() -> items.size() > 5);
        assertEquals(6, items.size());
        assertEquals("jack", items.get(5).getUser().getName());
        // zed is missing from the server list and is expected to be removed from Firebase. rita is
        // on the list but isn't observed, so only jack is added.
        assertNull(OnlineGameTest.fb("observed/rita/zed"));
    }
}
