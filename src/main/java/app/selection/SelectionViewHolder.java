package app.selection;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import no.soldetec.norgeskart.R;

/**
 * Row holder for the dialog list. Clicks go to the adapter's listener together with getAdapterPosition().
 */
public final class SelectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public final SelectionAdapter adapter;

    public final CompoundButton control;

    public final TextView titleView;

    public SelectionViewHolder(View view, SelectionAdapter adapter) {
        super(view);
        this.adapter = adapter;
        this.titleView = (TextView)view.findViewById(R.id.md_title);
        this.control = (CompoundButton)view.findViewById(R.id.md_control);
        view.setOnClickListener(this);
        adapter.owner.builder.getClass();
    }

    @Override
    public final void onClick(View v) {
        SelectionAdapter selectionAdapter = this.adapter;
        // Nothing happens without a listener or when getAdapterPosition() returns -1.
        if (selectionAdapter.listener != null && this.getAdapterPosition() != -1) {
            AlertDialogWrapper alertDialogWrapper = selectionAdapter.owner;
            if (alertDialogWrapper.builder.items != null && this.getAdapterPosition() < alertDialogWrapper.builder.items.size()) {
                CharSequence text = alertDialogWrapper.builder.items.get(this.getAdapterPosition());
            }
            ((AlertDialogWrapper) selectionAdapter.listener).onItemSelected(v, this.getAdapterPosition(), false);
        }
    }

    /**
     * A long click passes true as the last argument and returns the listener's answer. It returns
     * false when there is no listener or getAdapterPosition() is -1.
     */
    @Override
    public final boolean onLongClick(View v) {
        SelectionAdapter selectionAdapter = this.adapter;
        if (selectionAdapter.listener == null || this.getAdapterPosition() == -1) {
            return false;
        }
        AlertDialogWrapper alertDialogWrapper = selectionAdapter.owner;
        if (alertDialogWrapper.builder.items != null && this.getAdapterPosition() < alertDialogWrapper.builder.items.size()) {
            CharSequence text = alertDialogWrapper.builder.items.get(this.getAdapterPosition());
        }
        return ((AlertDialogWrapper) selectionAdapter.listener).onItemSelected(v, this.getAdapterPosition(), true);
    }
}
