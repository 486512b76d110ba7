/*
 * Static helpers that an Android game's screens call directly. They show a PvP result snackbar
 * inside GameActivity, open a mail chooser prefilled with device and app-version details, check
 * connectivity, snap touch points to grid cells, read bitmap and status-bar sizes, and post
 * high-priority notifications. The two email builders share createPhoneInfoTemplate and
 * getAppVersion to build their subjects. No state is kept between calls apart from the fixed
 * tolerance constant.
 */
package pl.torrolor.endlessblow.utility;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.activities.GameActivity;
import pl.torrolor.endlessblow.other.GameMainSurface;

public class Util {


    /**
     * Absolute difference below which approxEqual treats two values as equal; the comparison is
     * strict, so a gap of exactly 5 counts as unequal.
     */
    private static final int TOLERANCE = 5;

    public static boolean approxEqual(final double a, final double b) {

        double dx = (a - b);
        // Logs |a-b| both ways at error level on every call; both numbers are always identical.
        Log.e("approx", Math.abs(dx) + " " + Math.abs(b - a));
        return Math.abs(dx) < TOLERANCE;
    }


    public static void showPvpResultSnackbar(final Activity activity, final String myLogin, final String competitor, final String winner) {
        // The activity must be a GameActivity, because the snackbar anchors to its frame layout.
        // The empty message and indefinite length mean the inflated view supplies the content, and
        // the snackbar stays up until the dismiss button is pressed.
        Snackbar snackbar = Snackbar.make(((GameActivity) activity).getFrameLayout(), "", Snackbar.LENGTH_INDEFINITE);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();


        View snackbarView = activity.getLayoutInflater().inflate(R.layout.snackbar_info_about_finished_fight, null);

        ImageView ivResult = snackbarView.findViewById(R.id.iv_result);
        TextView tvFightWithX = snackbarView.findViewById(R.id.fight_with_x);

        // If winner matches neither login, for example after a draw or on a bad value, the image
        // and text keep whatever the layout defines. A null winner throws here.
        if (winner.equals(myLogin)) {
            ivResult.setImageResource(R.mipmap.thumb_up);
            tvFightWithX.setText(String.format(activity.getString(R.string.you_won_fight_with_x), competitor));
        } else if (winner.equals(competitor)) {
            ivResult.setImageResource(R.mipmap.thumb_down);
            tvFightWithX.setText(String.format(activity.getString(R.string.you_lost_fight_with_x), competitor));
        }

        (snackbarView.findViewById(R.id.b_dismiss_snackbar)).setOnClickListener(v -> snackbar.dismiss());
        snackbarLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.dark));

        // Index 0 places the custom view before the snackbar's own built-in message and action
        // views.
        snackbarLayout.addView(snackbarView, 0);
        snackbar.show();

    }

    public static boolean isValidEmail(CharSequence target) {
        // Null and empty input are rejected before the pattern runs, so the matcher never sees
        // them.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void composeEmailForCredentialError(Context context, String errorWhere, String error) {

        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setType("message/rfc822");

        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        // The subject has the form "<errorWhere> [maker][model][sdk][version]", so incoming mail
        // can be sorted by device and build.
        Email.putExtra(Intent.EXTRA_SUBJECT, errorWhere + " " + createPhoneInfoTemplate() + "[" + getAppVersion(context) + "]");

        Email.putExtra(Intent.EXTRA_TEXT, error);
        try {
            // A chooser lets the user pick a mail app; the toast only appears if starting it did
            // not throw.
            context.startActivity(Intent.createChooser(Email, "Send mail..."));
            Toast.makeText(context, R.string.do_not_change_email_body, Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, R.string.no_email_client, Toast.LENGTH_SHORT).show();
        }

    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns false when no network is active. Otherwise it reports whether that active
        // network is connected, asking the manager a second time.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public static String getAppVersion(Context context) {
        String ver = "";
        try {
            // Falls back to an empty string if the package lookup fails, so callers always get a
            // non-null string.
            ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * Example with cell width 100, bitmap width 40 and x=250: 100*(250/100+1) = 300, minus 50
     * gives 250, the cell centre, and minus 20 gives 230, the bitmap's left edge. A zero cell size
     * yields 0 instead of dividing by zero.
     */
    public static Position<Integer, Integer> centerPositions(final int x, final int y, final GameMainSurface gs) {
        // snaps the point to the centre of its grid cell, offset by half the player bitmap
        final int positionRefactoredX =
                (gs.getCellWidth() != 0) ? (gs.getCellWidth() * (x / gs.getCellWidth() + 1) - gs.getCellWidth() / 2) - gs.playerBitmap.getWidth() / 2 :
                        0;
        final int positionRefactoredY =
                (gs.getCellHeight() != 0) ?
                        (gs.getCellHeight() * (y / gs.getCellHeight() + 1) - gs.getCellHeight() / 2) - gs.playerBitmap.getHeight() / 2 :
                        0;

        return new Position<>(positionRefactoredX, positionRefactoredY);
    }

    public static String createPhoneInfoTemplate() {
        // Produces "[MANUFACTURER][MODEL][SDK_INT]" for the mail subjects.
        return "[" + Build.MANUFACTURER + "]" + "[" + Build.MODEL + "]" + "[" + Build.VERSION.SDK_INT + "]";
    }

    public static void sendEmail(final Activity activity) {
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setType("message/rfc822");

        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        Email.putExtra(Intent.EXTRA_SUBJECT,
                activity.getResources().getString(R.string.review_from_user) + " " + createPhoneInfoTemplate() + "[" + getAppVersion(activity) + "]");
        try {
            activity.startActivity(Intent.createChooser(Email, "Send mail..."));
            // This toast warns against changing the subject, because the subject carries the
            // device and version tags.
            Toast.makeText(activity, R.string.do_not_change_email_subject, Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, R.string.no_email_client, Toast.LENGTH_SHORT).show();
        }
    }

    public static Date getDateFromTimestamp(Timestamp timestamp) throws ParseException {
        Date utilDate = new Date(timestamp.getTime());
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        // Formatting to day/month/year and parsing back drops the time of day, in the default time
        // zone. A timestamp at 14:35 becomes 00:00 of the same day.
        return formatter.parse(formatter.format(utilDate));
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the same result as isNetworkConnected, but fetches the network info once and logs
        // each outcome.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo == null) {
            Log.d("internet", "no internet connection");
            return false;
        } else {
            if (netInfo.isConnected()) {
                Log.d("internet", " internet connection available...");
                return true;
            } else {
                Log.d("internet", " internet connection");
                return false;
            }
        }
    }

    public static int[] getCoinSizes(Context context) {
        int[] coinSize = new int[2];
        // Assumes the coin resource decodes to a BitmapDrawable; the result holds width at [0] and
        // height at [1], in bitmap pixels.
        BitmapDrawable coin = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.coin));
        coinSize[0] = coin.getBitmap().getWidth();
        coinSize[1] = coin.getBitmap().getHeight();

        return coinSize;
    }

    public static void setNavigationBarBlackColor(final Activity activity){
        // The navigation bar colour setter exists only from Lollipop onward, so older devices are
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(Color.BLACK);
        }
    }

    public int getStatusBarHeight(Context c) {
        int result = 0;
        // Looks up the platform's own dimension by name. It returns 0 when the identifier is
        // missing, since getIdentifier then gives 0.
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0)
            result = c.getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    public static void showNotification(Context context, int id, String text) {
        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. Re-creating an existing channel id on
        // each call leaves the first channel's importance in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.channel_name_hp_regeneration);
            String CHANNEL_ID = "channel-01";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.enableVibration(true);
            // The pattern waits 0 ms, then alternates 100 ms on and 100 ms off.
            mChannel.setVibrationPattern(new long[]{0, 100, 100, 100, 100, 100});
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // The builder must use the same id as the channel above. Its priority and vibrate settings
        // only take effect below Android O, where channels are absent.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel-01")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                .setSmallIcon(R.mipmap.main_icon)
                .setContentTitle("EndlessBlow")
                .setContentText(text);

        // Posting with an id already on screen replaces that notification rather than adding a new
        // one.
        mNotificationManager.notify(id, mBuilder.build());
    }

}
