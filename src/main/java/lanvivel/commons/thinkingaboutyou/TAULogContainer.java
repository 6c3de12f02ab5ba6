package lanvivel.commons.thinkingaboutyou;

import java.util.ArrayList;

/**
 * Carries the log list to bus subscribers. It is the same list AppDataStore saved, newest first.
 */
public class TAULogContainer
{
    ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> logsBeen;

    public TAULogContainer(ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> logsBeen)
    {
        this.logsBeen = logsBeen;
    }

    public ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> getLogs ()
    {
        return logsBeen;
    }

}
