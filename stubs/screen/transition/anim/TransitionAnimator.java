// Stand-in for the screen-transition library's screen.transition.anim.TransitionAnimator (not served on Maven Central).
package screen.transition.anim;

import android.app.Activity;

/**
 * Applies a named transition to the activity change that was just started.
 */
public class TransitionAnimator {

    public static void animate(Activity activity, String name) {
        if ("fadein-to-fadeout".equals(name)) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
