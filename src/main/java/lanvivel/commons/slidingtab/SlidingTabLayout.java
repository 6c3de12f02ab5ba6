package lanvivel.commons.slidingtab;

/**
 * Tab layout whose strip draws the selected-tab indicator (unnamed.SlidingTabStrip).
 */
public class SlidingTabLayout {

    /**
     * Chooses the indicator color of each tab position.
     */
    public interface TabColorizer {

        /**
         * @return the color of the indicator used when position is selected.
         */
        int getIndicatorColor(int position);
    }
}
