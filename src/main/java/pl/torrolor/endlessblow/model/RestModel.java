/*
 * Runs the game server's calls for the game screen. Each public method builds a call on api and
 * hands it to send, which executes it on an io thread and brings the body or the error back on the
 * main thread. There the answer is logged or toasted, written into the given TextViews and
 * ChibiCharacter, or passed to a listener interface. The two fight polls share the main-looper
 * handler and the attackedByPoll and fightFinishedPoll fields. Starting a poll takes its pending
 * run off the handler, so only the newest poll of each kind keeps repeating.
 */
package pl.torrolor.endlessblow.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.adapters.ReportsAdapter;
import pl.torrolor.endlessblow.adapters.RightDrawerAdapter;
import pl.torrolor.endlessblow.adapters.SearchAdapter;
import pl.torrolor.endlessblow.interfaces.ApiInterface;
import pl.torrolor.endlessblow.interfaces.ContinousInterfaceWDIFFW;
import pl.torrolor.endlessblow.interfaces.ContinousInterfaceWPWAB;
import pl.torrolor.endlessblow.interfaces.MainActivityContract;
import pl.torrolor.endlessblow.interfaces.OnCopyPointsUnass;
import pl.torrolor.endlessblow.interfaces.OnFight;
import pl.torrolor.endlessblow.interfaces.OnIsFightingDownloaded;
import pl.torrolor.endlessblow.interfaces.OnPlayerBeingAttacked;
import pl.torrolor.endlessblow.interfaces.OnPlayerFinishedFight;
import pl.torrolor.endlessblow.interfaces.OnPointsUnassDownloaded;
import pl.torrolor.endlessblow.interfaces.OnSearchReports;
import pl.torrolor.endlessblow.interfaces.OnSearchUsers;
import pl.torrolor.endlessblow.interfaces.OnSearchUsersForValidatingObserved;
import pl.torrolor.endlessblow.utility.Api;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The game server's calls. Each request runs on the io scheduler and its answer comes back on the
 * main thread, where the views and listeners are updated. A server answer of "ok" means done.
 */
public class RestModel implements MainActivityContract.Model2 {

    private static final String TAG = RestModel.class.getSimpleName();
    /**
     * Pause between two checks of a continuous poll.
     */
    private static final long POLL_DELAY = 1000L;

    /**
     * Used for toasts, string resources and the adapters built from search answers.
     */
    private final Context context;
    private final ApiInterface api;
    /**
     * Polls are posted and re-posted here, on the main thread, where send also delivers answers,
     * so the poll fields are read and written on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The current attacker poll; each run compares itself with this field to learn whether a newer
     * call has replaced it.
     */
    private Runnable attackedByPoll;
    /**
     * The current fight-end poll, checked against each run the same way as attackedByPoll.
     */
    private Runnable fightFinishedPoll;

    public RestModel(Context context) {
        this.context = context;
        this.api = Api.getClient1Or2();
    }

