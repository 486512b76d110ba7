/*
 * Hosts the game: onCreate puts a fresh GameMainFragment in the content frame, loads an
 * interstitial ad and sends users who have not finished the demo to Demo first. For online games,
 * onStart schedules a user ping after 15 seconds and watches connectivity, showing a blocking
 * dialog on disconnect, and onStop logs out and cancels both. For offline games, onStart clears
 * the stored remaining time and cancels the alarm that onPause sets about an hour ahead, and
 * onPause also opens MainActivity unless the interstitial ad is on screen. The activity registers
 * itself with MyApplication as the current activity and removes itself on destroy.
 */
package pl.torrolor.endlessblow.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import lombok.Getter;
import pl.torrolor.endlessblow.MyApplication;
import pl.torrolor.endlessblow.R;

public final class GameActivity extends BaseActivity {

	/**
	 * Held in a field so the lambda can hand itself and its handler to setUserPing.
	 */
	private Runnable runnable = null;
	@Getter
	private FrameLayout frameLayout;
	private MyApplication myApplication;
	@Getter
	private boolean demo;
	private final Handler handlerCheckInternet = new Handler(Looper.getMainLooper());
	@Getter
	private final GameMainFragment gameMainFragment = new GameMainFragment();
	private Handler handlerSetPing;
	private AlertDialog dialogNoInternet;
	private Disposable networkSubscription;
	private InterstitialAd interstitialAd;
	/**
	 * Set when the ad is shown and cleared on dismissal or click; onPause reads it so that showing
	 * the ad does not send the user to MainActivity.
	 */
	private boolean interstitialAdOnScreen;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// A game screen made again (turned, or restored after its process ended) takes up the
		// stored game, which its first making has set up.
		if (savedInstanceState != null) getIntent().putExtra("continue", true);
		// No fragment is restored: this method always puts a fresh main fragment in place, and a
		// restored one would read this activity's objects before they are made.
		super.onCreate(null);

		setContentView(R.layout.game_activity);
		myApplication = (MyApplication) getApplicationContext();

		this.frameLayout = findViewById(R.id.content_frame);

		initInterstitialAd();

		// The extras are copied to Demo so it can pass the same online, login and continue values
		// back when it starts this activity again.
		demo = getPrefs().getBoolean("demo", false);
		if (!demo) {
			Intent intent = new Intent(this, Demo.class);
			intent.putExtra("userLogin", getLogin());
			intent.putExtra("onlineGame", isOnlineGame());
			intent.putExtra("continue", isContinueGame());
			startActivity(intent);
		}

		// The game fragment is added even when Demo is started, so it lies below the demo screen.
		replaceFragment(gameMainFragment);

	}

	@Override
	@SuppressLint("CheckResult")
	protected void onStart() {
		super.onStart();

		myApplication.setCurrentActivity(this);

		if (!isOnlineGame()) {
			// Offline only: the remaining time is reset to 0 and any alarm set by an earlier
			// onPause is cancelled while the game is in view.
			getPrefsEditor().putLong("remaining_time", 0).apply();
			getAlarmManager().cancel(getPendingIntent());
		}

		if (isOnlineGame()) {
			handlerSetPing = new Handler(Looper.getMainLooper());
			runnable = () -> getRestModel().setUserPing(getLogin(), handlerSetPing, runnable);
			// The first ping runs 15000 ms, that is 15 seconds, after onStart.
			handlerSetPing.postDelayed(runnable, 15000);
			networkSubscription = ReactiveNetwork.observeNetworkConnectivity(this)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(connectivity -> {
						// Only the DISCONNECTED state acts; each such event builds and shows a new
						// dialog.
						if (connectivity.state().equals(NetworkInfo.State.DISCONNECTED)) {
							dialogNoInternet = new AlertDialog.Builder(this).create();
							dialogNoInternet.setTitle(getString(R.string.no_internet));
							dialogNoInternet.setMessage(getString(R.string.return_to_main_activity));
							dialogNoInternet.setCancelable(false);
							dialogNoInternet.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (dialog, which) -> {
								// OK opens MainActivity without finishing this activity.
								startActivity(new Intent(this, MainActivity.class));
							});
							dialogNoInternet.show();
						}
					});
		}

	}

	@Override
	public void onBackPressed() {
		// Back never reaches the default handling, so it neither pops the fragment back stack nor
		// finishes; only Yes leaves, by starting MainActivity.
		new AlertDialog.Builder(this)
				.setMessage(this.getString(R.string.you_want_to_exit))
				.setCancelable(false)
				.setPositiveButton(this.getString(R.string.yes),
						(dialog, which) -> startActivity(new Intent(getApplicationContext(), MainActivity.class)))
				.setNegativeButton(this.getString(R.string.no),
						(dialog, which) -> dialog.cancel())
				.create()
				.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		clearActivity();

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isOnlineGame()) {
			getRestModel().logout(getLogin());
			// handlerSetPing and networkSubscription are made only in onStart for online games, so
			// the same check guards them here.
			handlerSetPing.removeCallbacksAndMessages(null);
			networkSubscription.dispose();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!isOnlineGame() && demo) {
			// The alarm time is now + 3,600,000 + 1,000 ms, so it fires one hour and one second
			// after the pause.
			setAlarm(System.currentTimeMillis() + 60 * 60 * 1000 + 1000);

			if (!interstitialAdOnScreen) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("from_game_activity", true);
				startActivity(intent);
			}

		}
		handlerCheckInternet.removeCallbacks(null);
	}

	public void replaceFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		boolean isMainFragment = fragment instanceof GameMainFragment;
		// The fragment is tagged "main_fragment" for a GameMainFragment and "pvp_fragment" for any
		// other type.
		ft.replace(R.id.content_frame, fragment, isMainFragment ? "main_fragment" : "pvp_fragment");
		ft.addToBackStack(isMainFragment ? "main_fragment" : "pvp_fragment");
		ft.commit();
	}

	private void clearActivity() {
		// The field is cleared only while it still names this activity, so a newer activity that
		// registered itself in its own onStart is kept.
		if (this.equals(myApplication.getCurrentActivity()))
			myApplication.setCurrentActivity(null);
	}

	public void showIntersitialAd() {
		if (interstitialAd != null) {
			// The flag is set before show() so the pause that the full-screen ad causes already
			// sees it.
			interstitialAdOnScreen = true;
			interstitialAd.show(this);
		}
	}

	private void initInterstitialAd() {
		InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
				// Until this callback runs, interstitialAd is null and showIntersitialAd does
				// nothing.
				GameActivity.this.interstitialAd = interstitialAd;
				GameActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdShowedFullScreenContent() {
						super.onAdShowedFullScreenContent();
						interstitialAdOnScreen = true;
					}

					@Override
					public void onAdDismissedFullScreenContent() {
						super.onAdDismissedFullScreenContent();
						interstitialAdOnScreen = false;
					}

					@Override
					public void onAdClicked() {
						super.onAdClicked();
						// A click clears the flag, so a pause that follows the click takes the
						// normal offline path and opens MainActivity.
						interstitialAdOnScreen = false;
					}
				});
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				// A failed load leaves no ad, so later calls to showIntersitialAd are skipped.
				interstitialAd = null;
			}
		});
	}

}
