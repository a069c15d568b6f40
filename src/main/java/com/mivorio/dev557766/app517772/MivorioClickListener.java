/*
 * Click handler that sends an ACTION_VIEW intent for a fixed web address, so whatever installed
 * app handles the link shows it.
 */
package com.mivorio.dev557766.app517772;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's page in a browser.
 */
final class MivorioClickListener implements View.OnClickListener {
    private static final String DEVELOPER_URL = "http://www.developer.example/profiles/sample_dev";
    private final Context context;

    /**
     * The intent is started from this context.
     */
    MivorioClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_URL)));
    }
}
