/*
 * Lists users from a search, one numbered row per User. Tapping a name opens a UserDialog for that
 * user. The dialog is given the right drawer's item list, the user list and the drawer adapter, so
 * it can work on the drawer's watched list.
 */
package pl.torrolor.endlessblow.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.dialogs.UserDialog;
import pl.torrolor.endlessblow.model.RightDrawerItem;
import pl.torrolor.endlessblow.model.User;
import pl.torrolor.endlessblow.utility.DBHelper;

/**
 * rightDrawerItems and rightAdapter are only handed on to the dialog; this adapter never reads
 * them itself.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    DBHelper dbHelper;
    List<User> users;
    List<RightDrawerItem> rightDrawerItems;
    RightDrawerAdapter rightAdapter;
    String login;

    public SearchAdapter(Context context, List<User> users, List<RightDrawerItem> rightDrawerItems,
                         RightDrawerAdapter rightAdapter, String login) {
        this.context = context;
        dbHelper = new DBHelper(this.context);
        this.users = users;
        this.rightDrawerItems = rightDrawerItems;
        this.rightAdapter = rightAdapter;
        this.login = login;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.search_item_layout, parent, false);

        return new SearchItemVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int pos) {
        SearchItemVH vh = (SearchAdapter.SearchItemVH) holder;

        // The number shown counts from 1, so position 0 shows "1".
        vh.tvUserCount.setText(String.valueOf(pos + 1));
        vh.tvUserName.setText(String.valueOf(users.get(pos).getName()));

        // A name equal to exactly "Admin" is drawn in a fixed highlight color; all others are
        // black. The color is set in both branches so a recycled row does not keep the highlight.
        if (users.get(pos).getName().equals("Admin")) {
            vh.tvUserName.setTextColor(Color.parseColor("#FFD700"));
        } else {
            vh.tvUserName.setTextColor(Color.BLACK);
        }

        // The listener closes over pos; if the users list changes without a notify, it can point
        // at the wrong user.
        vh.tvUserName.setOnClickListener(v -> {

                    UserDialog userDialog = new UserDialog(context, login, users.get(pos));
                    userDialog.configureIvObserve(rightDrawerItems, users, pos, rightAdapter);
                    userDialog.show();
                }
        );

    }

    /**
     * Defers to the base adapter, so all rows use the same view type.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class SearchItemVH extends RecyclerView.ViewHolder {
        TextView tvUserCount;
        TextView tvUserName;

        public SearchItemVH(@NonNull View itemView) {
            super(itemView);
            tvUserCount = itemView.findViewById(R.id.userCount);
            tvUserName = itemView.findViewById(R.id.userName);
        }
    }

}
