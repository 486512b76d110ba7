/*
 * Shows the player-versus-player screen: it labels both players, reports a surrender to the
 * server, and hands control back to a new GameMainFragment when a fight ends. onCreate pulls the
 * REST model, Firebase model and login from the hosting activity, so the fragment must sit inside
 * a GameActivity. onViewCreated then wires the surface and the give-up button, and writes the
 * player's position from the main surface to Firebase. Both fight callbacks, onFight and
 * onPlayerFinishedFight, end by replacing this fragment. isPaused only mirrors the resume/pause
 * state.
 */
package pl.torrolor.endlessblow.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.dto.UsersOnlineDto2;
import pl.torrolor.endlessblow.interfaces.OnFight;
import pl.torrolor.endlessblow.interfaces.OnPlayerFinishedFight;
import pl.torrolor.endlessblow.model.FirebaseDbModel;
import pl.torrolor.endlessblow.model.RestModel;
import pl.torrolor.endlessblow.other.GameMainSurface;
import pl.torrolor.endlessblow.other.GamePvpSurface;
import pl.torrolor.endlessblow.utility.Util;

public class GamePvpFragment extends Fragment implements OnFight, OnPlayerFinishedFight {

    private TextView tv1Player, tv2Player;
    private GamePvpSurface gamePvpSurface;
    private GameMainSurface gameMainSurface;
    private String login;
    private RestModel restModel;
    private FirebaseDbModel firebaseDbModel;
    public String getLogin() {
        return login;
    }
    private String whoWon;


    private boolean isPaused;

    public GamePvpFragment() {
        super(R.layout.game_pvp_fragment);
    }

    /**
     * Keeps the main surface that onViewCreated reads (its fragment, current map, chibi position
     * and node) and whose context onPlayerFinishedFight uses; those paths rely on this
     * constructor.
     */
    public GamePvpFragment(GameMainSurface gameMainSurface) {
        super(R.layout.game_pvp_fragment);
        this.gameMainSurface = gameMainSurface;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so restModel, firebaseDbModel and login are set before the
        // click listener and the position write use them.
        getObjectsFromParent();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gameMainSurface.gameMainFragment.setSnackbarOpponentIsOfflineFirstTime(true);
        // Must come before the give-up listener can fire, because it assigns gamePvpSurface, which
        // that listener reads.
        addGameSufraceCallback(view);
        view.findViewById(R.id.button_give_up).setOnClickListener(v -> {
            // Surrender: the fight is reported with this fragment as the OnFight callback and the
            // flag true. The opponent is recorded in whoWon and shown as the winner in the
            // snackbar.
            restModel.fight(login, gamePvpSurface.getPlayerPvp().getLogin(),GamePvpFragment.this, true, ((GameActivity)requireContext()).getPlayerPvp().getLogin());
            whoWon = gamePvpSurface.getPlayerPvp().getLogin();
            Util.showPvpResultSnackbar(requireActivity(),login, gamePvpSurface.getPlayerPvp().getLogin(), gamePvpSurface.getPlayerPvp().getLogin());
        });
        tv1Player = view.findViewById(R.id.tv_player_1);
        tv1Player.setText(getLogin());
        tv2Player = view.findViewById(R.id.tv_player_2);
        tv2Player.setText(((GameActivity)requireContext()).getPlayerPvp().getLogin());

        // Publishes the current map title, chibi x/y and node under this player's login, with the
        // flag set to true.
        firebaseDbModel.setUserPosition(new UsersOnlineDto2(login, gameMainSurface.currentMap.getTitle(),gameMainSurface.chibi1.getX(),
                gameMainSurface.chibi1.getY(), gameMainSurface.chibiNode, true),
                login);
    }


    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }


    void getObjectsFromParent(){
        restModel = ((BaseActivity)requireActivity()).getRestModel();
        firebaseDbModel = ((BaseActivity)requireActivity()).getFirebaseDbModel();
        login = ((GameActivity)requireActivity()).getLogin();
    }
    @Override
    public void onFight(String whoWon, String whoLost) {
        // The winner and loser arguments are only logged past; any result returns to a new
        // GameMainFragment through the PVP surface's context.
        Log.e("onFightResult", "x");
        ((GameActivity) gamePvpSurface.getContext()).replaceFragment(new GameMainFragment());
}

    void addGameSufraceCallback(View view){
        // The callback only logs creation; no size or teardown handling is done here.
        gamePvpSurface = view.findViewById(R.id.gamePvpSurface);
        gamePvpSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                Log.e("surf created2", "a");
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            }
        });
    }



    @Override
    public void onPlayerFinishedFight(String login1, String login2, String whoWon) {
        // A whoWon equal to login1 logs a win and one equal to login2 logs a loss; in either case,
        // or neither, the fragment is replaced. A null whoWon throws at equals.
        if (whoWon.equals(login1)) {
            Log.e("onPlayerFinishedFight", "you won with " + login2);
        }
        else if (whoWon.equals(login2)) {
            Log.e("onPlayerFinishedFight", "you lose with " + login2);
        }

        ((GameActivity) gameMainSurface.getGameContext()).replaceFragment(new GameMainFragment());
    }
}
