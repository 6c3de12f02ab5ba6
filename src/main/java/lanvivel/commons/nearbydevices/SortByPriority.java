package lanvivel.commons.nearbydevices;

import lanvivel.commons.panichandlernew.PanicMasterData;

import java.util.Comparator;

/**
 * Orders the nearby-device reports by their priority, priority 1 first. A report without a
 * numeric priority goes last.
 */
public class SortByPriority implements Comparator<PanicMasterData.NearByDeviceDetailsBean> {

    @Override
    public int compare(PanicMasterData.NearByDeviceDetailsBean first, PanicMasterData.NearByDeviceDetailsBean second) {
        return Integer.compare(priorityOf(first), priorityOf(second));
    }

    private static int priorityOf(PanicMasterData.NearByDeviceDetailsBean bean) {
        try {
            return Integer.parseInt(bean.getUserDetails().getPriority());
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }
}
