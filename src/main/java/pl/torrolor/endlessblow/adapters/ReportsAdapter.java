/*
 * Shows a list of PvP reports in a RecyclerView, one row per PvpReport in the given list. Each row
 * is inflated from reports_item_layout and bound by position, filling in the report's date and the
 * two players' logins.
 */
package pl.torrolor.endlessblow.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.torrolor.endlessblow.R;
import pl.torrolor.endlessblow.model.PvpReport;
import pl.torrolor.endlessblow.utility.DBHelper;

/**
 * The row count follows the size of reportsPvp, so the caller's list decides what is shown.
 */
public class ReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    DBHelper dbHelper;
    List<PvpReport> reportsPvp;
    String login;

    /**
     * The list is kept by reference, so the caller must call a notify method after changing it for
     * the rows to update.
     */
    public ReportsAdapter(Context context, List<PvpReport> reportsPvp, String login) {
        this.context = context;
        dbHelper = new DBHelper(this.context);
        this.reportsPvp = reportsPvp;
        this.login = login;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.reports_item_layout, parent, false);

        return new ReportItemVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int pos) {
        // This cast holds because onCreateViewHolder only ever creates this class's own
        // ReportItemVH.
        ReportItemVH vh = (ReportsAdapter.ReportItemVH) holder;

        // String.valueOf turns whatever getDate returns into text; a null value shows as the word
        // "null" rather than throwing.
        vh.tvDate.setText(String.valueOf(reportsPvp.get(pos).getDate()));
        vh.tvLogin1.setText(String.valueOf(reportsPvp.get(pos).getLogin1()));
        vh.tvLogin2.setText(String.valueOf(reportsPvp.get(pos).getLogin2()));

        vh.bDetails.setOnClickListener(v -> {

        });

    }

    /**
     * Defers to the base adapter, so every row shares one view type and one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return reportsPvp.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binding a recycled row does no further
     * view searches.
     */
    public static class ReportItemVH extends RecyclerView.ViewHolder {

        TextView tvDate;
        TextView tvLogin1;
        TextView tvLogin2;
        Button bDetails;
        ImageView ivLogin1Result;
        ImageView ivLogin2Result;

        public ReportItemVH(@NonNull View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvLogin1 = itemView.findViewById(R.id.tv_login1);
            tvLogin2 = itemView.findViewById(R.id.tv_login2);
            ivLogin1Result = itemView.findViewById(R.id.iv_login1_result);
            ivLogin2Result = itemView.findViewById(R.id.iv_login2_result);
            bDetails = itemView.findViewById(R.id.b_details);
        }
    }

}
