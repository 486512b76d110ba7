/*
 * Bridges the game's screens to a Firebase Realtime Database tree with the branches positions,
 * user_stats, observed, chat_msgs and private_messages. Most read methods register value
 * listeners. Their callbacks rebuild lists held in this object's fields and push them straight
 * into the given views, adapters or game surface, so those fields are shared state written from
 * the callbacks. Write methods set or push values under the same paths, which fires any listener
 * already attached there. Level and experience read by getUserLvlExpExpRequired are cached in lvl
 * and exp, and setUserLevel and setUserExp build their writes from those cached values.
 */
package pl.torrolor.endlessblow.model;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lombok.Getter;
import lombok.Setter;
import pl.torrolor.endlessblow.activities.BaseActivity;
import pl.torrolor.endlessblow.adapters.ChatAdapter;
import pl.torrolor.endlessblow.adapters.LeftDrawerAdapter;
import pl.torrolor.endlessblow.adapters.PrivateMessagesAdapter;
import pl.torrolor.endlessblow.adapters.RightDrawerAdapter;
import pl.torrolor.endlessblow.dto.UsersOnlineDto2;
import pl.torrolor.endlessblow.interfaces.OnSearchUsersForValidatingObserved;
import pl.torrolor.endlessblow.other.GameMainSurface;
import pl.torrolor.endlessblow.utility.DBHelper;
import pl.torrolor.endlessblow.utility.Position;

/**
 * Implements the observer callback so that getObserved can hand this object to RestModel and get
 * the validated users back in onSearchUsersForValidatingObservedFinished.
 */
public class FirebaseDbModel implements OnSearchUsersForValidatingObserved {
    @Getter
    private final Context context;
    @Getter
    private final DatabaseReference mDatabase;
    @Getter
    private final DBHelper dbHelper;
    @Getter
    private final RestModel restModel;
    /**
     * Rebuilt on each positions snapshot, holding only entries whose logged flag is true; the
     * nested user_stats listener reads it to add players.
     */
    @Getter
    private final List<UsersOnlineDto2> usersOnline = new ArrayList<>();
    @Setter
    @Getter
    private List<ChatMsg> newMsgs;
    @Setter
    @Getter
    private List<ChatMsg> oldMsgs = new ArrayList<>();
    /**
     * Loop counter for the observed-list callback; as a field it can be read inside that
     * callback's stream lambda, which a changing local variable could not be.
     */
    @Setter
    @Getter
    private int i;
    /**
     * Loop counter for the user_stats callback in getUsersPositions.
     */
    @Setter
    @Getter
    private int j;
    /**
     * Cached level of the signed-in user, starting at 1 and updated by getUserLvlExpExpRequired;
     * setUserLevel writes this value plus one.
     */
    @Setter
    @Getter
    private int lvl = 1;
    /**
     * Level of the player read last, set either by the per-player loop in getUsersPositions or by
     * getUserLvl.
     */
    @Setter
    @Getter
    private int lvlOfPlayer;
    /**
     * Cached experience updated by getUserLvlExpExpRequired; setUserExp writes this value plus
     * five.
     */
    @Setter
    @Getter
    private int exp = 0;
    /**
     * Own x position from the positions branch, already multiplied by display density; it keeps
     * its last value when a stored coordinate is missing.
     */
    @Getter
    @Setter
    private float x;
    @Getter
    @Setter
    private float y;
    /**
     * Within this class it is only cleared, on each positions snapshot.
     */
    @Getter
    @Setter
    private List<Position<Integer, Integer>> centeredPositions = new ArrayList<>();
    @Getter
    @Setter
    private ArrayList<PrivateMessage> allNewPrivateMessages;
    @Getter
    @Setter
    private ArrayList<PrivateMessage> filteredNewPrivateMessages = new ArrayList<>();
    @Getter
    @Setter
    private ArrayList<PrivateMessage> oldPrivateMessages;
    @Getter
    @Setter
    private PrivateMessagesAdapter privateMessageAdapter;
    /**
     * False while a private message fetch is pending, and set to true once its callback has
     * refreshed the list.
     */
    @Getter
    @Setter
    private boolean isReceivedNewMessage = true;
    /**
     * Kept together with ref so the listener attached by getPrivateMessages can be removed from
     * that same inbox path.
     */
    @Getter
    @Setter
    private ValueEventListener eventListener;
    @Getter
    @Setter
    private DatabaseReference ref;
    /**
     * Current user_stats listener created by getUsersPositions, kept so the next positions change
     * can remove it before adding its replacement.
     */
    private ValueEventListener userStatsListener;

