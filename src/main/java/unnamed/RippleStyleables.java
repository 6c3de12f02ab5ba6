package unnamed;

/**
 * Styleable holder read by com.lanvivel.android.clovenet.ui.RippleBackground. The array is the app's
 * R.styleable.RippleBackground (values/attrs.xml); its indices, in the order the view reads them:
 * 0 rb_color, 1 rb_strokeWidth, 2 rb_radius, 3 rb_duration, 4 rb_rippleAmount, 5 rb_scale, 6 rb_type.
 */
public final class RippleStyleables {

    private RippleStyleables() {
    }

    public static final class Styleable {
        private Styleable() {
        }

        public static final int[] RippleBackground = com.renvaria.android.covenet.R.styleable.RippleBackground;
    }
}
