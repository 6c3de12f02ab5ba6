package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvivel.commons.smsmodule.PanicMessage;

import java.util.ArrayList;

/**
 * Rows of PendingPanicDialog, one per pending panic, showing the needy person's name. Tapping a row
 * posts that PanicMessage on the bus marked as picked from a screen's list, as the home screen's
 * panic buttons do, and closes the dialog.
 */
public class PanicMessageAdapter extends RecyclerView.Adapter<PanicMessageAdapter.PanicViewHolder> {

    private Context context;
    private ArrayList<PanicMessage> panicMessages;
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
                panicMessage.setMessageFromActivity(true);
                BusProvider.getInstance().getBus().post(panicMessage);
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