    /**
     * A non-2xx answer goes to onFailure like a server that does not answer.
     */
    @SuppressLint("CheckResult")
    private <T> void send(Call<T> call, Consumer<T> onAnswer, Consumer<Throwable> onFailure) {
        // execute is the blocking Retrofit call, so it runs on the io scheduler; an exception it
        // throws, such as a lost connection, reaches onFailure through the error path.
        Single.fromCallable(call::execute)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Response<T> response) -> {
                    if (response.isSuccessful()) onAnswer.accept(response.body());
                    else onFailure.accept(new HttpException(response));
                }, onFailure);
    }

    /**
     * Only logs, for calls running in the background where the user is not waiting for a result.
     */
    private Consumer<Throwable> logError(String where) {
        return t -> Log.e(TAG, where + ": " + t);
    }

    /**
     * For calls the user started: besides the log, a toast says the server did not answer.
     */
    private Consumer<Throwable> toastError(String where) {
        return t -> {
            Log.e(TAG, where + ": " + t);
            Toast.makeText(context, context.getString(R.string.server_not_answering), Toast.LENGTH_SHORT).show();
        };
    }

    /**
     * Logs the server's text answer at debug level; the answer is not checked for "ok".
     */
    private Consumer<String> logAnswer(String where) {
        return answer -> Log.d(TAG, where + ": " + answer);
    }

    /**
     * checkLogin, addUser and forgotPassword pass the caller's consumers straight through, so the
     * caller decides how an answer is read and how a failure is shown.
     */
    public void checkLogin(User user, Consumer<String> onAnswer, Consumer<Throwable> onFailure) {
        send(api.checkLogin(user), onAnswer, onFailure);
    }

    public void addUser(User user, Consumer<String> onAnswer, Consumer<Throwable> onFailure) {
        send(api.addUser(user), onAnswer, onFailure);
    }

    public void forgotPassword(String email, Consumer<String> onAnswer, Consumer<Throwable> onFailure) {
        send(api.forgotPassword(email), onAnswer, onFailure);
    }

    @Override
    public void addHpAfterRewardedAd(final String login) {
        send(api.addHpAfterRewardedAd(login), logAnswer("addHpAfterRewardedAd"), logError("addHpAfterRewardedAd"));
    }

    public void logout(String login) {
        send(api.logout(login), logAnswer("logout"), logError("logout"));
    }

    /**
     * The next ping is posted on the handler once this one is answered or has failed.
     */
    public void setUserPing(String login, Handler handlerSetPing, Runnable runnable) {
        // Both branches post the runnable again, so a failing server does not stop the chain. The
        // 15000 ms count from the answer, so the spacing between pings is 15 s plus the request
        // time.
        send(api.setUserPing(login),
                answer -> handlerSetPing.postDelayed(runnable, 15000),
                t -> {
                    logError("setUserPing").accept(t);
                    handlerSetPing.postDelayed(runnable, 15000);
                });
    }

    public void getServerInfo() {
        // The server's info text is shown as it is, in a long toast.
        send(api.getServerInfo(), info -> Toast.makeText(context, info, Toast.LENGTH_LONG).show(), toastError("getServerInfo"));
    }

    public void setHpAkt(String login, int hp) {
        send(api.setHpAkt(login, hp), logAnswer("setHpAkt"), logError("setHpAkt"));
    }

    /**
     * The answer is shown as text and parsed to an int for the character.
     */
    public void getHpMax(String login, TextView tv, ChibiCharacter cc) {
        send(api.getHpMax(login), hpMax -> {
            tv.setText(hpMax);
            cc.setHpMax(Integer.parseInt(hpMax));
        }, logError("getHpMax"));
    }

    /**
     * The same answer sets both hp and hpAktOnline on the character.
     */
    public void getHpAkt(String login, TextView tv, ChibiCharacter cc) {
        send(api.getHpAkt(login), hp -> {
            tv.setText(hp);
            cc.setHp(Integer.parseInt(hp));
            cc.setHpAktOnline(Integer.parseInt(hp));
        }, logError("getHpAkt"));
    }

    public void getMpMax(String login, TextView tv, ChibiCharacter cc) {
        send(api.getMpMax(login), mpMax -> {
            tv.setText(mpMax);
            cc.setMpMax(Integer.parseInt(mpMax));
        }, logError("getMpMax"));
    }

    public void getMpAkt(String login, TextView tv, ChibiCharacter cc) {
        send(api.getMpAkt(login), mp -> {
            tv.setText(mp);
            cc.setMp(Integer.parseInt(mp));
        }, logError("getMpAkt"));
    }

    public void getGold(String login, TextView tv, ChibiCharacter cc) {
        send(api.getGold(login), tv::setText, logError("getGold"));
    }

    /**
     * The raw answer goes to the TextView first and is then handed to the listener together with
     * onCopyPointsUnass.
     */
    public void getPointsUnass(String login, TextView tv, OnPointsUnassDownloaded onPointsUnassDownloaded, OnCopyPointsUnass onCopyPointsUnass) {
        send(api.getPointsUnass(login), pointsUnass -> {
            tv.setText(pointsUnass);
            onPointsUnassDownloaded.onPointsUnassDownloaded(pointsUnass, onCopyPointsUnass);
        }, logError("getPointsUnass"));
    }

    /**
     * The base stats go to the profile dialog and to the character, as the offline profile does.
     */
    public void getPlayerStatistics(String login, TextView hpBaseTv, TextView mpBaseTv, TextView strengthBaseTv, TextView speedBaseTv, ChibiCharacter cc) {
        // String.valueOf is needed because TextView.setText with an int would take it as a string
        // resource id.
        send(api.getPlayerStatistics(login), stats -> {
            hpBaseTv.setText(String.valueOf(stats.getHpMax()));
            cc.setHpMax(stats.getHpMax());
            mpBaseTv.setText(String.valueOf(stats.getMpMax()));
            cc.setMpMax(stats.getMpMax());
            strengthBaseTv.setText(String.valueOf(stats.getStrength()));
            cc.setStrength(stats.getStrength());
            speedBaseTv.setText(String.valueOf(stats.getSpeed()));
            cc.setSpeed(stats.getSpeed());
        }, logError("getPlayerStatistics"));
    }

    /**
     * Like setPointsUnass and the set...Stat calls, this sends the value and only logs the
     * outcome; nothing local is changed.
     */
    public void setPointsAss(String login, int pointsAss) {
        send(api.setPointsAss(login, pointsAss), logAnswer("setPointsAss"), logError("setPointsAss"));
    }

    public void setPointsUnass(String login, int pointsUnass) {
        send(api.setPointsUnass(login, pointsUnass), logAnswer("setPointsUnass"), logError("setPointsUnass"));
    }

    public void setHpStat(String login, int hpStat) {
        send(api.setHpStat(login, hpStat), logAnswer("setHpStat"), logError("setHpStat"));
    }

    public void setMpStat(String login, int mpStat) {
        send(api.setMpStat(login, mpStat), logAnswer("setMpStat"), logError("setMpStat"));
    }

    public void setStrengthStat(String login, int strengthStat) {
        send(api.setStrengthStat(login, strengthStat), logAnswer("setStrengthStat"), logError("setStrengthStat"));
    }

    public void setAttackSpeedStat(String login, int attackSpeedStat) {
        send(api.setAttackSpeedStat(login, attackSpeedStat), logAnswer("setAttackSpeedStat"), logError("setAttackSpeedStat"));
    }

    /**
     * Returns the list the downloaded users are put in; the answer sets a new SearchAdapter on rv.
     */
    public List<User> getUsers(RecyclerView rv, OnSearchUsers onSearchUsers, List<RightDrawerItem> rightItems, RightDrawerAdapter rightAdapter, String login) {
        // The list is returned at once, still empty, and filled only when the answer arrives. A
        // caller holding it sees the users later, or never if the call fails.
        List<User> users = new ArrayList<>();
        // Finished is called on both answer and failure, so every started search is closed.
        onSearchUsers.onSearchUsersStarted();
        send(api.getUsers(), answer -> {
            users.addAll(answer);
            rv.setAdapter(new SearchAdapter(context, users, rightItems, rightAdapter, login));
            onSearchUsers.onSearchUsersFinished();
        }, t -> {
            onSearchUsers.onSearchUsersFinished();
            toastError("getUsers").accept(t);
        });
        return users;
    }

    public void getSpecificUsers(RecyclerView rv, String pattern, boolean isOnline, OnSearchUsers onSearchUsers, List<RightDrawerItem> rightItems, RightDrawerAdapter rightAdapter, String login) {
        onSearchUsers.onSearchUsersStarted();
        // Unlike getUsers, the matching users go only into the new adapter; no list is returned.
        send(api.getSpecificUsersNames(pattern, isOnline), users -> {
            rv.setAdapter(new SearchAdapter(context, users, rightItems, rightAdapter, login));
            onSearchUsers.onSearchUsersFinished();
        }, t -> {
            onSearchUsers.onSearchUsersFinished();
            toastError("getSpecificUsers").accept(t);
        });
    }

    /**
     * Without an answer the observed users are left as they are, since an empty list would drop
     * them all.
     */
    public void getUsersForValidatingObserved(String login, OnSearchUsersForValidatingObserved listener, RightDrawerAdapter adapter, List<RightDrawerItem> items) {
        send(api.getUsers(), users -> listener.onSearchUsersForValidatingObservedFinished(login, users, adapter, items),
                logError("getUsersForValidatingObserved"));
    }

    public void getReports(RecyclerView rv, OnSearchReports onSearchReports, String login) {
        onSearchReports.onSearchReportsStarted();
        send(api.getPvpReports(login), reports -> {
            rv.setAdapter(new ReportsAdapter(context, reports, login));
            onSearchReports.onSearchReportsFinished();
        }, t -> {
            onSearchReports.onSearchReportsFinished();
            toastError("getReports").accept(t);
        });
    }

    /**
     * Each answer is written to its TextView and marks its flag (0 all, 1 online, 2 max online).
     */
    public void getAllUsers(MutableLiveData<boolean[]> flags, TextView tv) {
        // Only this one of the three statistics calls toasts a failure; the other two only log.
        send(api.getAllUsers(), answer -> showStatistic(flags, 0, tv, answer), toastError("getAllUsers"));
    }

    public void getUsersOnline(MutableLiveData<boolean[]> flags, TextView tv) {
        send(api.getUsersOnline(), answer -> showStatistic(flags, 1, tv, answer), logError("getUsersOnline"));
    }

    public void getMaxNumberOfUsersOnline(MutableLiveData<boolean[]> flags, TextView tv) {
        send(api.getMaxUsersOnline(), answer -> showStatistic(flags, 2, tv, answer), logError("getMaxUsersOnline"));
    }

    /**
     * The caller must have set a boolean[] with at least three entries on flags first, or getValue
     * returns null here. The array is changed in place and set again so that observers are
     * notified; setValue needs the main thread, which send provides.
     */
    private void showStatistic(MutableLiveData<boolean[]> flags, int flag, TextView tv, String answer) {
        tv.setText(answer);
        flags.getValue()[flag] = true;
        flags.setValue(flags.getValue());
    }

    /**
     * Asks whether the two players are fighting; the progress bar shows while waiting.
     */
    public void isFighting(String loginEnemy, String loginCurr, ProgressBar progressBar, OnIsFightingDownloaded onIsFightingDownloaded) {
        // The bar is shown before the request and hidden in both the answer and the failure
        // branch.
        progressBar.setVisibility(View.VISIBLE);
        // The server is asked with the current player's login first and the enemy's second.
        send(api.isFighting(loginCurr, loginEnemy), isFighting -> {
            progressBar.setVisibility(View.GONE);
            onIsFightingDownloaded.onIsFightingDownloaded(isFighting, loginCurr, loginEnemy);
        }, t -> {
            progressBar.setVisibility(View.GONE);
            toastError("isFighting").accept(t);
        });
    }

    /**
     * Starts the fight, or with isFinished ends it with its winner and adds the PvP report. A
     * refused start stays on the map; an ended fight always leaves the arena.
     */
    public void fight(String login1, String login2, OnFight onFight, boolean isFinished, String winner) {
        // Example: with isFinished true and answer "ok" a report stamped with the current time is
        // added and onFight runs. With isFinished true and any other answer there is no report,
        // but onFight still runs. With isFinished false, only "ok" leads to onFight; anything else
        // shows the already-fighting toast.
        send(api.fight(login1, login2, isFinished, winner), answer -> {
            if (isFinished && "ok".equals(answer))
                send(api.addPvpReport(System.currentTimeMillis(), login1, login2, winner), report -> {}, logError("addPvpReport"));
            if (isFinished || "ok".equals(answer))
                onFight.onFight(login1, login2);
            else
                Toast.makeText(context, context.getString(R.string.chosen_player_is_already_fighting), Toast.LENGTH_SHORT).show();
        }, toastError("fight"));
    }

    /**
     * Checks whom the player was attacked by; a non-empty answer is the attacker's login. With a
     * continuous owner the check repeats while the owner fragment is added, until an attacker is
     * found. A newer call replaces the running poll. Offline (no login) there is no server to ask.
     */
    public void whomPlayerWasAttackedBy(String login, OnPlayerBeingAttacked onPlayerBeingAttacked, ContinousInterfaceWPWAB continous) {
        // Returning before removeCallbacks leaves a poll started earlier with a login running.
        if (login == null) return;
        // Only a pending delayed run is taken off; a request already in flight is dropped later by
        // the identity checks.
        handler.removeCallbacks(attackedByPoll);
        attackedByPoll = new Runnable() {
            @Override
            public void run() {
                // Kept so the callbacks can tell whether this run still belongs to the current
                // poll.
                Runnable poll = this;
                Runnable repeat = () -> {
                    // A new check is posted only while this run is the current poll and
                    // isOwnerAdded holds.
                    if (poll == attackedByPoll && isOwnerAdded(continous)) handler.postDelayed(poll, POLL_DELAY);
                };
                send(api.whomPlayerWasAttackedBy(login), attacker -> {
                    // An answer for a replaced poll is ignored, so two overlapping polls never
                    // both notify.
                    if (poll != attackedByPoll) return;
                    // Example: an answer of "" posts the next check one second later; "bob" goes
                    // to the listener and nothing is posted, which ends the poll.
                    if (attacker != null && !attacker.isEmpty())
                        onPlayerBeingAttacked.onPlayerBeingAttackedChangeFragment(attacker);
                    else repeat.run();
                }, t -> {
                    // A failure repeats like an empty answer, so a dropped request does not end
                    // the poll.
                    logError("whomPlayerWasAttackedBy").accept(t);
                    repeat.run();
                });
            }
        };
        // The first check starts right away; its answer still arrives asynchronously.
        attackedByPoll.run();
    }

    /**
     * Watches the player's fights: being attacked goes to onPlayerBeingAttacked (see
     * whomPlayerWasAttackedBy), and the end of the fight with opponent, once the server no longer
     * reports it, to onPlayerFinishedFight. Listeners given as null are not watched.
     */
    public void whomPlayerIAmFightingWith(String login, String opponent, OnPlayerBeingAttacked onPlayerBeingAttacked, OnPlayerFinishedFight onPlayerFinishedFight,
                                          ContinousInterfaceWPWAB continousWPWAB, ContinousInterfaceWDIFFW continousWDIFFW) {
        if (onPlayerBeingAttacked != null)
            whomPlayerWasAttackedBy(login, onPlayerBeingAttacked, continousWPWAB);
        // The attack watch above can start even when this part is skipped.
        if (onPlayerFinishedFight == null || login == null) return;
        handler.removeCallbacks(fightFinishedPoll);
        fightFinishedPoll = new Runnable() {
            @Override
            public void run() {
                Runnable poll = this;
                Runnable repeat = () -> {
                    if (poll == fightFinishedPoll && isOwnerAdded(continousWDIFFW)) handler.postDelayed(poll, POLL_DELAY);
                };
                // Same server check as isFighting, with the player's own login first.
                send(api.isFighting(login, opponent), isFighting -> {
                    if (poll != fightFinishedPoll) return;
                    // The listener is called once; after a false answer nothing is posted, which
                    // ends this poll.
                    if (!isFighting) onPlayerFinishedFight.onPlayerFinishedFight(login, opponent, "");
                    else repeat.run();
                }, t -> {
                    logError("whomPlayerIAmFightingWith").accept(t);
                    repeat.run();
                });
            }
        };
        fightFinishedPoll.run();
    }

    /**
     * Only a Fragment that is currently added counts; any other owner, null included, allows a
     * single check and no repeats.
     */
    private boolean isOwnerAdded(Object continous) {
        return continous instanceof Fragment && ((Fragment) continous).isAdded();
    }
}
