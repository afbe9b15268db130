/*
 * Shows recent search words in a RecyclerView, one row per string, and reports a tap on a row and
 * a tap on its delete icon to two separate listeners, each with the row position and word. The
 * list is kept by reference and setList only swaps that reference, so the caller must call a
 * notify method before rows refresh.
 */
package com.tortatix.module.mail.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.lib.base.listener.OnItemClickListener;
import com.tortatix.module.mail.R;

import java.util.List;

public class RecentSearchHistoryAdapter extends RecyclerView.Adapter<RecentSearchHistoryAdapter.VH> {

    private List<String> list;

    private OnItemClickListener<String> onDeleteListener;
    private OnItemClickListener<String> onItemClickListener;

    public RecentSearchHistoryAdapter(List<String> list) {
        this.list = list;
    }

    public void setOnDeleteListener(OnItemClickListener<String> onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setOnItemClickListener(OnItemClickListener<String> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mail_search_recent_list_item, parent,
                false);
        return new VH(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        String word = list.get(position);
        holder.tvWord.setText(word);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before any history is
        // loaded.
        return list == null ? 0 : list.size();
    }

    class VH extends RecyclerView.ViewHolder {
        TextView tvWord;
        ImageView ivDelete;

        public VH(View convertView) {
            super(convertView);

            tvWord = convertView.findViewById(R.id.tvWord);
            ivDelete = convertView.findViewById(R.id.ivDelete);
            // Listeners are set once per holder, so the position is read at click time;
            // NO_POSITION, returned while a row is being removed or is not yet laid out, is
            // ignored.
            ivDelete.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // The word is taken from whatever list is current when the click happens, not from
                // the list at bind time.
                String item = list.get(position);
                if (onDeleteListener != null) {
                    onDeleteListener.onItemClick(ivDelete, position, item);
                }
            });
            convertView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                String item = list.get(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(convertView, position, item);
                }
            });
        }
    }
}
