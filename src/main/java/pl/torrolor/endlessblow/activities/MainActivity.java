/*
 * Runs the main menu: ads, menu buttons, Firebase messaging and an HP-regeneration info dialog
 * refreshed by a one-second Timer. A MainActivityPresenter handles the continue and rewarded-ad
 * logic and answers through the MainActivityContract.View methods here (continue start,
 * confirmation dialog, toasts). The timer, onStart and onStop share the timer field. The timer
 * also shares the next "+10 HP" time with the rest of the app through
 * MyApplication.remainingTimeToPlus10 and the "remaining_time" preference, which onStart reads to
 * re-arm the alarm.
 */
package pl.torrolor.endlessblow.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Timer;
import java.util.TimerTask;

import pl.torrolor.endlessblow.MyApplication;
import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.interfaces.MainActivityContract;
import pl.torrolor.endlessblow.other.SemiTransparentDialog;
import pl.torrolor.endlessblow.presenter.MainActivityPresenter;
import pl.torrolor.endlessblow.utility.Util;

public final class MainActivity extends BaseActivity implements MainActivityContract.View {

    private RewardedAd rewardedAd;
    /**
     * -1 until a radio button is picked; 0 selects the online reward path, which needs text in the
     * field, and 1 selects the offline path.
     */
    private int radioPosition = -1;
    private MainActivityPresenter mainActivityPresenter;
    private Button buttonOkRewardedDialog;
    private EditText editTextRewardedDialog;
    private Timer timer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, initializationStatus -> {});
        // Built before the button listeners that call into it are set.
        mainActivityPresenter = new MainActivityPresenter(this, getDbHelper(), getRestModel());
        initRewardAd();
        initializeBannerAd(); //banner googleAd
        initButtonAddHp();
        initButtonOnlineGame();
        initButtonContinue();
        initButtonNewGame();
        initButtonContact();
        initButtonHighScore();
        initButtonExit();
        FirebaseApp.initializeApp(this.getApplicationContext());
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // Only logs whether the messaging token could be fetched; the token itself is not used
        // here.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                return;
            }
            Log.d("TAG", "FCM registration token fetched");
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A positive saved time, written by the timer task while HP is below max, re-arms the
        // alarm with that value.
        if (getPrefs().getLong("remaining_time", 0L) > 0L) {
            setAlarm(getPrefs().getLong("remaining_time", 0L));
        }
        // Runs on every onStart, so each start builds a new dialog and Timer and overwrites the
        // timer field; onStop cancels it, as does initAndStartIntentContinue.
        initImageViewInfoContinue();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the refresh task started in onStart so it doesn't tick while the activity is
        // stopped.
        timer.cancel();
    }

    private void initButtonAddHp(){
        findViewById(R.id.tvAddHp).setOnClickListener(v -> {
            if (rewardedAd != null) {
                // The reward callback shows a toast and then the dialog where the player chooses
                // how to apply the reward.
                rewardedAd.show(MainActivity.this, rewardItem -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.close_ad_to_get_reward), Toast.LENGTH_SHORT).show();
                    showRewardedDialog();
                });
                // An ad shows only once, so the next one is loaded.
                rewardedAd = null;
                initRewardAd();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.ad_isnt_ready), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initButtonOnlineGame(){
        findViewById(R.id.onlineGame).setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), Credentials.class));
        });
    }

    private void initButtonContinue(){
        findViewById(R.id.bContinue).setOnClickListener(v -> {
            // The presenter holds the continue logic; initAndStartIntentContinue and
            // showDialogWithConfirmationOfContinue are this activity's side of that contract.
            mainActivityPresenter.handleButtonContinue();
        });
    }

    private void initImageViewInfoContinue(){
        View imageViewInfo = findViewById(R.id.ivInfoContinue);
        // The dialog and its views are created once per call and captured by the timer task, which
        // keeps updating them whether or not the dialog is showing.
        final SemiTransparentDialog dialog = new SemiTransparentDialog(MainActivity.this,R.layout.continue_info);
        final TextView tvCurrentHp = dialog.findViewById(R.id.currentHpValue);
        final TextView tvNextHp = dialog.findViewById(R.id.nextHpValue);
        final TextView tvFullHp = dialog.findViewById(R.id.fullHpValue);
        final TextView tvAdditionalInfo = dialog.findViewById(R.id.tvAdditionalInfo);
        // Fires at once and then every 1000 ms on the Timer thread; view updates are posted with
        // runOnUiThread, while the preference write below runs on the timer thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run(){
                runOnUiThread(() -> {
                    tvCurrentHp.setText(getDbHelper().getProfile().getHp()+" / "+getDbHelper().getProfile().getHpMax());
                    tvNextHp.setText("0 m");
                    long diff;
                    // No countdown known in memory or in preferences, so there is nothing to wait
                    // for.
                    if((((MyApplication) getApplicationContext()).remainingTimeToPlus10 == 0L) && getPrefs().getLong("remaining_time", 0L) == 0L){
                        diff = 0L;
                    }
                    else if (getDbHelper().getProfile().getHp() >= getDbHelper().getProfile().getHpMax()){
                        diff = 0L;
                    }
                    else{
                        if (getDbHelper().getProfile().getHp() >= getDbHelper().getProfile().getHpMax()){
                            ((MyApplication) getApplicationContext()).remainingTimeToPlus10 = 0;
                        }
                        // Seconds until the next +10 HP; for example, a target 90,000 ms ahead
                        // gives diff 90, shown as "1 m (90 s)".
                        diff = (((MyApplication) getApplicationContext()).remainingTimeToPlus10 - System.currentTimeMillis()) / 1000;
                        Log.e("remaining", String.valueOf(diff));
                        // Once the target has passed, the countdown restarts one hour plus one
                        // second ahead; this tick still shows the old diff, e.g. "0 m (0 s)".
                        if (diff < 1) {
                            ((MyApplication)getApplicationContext()).remainingTimeToPlus10 = System.currentTimeMillis()+3600000 + 1000;
                        }
                        tvNextHp.setText(diff / 60 + " m ("+diff+" s)");

                        // While a countdown runs, the extra hint is hidden; the checks below may
                        // show it again.
                        tvAdditionalInfo.setVisibility(View.GONE);

                    }
                    // Hourly 10-HP steps still needed after the next one. For example, hp 35 of
                    // 100 gives 6, so with diff 90 s the full time reads 6 * 60 + 1 = 361 m; hp 80
                    // gives 1.
                    long min = ((getDbHelper().getProfile().getHpMax() - getDbHelper().getProfile().getHp() - 1) / 10);
                    // The total time is shown only while a countdown exists; otherwise it reads "0
                    // m".
                    if(((MyApplication)getApplicationContext()).remainingTimeToPlus10 != 0L) {
                        tvFullHp.setText((min * 60) + (diff / 60) + " m");
                    }else{
                        tvFullHp.setText("0 m");
                    }
                    // A missing countdown with HP below max prompts the player to continue a game
                    // first.
                    if(((MyApplication) getApplicationContext()).remainingTimeToPlus10 == 0 && getDbHelper().getProfile().getHp() < getDbHelper().getProfile().getHpMax()){
                        tvAdditionalInfo.setVisibility(View.VISIBLE);
                        tvAdditionalInfo.setText(getString(R.string.continue_first));
                    }
                    if(getDbHelper().getProfile().getHp() == getDbHelper().getProfile().getHpMax()){
                        tvAdditionalInfo.setVisibility(View.VISIBLE);
                        tvAdditionalInfo.setText(getString(R.string.hp_is_fully_recovered));

                    }
                });
                // Saves the target time so onStart can re-arm the alarm after a restart; nothing
                // is written at full HP or without a countdown.
                if (getDbHelper().getProfile().getHp() < getDbHelper().getProfile().getHpMax() && ((MyApplication)getApplicationContext()).remainingTimeToPlus10 > 0){
                    getPrefsEditor().putLong("remaining_time", ((MyApplication)getApplicationContext()).remainingTimeToPlus10).apply();
                }
            }
        }, 0, 1000);
        imageViewInfo.setOnClickListener(view -> {
            dialog.show();
        });
    }

    private void initButtonNewGame(){
        Button buttonPlay = findViewById(R.id.buttonPlay);
        buttonPlay.setOnClickListener(v -> {
            Intent i = new Intent(getApplicationContext(), GameActivity.class);
            i.putExtra("continue",false);
            // Starting a new game needs confirmation; the intent carries continue=false.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.new_game2)
                    .setMessage(R.string.you_sure_to_start_new_game)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        startActivity(i);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        });
    }

    private void initButtonHighScore(){
        findViewById(R.id.buttonScore);
    }

    private void initButtonContact(){
        findViewById(R.id.buttonContact).setOnClickListener(v -> {
            Util.sendEmail(this);
        });
    }

    private void initButtonExit(){
        findViewById(R.id.buttonExit).setOnClickListener(v -> {
            // Sends the user to the home screen instead of finishing this activity.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        });
    }

    @Override
    public void onBackPressed() {
            // Back does the same as Exit, but without FLAG_ACTIVITY_CLEAR_TOP.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
    }

    private void initRewardAd(){
        AdRequest adRequest = new AdRequest.Builder().build();

          // rewardedAd is assigned only on a successful load, from onCreate and after each show.
          // Until then the add-HP button reports that the ad isn't ready.
          RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID", adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    MainActivity.this.rewardedAd = ad;

                }
            });
    }


    public void showToastHpOnlineRegenerated(){
        Toast.makeText(getApplicationContext(), getString(R.string.if_that_user_exists), Toast.LENGTH_LONG).show();
    }
    public void showToastHpOfflineRegenerated(int hpToPlus){
        // Fills the hp_regenerated format with the amount restored, e.g. 10.
        Toast.makeText(getApplicationContext(), String.format(getString(R.string.hp_regenerated),hpToPlus), Toast.LENGTH_LONG).show();
    }
    public void showToastMaxHpOfflineRegenerated(){
        Toast.makeText(getApplicationContext(), getString(R.string.you_have_max_hp), Toast.LENGTH_LONG).show();
    }


    public void showRewardedDialog() {
        final Dialog dialog = new SemiTransparentDialog(MainActivity.this, R.layout.rewarded_dialog_layout);
        buttonOkRewardedDialog = dialog.findViewById(R.id.buttonOk);
        editTextRewardedDialog = dialog.findViewById(R.id.et);
        editTextRewardedDialog.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // The text only matters on the online choice: non-empty text enables OK and empty text
            // disables it.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (radioPosition == 0){
                    if (!editTextRewardedDialog.getText().toString().equals("")) {
                        buttonOkRewardedDialog.setEnabled(true);
                    }
                    else if (editTextRewardedDialog.getText().toString().equals("")){
                        buttonOkRewardedDialog.setEnabled(false);
                    }
                }
            }
            public void afterTextChanged(Editable s) {}
        });

        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The position of the checked button among the group's children.
            radioPosition = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
            if (radioPosition == 0 && editTextRewardedDialog.getText().toString().equals("")) {
                buttonOkRewardedDialog.setEnabled(false);
            }
            if (radioPosition == 1){
                buttonOkRewardedDialog.setEnabled(true);
            }
        });
        // A click with no choice made (radioPosition -1) does nothing and leaves the dialog open.
        buttonOkRewardedDialog.setOnClickListener(v -> {
            if (radioPosition == 0){
                // The online path hands the entered text to the presenter.
                mainActivityPresenter.handleEarnedRewardedAdOnline(editTextRewardedDialog.getText().toString());
                dialog.dismiss();
            }
            if (radioPosition == 1){
                mainActivityPresenter.handleEarnedRewardedAdOffline();
                dialog.dismiss();
            }
        });
        dialog.show();
    }



    private void initializeBannerAd() {
        // The banner is added in code, centred at the bottom of the main layout, and an ad is
        // requested right away.
        RelativeLayout relativeLayout = findViewById(R.id.main);
        AdView adView = new AdView(MainActivity.this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        adView.setLayoutParams(params);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.BANNER);

        relativeLayout.addView(adView);

        // Initiate a request to load an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    @Override
    public void initAndStartIntentContinue() {
        // Continue is only allowed after a new game has been initialised; otherwise a toast tells
        // the player to start one.
        if(getPrefs().getBoolean("afterNewGameInit", false)){
            if(timer != null){
                // Stops the HP refresh before leaving for the game.
                timer.cancel();
            }
            Intent intent = new Intent(MainActivity.this, GameActivity.class);
            intent.putExtra("continue",true);
            startActivity(intent);
        }
        else{
            Toast.makeText(MainActivity.this, getString(R.string.start_new_game), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showDialogWithConfirmationOfContinue() {
        // OK passes the decision back to the presenter; Cancel just closes the dialog.
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.continue_game)
                .setMessage(R.string.continue_anyway)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    mainActivityPresenter.handleButtonContinueIfConfirmationYes();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