    /**
     * The context must be a BaseActivity because the RestModel is taken by casting it; any other
     * Context throws ClassCastException.
     */
    public FirebaseDbModel(Context context) {
        this.context = context;
        this.mDatabase = FirebaseDatabase.getInstance().getReference();
        this.dbHelper = new DBHelper(context);
        this.restModel = ((BaseActivity) context).getRestModel();
    }

    /**
     * Listens on the whole positions branch, so a change to any user's position reruns this
     * callback.
     */
    public void getUsersPositions(String login, GameMainSurface gameMainSurface) {
        mDatabase.child("positions").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both coordinates must exist before scaling. Stored integers are multiplied by
                // the display density, e.g. x 100 at density 2.0 becomes 200.
                if (dataSnapshot.child(login).child("x").getValue() != null && dataSnapshot.child(login).child("y").getValue() != null) {
                    x = dataSnapshot.child(login).child("x").getValue(Integer.class) * gameMainSurface.getResources().getDisplayMetrics().density;
                    y = dataSnapshot.child(login).child("y").getValue(Integer.class) * gameMainSurface.getResources().getDisplayMetrics().density;
                }

                usersOnline.clear();
                centeredPositions.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // getValue(Boolean.class) returns null when logged is absent, so the null
                    // check comes first to avoid unboxing a null.
                    if (ds.child("logged").getValue(Boolean.class) != null && ds.child("logged").getValue(Boolean.class)) {
                        usersOnline.add(new UsersOnlineDto2(ds.child("login").getValue(String.class),
                                ds.child("currentMap").getValue(String.class),
                                ds.child("x").getValue(Integer.class) * gameMainSurface.getResources().getDisplayMetrics().density,
                                ds.child("y").getValue(Integer.class) * gameMainSurface.getResources().getDisplayMetrics().density,
                                ds.child("node").getValue(Integer.class),
                                ds.child("logged").getValue(Boolean.class)
                        ));
                    }
                }

