/*
 * Holds the three TextViews of one log row, looked up once when the row view is created. The
 * adapter can then switch between the message-and-time pair and the no-action text by changing
 * visibility alone.
 */
package lanvivel.commons.panicflow.logsholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import unnamed.AppResources;

public class LogsHolder extends RecyclerView.ViewHolder{

    public TextView logMsgTv;
    public TextView logTimeTv;
    public TextView noActionTv;

    public LogsHolder(View itemView) {
        super(itemView);
        logMsgTv = (TextView) itemView.findViewById(AppResources.Ids.alert_msg);
        logTimeTv = (TextView) itemView.findViewById(AppResources.Ids.time);
        noActionTv = (TextView) itemView.findViewById(AppResources.Ids.noAction);
    }
}
