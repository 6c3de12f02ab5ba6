/*
 * Shows a panic's guardian action log in a RecyclerView, where each row gets a local time and a
 * sentence built from the action code and the actor's name. The RecyclerView callbacks hand off to
 * createLogsHolder and bindLogsHolder. getItemCount reports a single row when the list is null or
 * empty, so that row can show the no-action placeholder instead. driverName is read during
 * binding, so it has to be set before rows are bound or refreshed.
 */
package lanvivel.commons.panicflow.logsadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lanvivel.commons.panicflow.logsholder.LogsHolder;
import lanvivel.commons.panichandlernew.GuardianAction;
import lanvivel.commons.panichandlernew.GuardianActionResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import unnamed.AppResources;
import unnamed.AppDataStore;

public class GuardianActionLogsAdapter extends RecyclerView.Adapter{

    /**
     * Server log entries in display order. The list may be null, which getItemCount and
     * bindLogsHolder both treat like an empty list.
     */
    List<GuardianActionResponse> guardianActionResponseList;
    Context context;
    /** The needy's full name, named in the driving lines; set by the log screen. */
    public String driverName = "";

    public GuardianActionLogsAdapter(Context context , List<GuardianActionResponse> guardianActionResponseList){
        this.context = context;
        this.guardianActionResponseList = guardianActionResponseList;
    }

    public LogsHolder createLogsHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.Layouts.panic_logs_list_item, parent, false);
        return new LogsHolder(view);
    }

    public void bindLogsHolder(LogsHolder logsHolder, int i) {

        // This is the same null-or-empty test as getItemCount, so with no entries the single row
        // at position 0 takes the else branch.
        if (guardianActionResponseList != null && guardianActionResponseList.size() > 0) {
            logsHolder.noActionTv.setVisibility(View.GONE);
            logsHolder.logMsgTv.setVisibility(View.VISIBLE);
            logsHolder.logTimeTv.setVisibility(View.VISIBLE);


            GuardianActionResponse guardianLogs = guardianActionResponseList.get(i);

            try {
                TimeZone tzUTC1 = TimeZone.getTimeZone("UTC");
                // Parses timestamps written in UTC with milliseconds and a literal Z, such as
                // T14:05:00.000Z.
                SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                SimpleDateFormat outFormat = new SimpleDateFormat("hh:mm a");
                localDateFormat.setTimeZone(tzUTC1);
                outFormat.setTimeZone(tzUTC1);

                // This later setTimeZone replaces UTC on the output format, so times show in the
                // device's zone: 14:05:00.000Z prints as 07:35 PM at UTC+5:30.
                outFormat.setTimeZone(TimeZone.getDefault());
                String date = outFormat.format(localDateFormat.parse(guardianLogs.getActionTakenOn()));
                logsHolder.logTimeTv.setText(outFormat.format(localDateFormat.parse(guardianLogs.getActionTakenOn())));
            } catch (ParseException e) {
                e.printStackTrace();
            }


            String personName = guardianLogs.getName();

            // getUserId() must not be null here. A case-insensitive match with the stored id makes
            // the actor "You", and that literal selects the plural verb forms below.
            if (guardianLogs.getUserId().equalsIgnoreCase(AppDataStore.getUserId(context))){
                personName = "You";
            }


            // Action codes are compared with GuardianAction.toString(), which gives the constant's
            // own name string. A code matching none of the four leaves logMsgTv untouched.
            if (guardianLogs.getActionTaken().equals(GuardianAction.ALERTED_ANGELS.toString())) {

                if (personName.equals("You")) {
                    logsHolder.logMsgTv.setText(String.format("%1$s have alerted all Safety Contacts in the Safety Network.", personName));
                } else {
                    // Other actors use the panic_alert_contacts_title resource as the format
                    // string, with the name as its first argument.
                    logsHolder.logMsgTv.setText(String.format(context.getString(AppResources.Strings.panic_alert_contacts_title), personName));
                }

            } else if (guardianLogs.getActionTaken().equals(GuardianAction.CALLED_POLICE.toString())) {

                if (personName.equals("You")){
                    logsHolder.logMsgTv.setText(String.format("%s have called Police", personName));
                }else {
                    logsHolder.logMsgTv.setText(String.format("%s has called Police", personName));
                }

            } else if (guardianLogs.getActionTaken().equals(GuardianAction.CALLED_SECURITY.toString())) {

                if (personName.equals("You")){
                    logsHolder.logMsgTv.setText(String.format("%s have alerted Security", personName));
                }else {
                    logsHolder.logMsgTv.setText(String.format("%s has alerted Security", personName));
                }

            } else if (guardianLogs.getActionTaken().equals(GuardianAction.IS_DRIVING_TO_NEEDY.toString())) {

                if (personName.equals("You")){
                    logsHolder.logMsgTv.setText(String.format("%s are driving %s", personName, driverName));
                }else {
                    logsHolder.logMsgTv.setText(String.format("%s is driving %s", personName, driverName));
                }
            }
        }else {
            logsHolder.noActionTv.setVisibility(View.VISIBLE);
            logsHolder.logMsgTv.setVisibility(View.GONE);
            logsHolder.logTimeTv.setVisibility(View.GONE);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLogsHolder(parent , viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever makes LogsHolder instances.
        bindLogsHolder((LogsHolder) holder , position);
    }

    @Override
    public int getItemCount() {
        // Returns 1 rather than 0 for a null or empty list, so the placeholder row is shown: 3
        // entries give 3 rows, and none gives 1.
        return (guardianActionResponseList!=null && guardianActionResponseList.size()>0)?guardianActionResponseList.size():1;
    }
}
