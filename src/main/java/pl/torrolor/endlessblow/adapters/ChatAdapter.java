/*
 * Binds a list it keeps by reference, so the caller owns msgs and must notify the adapter after
 * changing it. getItemCount reads the size live. Each row's holder caches its three text views
 * once, and binding fills them from the message at that position.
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
import pl.torrolor.endlessblow.model.ChatMsg;

/**
 * Chat messages, one row each with time, sender and text. A click on a row goes to the click
 * listener, when one is set.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatItemVH> {

    private final LayoutInflater inflater;
    private final List<ChatMsg> msgs;
    /**
     * Null until setClickListener is called; until then clicks on rows are ignored.
     */
    private ItemClickListener clickListener;

    public ChatAdapter(Context context, List<ChatMsg> msgs) {
        this.inflater = LayoutInflater.from(context);
        this.msgs = msgs;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ChatItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatItemVH(inflater.inflate(R.layout.chat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatItemVH holder, int pos) {
        holder.tvTime.setText(msgs.get(pos).getTime());
        holder.tvName.setText(msgs.get(pos).getName());
        holder.tvMsg.setText(msgs.get(pos).getMsg());
    }

    @Override
    public int getItemCount() {
        return msgs.size();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Not static, so each holder can read the adapter's current clickListener when a click
     * happens.
     */
    public class ChatItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTime;
        TextView tvName;
        TextView tvMsg;

        public ChatItemVH(@NonNull View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvChatTime);
            tvName = itemView.findViewById(R.id.tvChatName);
            tvMsg = itemView.findViewById(R.id.tvChatMsg);
            // The holder registers itself once per inflated row, and the listener is looked up at
            // click time. A later setClickListener therefore also applies to rows that already
            // exist.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or the data changed without a new layout, and that value is passed on
            // unchanged.
            if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
