package com.mivorio.dev557766.app517772;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and default options menu helpers for the screens. The theme id is the screen's
 * theme resource, as the manifest gives it.
 */
final class ActivityUtils {
    private static final int DIALOG_ABOUT = 0;

    private ActivityUtils() {
    }

    /**
     * Returns 0 when the screen is not in the manifest.
     */
    static int getThemeId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The title the screens show and share: the app name.
     */
    static String getTitleText(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    static void setupHomeButton(ActionBar bar, boolean hasHomeButton, boolean shouldUseHomeUp) {
        bar.setHomeButtonEnabled(hasHomeButton || shouldUseHomeUp);
        bar.setDisplayHomeAsUpEnabled(shouldUseHomeUp);
    }

    static void applyTheme(Activity activity, ActionBar bar, int themeId) {
        bar.setTitle(getTitleText(activity, themeId));
    }

    /**
     * Shows the title again when a screen comes back to the front.
     */
    static void updateActionBar(ActionBar bar, int themeId) {
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Handles the default items: About opens the screen's About dialog, Home goes up to the parent
     * screen when the manifest names one. Returns false for any other item.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about:
                activity.showDialog(DIALOG_ABOUT);
                return true;
            case android.R.id.home:
                if (ActivityLookup.find(activity) != null) {
                    NavUtils.navigateUpFromSameTask(activity);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
