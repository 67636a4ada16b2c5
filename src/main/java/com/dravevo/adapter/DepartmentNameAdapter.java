/*
 * Shows each string of the given list as one white, single-line TextView built in code, so no
 * layout file is needed. Binding adds the separator to every entry but the last. Taps go to the
 * listener set through setOnItemClickListener, with the holder's current position. The list stays
 * owned by the caller, and changes to it show only after the caller notifies the adapter.
 */
package com.dravevo.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravevo.utils.BaseUtil;

import java.util.List;

/**
 * Breadcrumb of department names in a horizontal list; every entry but the last is followed by
 * " > ". Clicking an entry reports its position to the listener. Rows are built in code.
 */
public class DepartmentNameAdapter extends RecyclerView.Adapter<DepartmentNameAdapter.NameHolder> {

    private final List<String> names;
    /**
     * May stay null, in which case taps are ignored; it is read at click time, so it can be set or
     * replaced whenever the caller likes.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * The list is kept, not copied, so later changes show after a notify.
     */
    public DepartmentNameAdapter(List<String> names) {
        this.names = names;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        // Six dp converted to pixels for this screen, applied on the left, top and bottom only.
        int padding = BaseUtil.dip2px(parent.getContext(), 6);
        textView.setPadding(padding, padding, 0, padding);
        // Width wraps the text and height fills the row of the horizontal list.
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new NameHolder(textView);
    }

    @Override
    public void onBindViewHolder(final NameHolder holder, int position) {
        String name = names.get(position);
        // For the list ["A", "B", "C"] this yields "A > ", "B > " and "C". After an item is
        // appended, the old last entry gains its separator only once it is rebound, for example
        // through notifyDataSetChanged.
        holder.textView.setText(position < names.size() - 1 ? name + " > " : name);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at click time instead of the bound position, so
                    // it follows moves made after binding; it is RecyclerView.NO_POSITION (-1)
                    // while the holder is being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return names == null ? 0 : names.size();
    }

    static class NameHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        NameHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
