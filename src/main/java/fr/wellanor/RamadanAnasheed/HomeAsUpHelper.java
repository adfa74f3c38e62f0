/*
 * Decides once whether home-as-up navigation is used and caches the answer, so later calls ignore
 * their arguments.
 */
package fr.wellanor.RamadanAnasheed;

import android.app.Activity;

public final class HomeAsUpHelper {

    private boolean initialized = false;

    private boolean useHomeAsUp = false;

    public final boolean shouldUseHomeAsUp(Activity activity, String preference) {
        // Computed once, then the cached result is returned
        if (!initialized) {
            // False only when the preference is exactly "none" and there is no action bar; a null
            // preference counts as not "none".
            useHomeAsUp = !"none".equals(preference) 
                    || ActionBarHelper.getActionBar(activity) != null;

            initialized = true;
        }
        return useHomeAsUp;
    }
    
}
