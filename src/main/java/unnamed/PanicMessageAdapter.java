/*
 * Binds a list of pending panic messages to RecyclerView rows that show each needy person's name.
 * A tap on a row opens the do-not-panic activity with that message and then dismisses the dialog
 * that owns the list. The adapter keeps the caller's list by reference, so changes to that list
 * show only after the adapter is notified.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvivel.commons.panicflow.DoNotPanicActivity;
import lanvivel.commons.smsmodule.PanicMessage;

import java.util.ArrayList;

/**
 * Rows of PendingPanicDialog, one per pending panic, showing the needy person's name. Tapping a row
 * opens that panic's SOS screen (as CloveNetService does for a new alert), marked as picked from a
 * screen's list, and closes the dialog.
 */
public class PanicMessageAdapter extends RecyclerView.Adapter<PanicMessageAdapter.PanicViewHolder> {

    private Context context;
    private ArrayList<PanicMessage> panicMessages;
    /**
     * Held so that a row tap can close the dialog once a panic screen has been opened.
     */
    private PendingPanicDialog dialog;

    public PanicMessageAdapter(Context context, ArrayList<PanicMessage> panicMessages, PendingPanicDialog dialog) {
        this.context = context;
        this.panicMessages = panicMessages;
        this.dialog = dialog;
    }

    @Override
    public PanicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(AppResources.Layouts.pending_panic_listitem, parent, false);
        return new PanicViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(PanicViewHolder holder, int position) {
        final PanicMessage panicMessage = panicMessages.get(position);
        holder.needyNameView.setText(panicMessage.getNeedyName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the message is put into the intent, so the extra carries
                // it. It also stays set on the entry in the shared list.
                panicMessage.setMessageFromActivity(true);
                Intent intent = new Intent(context, DoNotPanicActivity.class);
                intent.putExtra("panic-message-key", panicMessage);
                context.startActivity(intent);
                // Runs after startActivity, so the panic screen has already been requested when
                // the list goes away.
                dialog.dismissPanic();
            }
        });
    }

    @Override
    public int getItemCount() {
        return panicMessages.size();
    }

    public class PanicViewHolder extends RecyclerView.ViewHolder {
        TextView needyNameView;

        public PanicViewHolder(View itemView) {
            super(itemView);
            needyNameView = (TextView) itemView.findViewById(AppResources.Ids.pending_panic_needy_name_tv);
        }
    }
}
