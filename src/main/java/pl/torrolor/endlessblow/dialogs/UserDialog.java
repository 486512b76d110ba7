/*
 * Shows another player's profile in a semi-transparent dialog and lets the viewer send that player
 * a private message or add them to an observed list. The constructor fills the fields from the
 * given User and wires the message icon, and show() displays the inner dialog instead of this
 * Dialog. configureIvObserve is optional; when called after construction, it reveals the observe
 * icon and links it to the right drawer's list and adapter. Messages are written both to the local
 * database through DBHelper and to Firebase through FirebaseDbModel.
 */
package pl.torrolor.endlessblow.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Stream;

import java.sql.Timestamp;
import java.util.List;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.adapters.RightDrawerAdapter;
import pl.torrolor.endlessblow.model.FirebaseDbModel;
import pl.torrolor.endlessblow.model.RightDrawerItem;
import pl.torrolor.endlessblow.model.User;
import pl.torrolor.endlessblow.other.SemiTransparentDialog;
import pl.torrolor.endlessblow.utility.DBHelper;

public class UserDialog extends Dialog {

    /**
     * Name of the viewing user: the sender of messages, the owner of the observed list, and the
     * value used to hide messaging on one's own profile.
     */
    String login;
    Context context;
    /**
     * The dialog that is actually displayed; show() is redirected to it, and all views are looked
     * up in its layout.
     */
    Dialog d;
    private final FirebaseDbModel firebaseDbModel;
    private final DBHelper dbHelper;

    public final TextView tvUserName;
    public final TextView tvLevel;
    public final TextView tvExp;
    public final TextView tvGold;
    public final TextView tvRegDate;
    public final TextView tvLastVisited;
    public final ImageView ivLoginStatus;
    public final TextView tvLoginStatus;
    public final ImageView ivMessage;
    /**
     * Not final because it is looked up only when configureIvObserve runs; until then it stays
     * null.
     */
    public ImageView ivObserve;

    public UserDialog(Context context, String login, User user) {
        super(context);
        this.context = context;
        this.login = login;

        firebaseDbModel = new FirebaseDbModel(context);
        dbHelper =new DBHelper(context);
        dbHelper.getReadableDatabase();

        d = new SemiTransparentDialog(context, R.layout.user_layout);

        tvUserName = d.findViewById(R.id.tvNameInProfileValue);
        tvUserName.setText(user.getName());
        tvLevel = d.findViewById(R.id.tvLevelInProfileValue);
        tvLevel.setText(String.valueOf(user.getLevel()));
        tvExp = d.findViewById(R.id.tvExpInProfileValue);
        tvExp.setText(String.valueOf(user.getExp()));
        tvGold = d.findViewById(R.id.tvGoldInProfileValue);
        tvGold.setText(String.valueOf(user.getGold()));
        tvRegDate = d.findViewById(R.id.tvRegDateInProfilevalue);
        // java.sql.Timestamp treats the value as epoch milliseconds and prints it as yyyy-mm-dd
        // hh:mm:ss.fffffffff in the device's time zone.
        tvRegDate.setText(String.valueOf(new Timestamp(user.getRegDate())));
        tvLastVisited = d.findViewById(R.id.tvLastVisitedInProfilevalue);
        tvLastVisited.setText(String.valueOf(new Timestamp(user.getLastVisited())));
        ivLoginStatus = d.findViewById(R.id.ivLoginStatus);
        tvLoginStatus = d.findViewById(R.id.tvLoginStatus);
        if (!user.isLoginStatus()) {
            ivLoginStatus.setImageResource(R.mipmap.offline_icon);
            tvLoginStatus.setText("offline");
        } else {
            ivLoginStatus.setImageResource(R.mipmap.online_icon);
            tvLoginStatus.setText("online");
        }
        ivMessage = d.findViewById(R.id.ivMessageInProfile);
        // Messaging yourself is hidden by comparing the profile name with the viewer's login; the
        // click listener stays attached either way.
        if (user.getName().equals(login)) {
            ivMessage.setVisibility(View.GONE);
        } else {
            ivMessage.setVisibility(View.VISIBLE);
        }
        ivMessage.setOnClickListener(view -> {

            Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.send_message_layout);
            TextView tvTo = dialog.findViewById(R.id.tvTo);
            tvTo.setText(user.getName());
            EditText etContent = dialog.findViewById(R.id.etContent);
            Button bCancel = dialog.findViewById(R.id.bDialogCancel);
            bCancel.setOnClickListener(view1 -> {
                dialog.dismiss();
            });
            Button bSend = dialog.findViewById(R.id.bDialogOk);
            bSend.setOnClickListener(view1 -> {

                // Empty text only shows a hint toast. Non-empty text is saved locally as sent and
                // pushed to Firebase, then the field is cleared while the dialog stays open for
                // another message.
                if (!etContent.getText().toString().equals("")) {
                    dbHelper.addSentMessage(user.getName(), login, etContent.getText().toString());
                    firebaseDbModel.addPrivateMessage(login, user.getName(), etContent.getText().toString());
                    etContent.setText("");
                    Toast.makeText(context, context.getString(R.string.private_msg_sent), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.add_a_message), Toast.LENGTH_SHORT).show();
                }
            });

            dialog.show();
        });
    }

    @Override
    public void show() {
        d.show();
    }

    /**
     * Precondition: rightPanel must already hold at least five items, since a new entry is
     * inserted at index 5, and pos must be a valid index into listUsers.
     */
    public void configureIvObserve(List<RightDrawerItem> rightPanel, List<User> listUsers, int pos, RightDrawerAdapter rightAdapter) {
        ivObserve = d.findViewById(R.id.ivObserveInProfile);
        ivObserve.setVisibility(View.VISIBLE);
        ivObserve.setOnClickListener(view -> {
            // Duplicates are detected by user name alone, skipping null items, null users and null
            // names; a match only shows a toast and adds nothing.
            if (Stream.of(rightPanel).filter(rightDrawerItem -> rightDrawerItem != null)
                    .filter(rightDrawerItem -> rightDrawerItem.getUser() != null)
                    .filter(rightDrawerItem -> rightDrawerItem.getUser().getName() != null)
                    .noneMatch(rightDrawerItem -> rightDrawerItem.getUser().getName().equals(listUsers.get(pos).getName()))) {    //if item not exists
                rightPanel.add(5, new RightDrawerItem.Builder(-1).user(listUsers.get(pos)).title(listUsers.get(pos).getName()).build());
                firebaseDbModel.addToObserved(login, listUsers.get(pos));
                Toast.makeText(context, listUsers.get(pos).getName() + context.getString(R.string.added_to_observed), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.user_already_observed), Toast.LENGTH_LONG).show();
            }
            // Runs in both branches, so the drawer refreshes even when nothing was added.
            rightAdapter.notifyDataSetChanged();
        });
    }
}
