/*
 * Shows private messages without click handling. Each holder caches its four text views once per
 * inflated row, and each bind sets them from the message at that position. The list is the
 * caller's own, held by reference, so the adapter must be notified after the list changes.
 */
package pl.torrolor.endlessblow.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.model.PrivateMessage;

/**
 * Private messages, received or sent, one row each with date, sender, receiver and text.
 */
public class PrivateMessagesAdapter extends RecyclerView.Adapter<PrivateMessagesAdapter.PrivateMessageVH> {

    private final LayoutInflater inflater;
    private final List<PrivateMessage> messages;

    public PrivateMessagesAdapter(Context context, List<PrivateMessage> messages) {
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @NonNull
    @Override
    public PrivateMessageVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PrivateMessageVH(inflater.inflate(R.layout.private_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PrivateMessageVH holder, int pos) {
        holder.tvDate.setText(messages.get(pos).getDate());
        holder.tvFrom.setText(messages.get(pos).getFrom());
        holder.tvTo.setText(messages.get(pos).getTo());
        holder.tvMsg.setText(messages.get(pos).getMsg());
    }

    @Override
    public int getItemCount() {
        // Read live from the caller's list, so an added message appears only after the adapter is
        // notified.
        return messages.size();
    }

    /**
     * Static, unlike the chat holder, because it needs nothing from the adapter instance.
     */
    public static class PrivateMessageVH extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvFrom;
        TextView tvTo;
        TextView tvMsg;

        public PrivateMessageVH(@NonNull View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvPmDate);
            tvFrom = itemView.findViewById(R.id.tvPmFrom);
            tvTo = itemView.findViewById(R.id.tvPmTo);
            tvMsg = itemView.findViewById(R.id.tvPmMsg);
        }
    }
}