                // Each positions change replaces the levels listener of the one before.
                if (userStatsListener != null) mDatabase.child("user_stats").removeEventListener(userStatsListener);
                userStatsListener = mDatabase.child("user_stats").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Players are rebuilt from scratch; an online user with no stored lvl is
                        // left off the surface.
                        gameMainSurface.players.clear();
                        for (j = 0; j < usersOnline.size(); j++) {
                            if (dataSnapshot.child(usersOnline.get(j).getLogin()).child("lvl").getValue(Integer.class) != null) {
                                lvlOfPlayer = dataSnapshot.child(usersOnline.get(j).getLogin()).child("lvl").getValue(Integer.class);
                                gameMainSurface.addPlayer(
                                        usersOnline.get(j).getLogin(),
                                        usersOnline.get(j).getCurrentMap(),
                                        usersOnline.get(j).getNode(),
                                        lvlOfPlayer
                                );
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e("getLvlExpExpRequired", databaseError.getDetails());
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("getPositionsFirebase", databaseError.getDetails());
            }
        });
    }

    /**
     * Overwrites the whole position record for login with the dto's fields.
     */
    public void setUserPosition(UsersOnlineDto2 dto, String login) {
        mDatabase.child("positions").child(login).setValue(dto);
    }

    /**
     * Returns lvlOfPlayer as it is at the moment of the call; the single-value listener updates
     * that field only when its snapshot arrives.
     */
    public int getUserLvl(String login) {
        mDatabase.child("user_stats").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.child(login).child("lvl").getValue(Integer.class) != null) {
                    lvlOfPlayer = dataSnapshot.child(login).child("lvl").getValue(Integer.class);
                    Log.e("lvl3", String.valueOf(lvl));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("getLvlExpExpRequired", databaseError.getDetails());
            }
        });
        return lvlOfPlayer;
    }

    /**
     * Validation runs through RestModel first, and the result comes back through
     * onSearchUsersForValidatingObservedFinished below.
     */
    public void getObserved(String login, RightDrawerAdapter adapter, List<RightDrawerItem> items) {
        restModel.getUsersForValidatingObserved(login, this, adapter, items);
    }

    /**
     * Observed users are stored under observed/login and keyed by user name, so adding the same
     * name twice overwrites the earlier record.
     */
    public void addToObserved(String login, User user) {
        mDatabase.child("observed").child(login).child(user.getName()).setValue(user);
    }

    public void deleteFromObserved(String login, String name) {
        mDatabase.child("observed").child(login).child(name).removeValue();
    }

    /**
     * Every change to chat_msgs rebuilds the whole message list and builds a new adapter instead
     * of updating the existing one.
     */
    public void getChatMsgs(ChatAdapter.ItemClickListener itemClickListener, RecyclerView rv) {
        Log.e("chatMsgsFirebase1", "a");
        mDatabase.child("chat_msgs").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                newMsgs = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    newMsgs.add(new ChatMsg(
                            ds.child("time").getValue(String.class),
                            ds.child("name").getValue(String.class),
                            ds.child("msg").getValue(String.class)));
                }

                ChatAdapter adapter = new ChatAdapter(context, newMsgs);
                adapter.setClickListener(itemClickListener);
                // The scroll target is the last index; with no messages it is -1.
                rv.scrollToPosition(adapter.getItemCount() - 1);
                rv.setAdapter(adapter);
                Log.e("chatMsgsFirebase2", String.valueOf(adapter.getItemCount()));

                // oldMsgs holds a separate copy of the latest list, so later changes to newMsgs do
                // not reach it.
                oldMsgs = new ArrayList<>(newMsgs);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("getChatMsgsFirebase", databaseError.getDetails());
            }
        });
    }

    /**
     * The time comes from the device clock in 24-hour form, e.g. 9:05 pm becomes "21:05"; no date
     * is stored.
     */
    public void addChatMsgs(String name, String msg) {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        String time = String.format(Locale.ENGLISH, "%02d:%02d",
                hour, minute);

        // Each message gets its own key, and keys sort in the order sent.
        mDatabase.child("chat_msgs").push().setValue(new ChatMsg(time, name, msg));
    }

    /**
     * Writes the cached lvl plus one, e.g. a cached 3 stores 4; the listener from
     * getUserLvlExpExpRequired then reads 4 back into lvl.
     */
    public void setUserLevel(String login) {
        mDatabase.child("user_stats").child(login).child("lvl").setValue(lvl + 1);
    }

    /**
     * Adds a fixed 5 to the cached exp, e.g. a cached 40 stores 45.
     */
    public void setUserExp(String login) {
        mDatabase.child("user_stats").child(login).child("exp").setValue(exp + 5);
    }

    /**
     * Listens on all of user_stats, so a change to any user's stats refreshes these three views.
     */
    public void getUserLvlExpExpRequired(String login, TextView txtLvl, TextView txtExp, TextView txtExpRequired) {
        mDatabase.child("user_stats").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A new user gets lvl 1 and exp 0. These writes fire this listener again, and on
                // that second pass the values are read normally.
                if (dataSnapshot.child(login).child("lvl").getValue() == null) {
                    mDatabase.child("user_stats").child(login).child("lvl").setValue(1);
                }

                if (dataSnapshot.child(login).child("exp").getValue() == null) {
                    mDatabase.child("user_stats").child(login).child("exp").setValue(0);
                }

                // On the first pass for a new user, lvl is still null in the snapshot, so the view
                // shows the previously cached value.
                if (dataSnapshot.child(login).child("lvl").getValue(Integer.class) != null) {
                    lvl = dataSnapshot.child(login).child("lvl").getValue(Integer.class);
                    Log.e("lvl1", String.valueOf(lvl));
                } else {
                    Log.e("lvl2", String.valueOf(lvl));
                }
                txtLvl.setText(String.valueOf(lvl));

                if (dataSnapshot.child(login).child("exp").getValue(Integer.class) != null) {
                    exp = dataSnapshot.child(login).child("exp").getValue(Integer.class);
                    Log.e("exp1", String.valueOf(exp));
                } else {
                    Log.e("exp2", String.valueOf(exp));
                }
                txtExp.setText(String.valueOf(exp));

                // Sums the requirement of every level from 0 to lvl+1 inclusive, e.g. lvl 2 adds
                // levels 0, 1, 2 and 3; the view then shows that total minus exp, the experience
                // still needed.
                int expR = 0;
                for (int i = 0; i <= lvl + 1; i++) {
                    expR += dbHelper.getExpRequirementsByLvl(i);
                }

                txtExpRequired.setText(String.valueOf(-exp + expR));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("getLvlExpExpRequired", databaseError.getDetails());
            }
        });
    }

    /**
     * Messages go into the recipient's inbox under private_messages/to with a pushed key, and the
     * date is kept to the minute.
     */
    public void addPrivateMessage(String name, String to, String msg) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        mDatabase.child("private_messages").child(to).push().setValue(new PrivateMessage(date, name, to, msg));
    }

    /**
     * name selects the Firebase inbox being read and login selects the locally stored messages
     * shown; the listener and its path are kept in eventListener and ref.
     */
    public void getPrivateMessages(String name, RecyclerView rvPrivateMessage, RecyclerView rvLeftDrawer, LeftDrawerAdapter adapter, String login) {
        isReceivedNewMessage = false;
        ref = mDatabase.child("private_messages").child(name);
        eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                allNewPrivateMessages = new ArrayList<>();
                filteredNewPrivateMessages = new ArrayList<>();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    allNewPrivateMessages.add(
                            new PrivateMessage(
                                    ds.child("date").getValue(String.class),
                                    ds.child("from").getValue(String.class),
                                    ds.child("to").getValue(String.class),
                                    ds.child("msg").getValue(String.class)
                            ));
                }

                // Each message addressed to name adds one to the count of the left drawer item at
                // index 1, e.g. three messages raise it by three; the drawer adapter is then set
                // again so it redraws.
                if (Stream.of(allNewPrivateMessages).anyMatch(m -> m.getTo().equals(name))) {
                    Toast.makeText(context, "You received new private message!", Toast.LENGTH_SHORT).show();

                    for (int i = 0; i < Stream.of(allNewPrivateMessages).filter(m -> m.getTo().equals(name)).collect(Collectors.toList()).size(); i++) {
                        adapter.drawerItemList.get(1).setCount(adapter.drawerItemList.get(1).getCount() + 1);
                    }

                    rvLeftDrawer.setAdapter(adapter);
                }

                filteredNewPrivateMessages.addAll(Stream.of(allNewPrivateMessages).filter(m -> m.getTo().equals(name)).collect(Collectors.toList()));

                // A message counts as new unless the local store already holds one with the same
                // to, from, date and text. Each new one is saved locally and the whole inbox under
                // name is removed from Firebase, which fires this listener again with an empty
                // snapshot.
                for (PrivateMessage msg : filteredNewPrivateMessages) {
                    if (Stream.of(dbHelper.getReceivedMessages(login))
                            .filter(m -> m.getTo().equals(msg.getTo()))
                            .filter(m -> m.getFrom().equals(msg.getFrom()))
                            .filter(m -> m.getDate().equals(msg.getDate()))
                            .noneMatch(m -> m.getMsg().equals(msg.getMsg()))) {
                        dbHelper.addReceivedMessage(msg);
                        mDatabase.child("private_messages").child(name).removeValue();
                    }
                }

                // The list shown comes from the local store, not from the snapshot.
                privateMessageAdapter = new PrivateMessagesAdapter(context, dbHelper.getReceivedMessages(login));
                rvPrivateMessage.setAdapter(privateMessageAdapter);
                isReceivedNewMessage = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("getChatMsgsFirebase", databaseError.getDetails());
            }
        };
        mDatabase.child("private_messages").child(name).addValueEventListener(eventListener);
    }

    /**
     * Reads the inbox once. Unlike getPrivateMessages, it saves every message addressed to name
     * without checking the local store for duplicates, and it does not remove the inbox.
     */
    public void getPrivateMessagesOneTime(String name, RecyclerView rv, String login) {
        isReceivedNewMessage = false;
        mDatabase.child("private_messages").child(name).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                allNewPrivateMessages = new ArrayList<>();
                filteredNewPrivateMessages = new ArrayList<>();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    allNewPrivateMessages.add(
                            new PrivateMessage(
                                    ds.child("date").getValue(String.class),
                                    ds.child("from").getValue(String.class),
                                    ds.child("to").getValue(String.class),
                                    ds.child("msg").getValue(String.class)
                            ));
                }

                // The toast depends on isReceivedNewMessage being true when the snapshot arrives;
                // this method clears the flag before registering and sets it again at the end of
                // this callback.
                if (isReceivedNewMessage && Stream.of(allNewPrivateMessages).filter(m -> m != null).anyMatch(m -> m.getTo().equals(name))) {
                    Toast.makeText(context, "You received new private message!", Toast.LENGTH_SHORT).show();
                }

                filteredNewPrivateMessages.addAll(Stream.of(allNewPrivateMessages).filter(m -> m.getTo().equals(name)).collect(Collectors.toList()));
                dbHelper.addReceivedMessages(filteredNewPrivateMessages);
                privateMessageAdapter = new PrivateMessagesAdapter(context, dbHelper.getReceivedMessages(login));
                rv.setAdapter(privateMessageAdapter);
                isReceivedNewMessage = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("getChatMsgsFirebase", databaseError.getDetails());
            }
        });
    }

    @Override
    public void onSearchUsersForValidatingObservedFinished(String login, List<User> usersAfterValidation, RightDrawerAdapter adapter, List<RightDrawerItem> items) {
        List<User> obs = new ArrayList<>();
        mDatabase.child("observed").child(login).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    obs.add(new User(
                            ds.child("name").getValue(String.class),
                            ds.child("loginStatus").getValue(Boolean.class),
                            ds.child("level").getValue(Integer.class),
                            ds.child("exp").getValue(Integer.class),
                            ds.child("gold").getValue(Integer.class),
                            ds.child("regDate").getValue(Long.class),
                            ds.child("lastVisited").getValue() != null ? ds.child("lastVisited").getValue(Long.class) : 0L));
                }

                for (i = 0; i < obs.size(); i++) {
                    if (Stream.of(items)
                            .filter(item -> item != null)
                            .filter(item -> item.getUser() != null)
                            .filter(item -> item.getUser().getName() != null)
                            .noneMatch(item -> item.getUser().getName().equals(obs.get(i).getName()))) {

                        // subList(i, i + 1) holds just the i-th observed user.
                        for (User u : obs.subList(i, i + 1)) {
                            if (Stream.of(usersAfterValidation).anyMatch(u2 -> u2.getName().equals(u.getName()))) {
                                items.add(5, new RightDrawerItem.Builder(-1).user(u).title(u.getName()).build());
                            } else {
                                deleteFromObserved(login, u.getName());
                            }
                        }

                        // notifyDataSetChanged runs after each user not yet in items, whether that
                        // user was added or deleted.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("getPositionsFirebase", databaseError.getDetails());
            }
        });
    }
}
