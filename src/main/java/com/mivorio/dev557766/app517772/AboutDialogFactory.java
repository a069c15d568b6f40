package com.mivorio.dev557766.app517772;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory
{
    
    static AlertDialog createAboutDialog(final Context ctx) {
        // The title string takes the app name as its format argument.
        final String title = ctx.getString(R.string.about_dialog_title, new Object[] { ctx.getString(R.string.app_name) });
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(ctx, R.style.AboutDialog);
        // Inflating through the themed wrapper with no parent gives the content the AboutDialog
        // style; each lookup below is null-checked, so a layout without that view is simply
        // skipped.
        final View content = View.inflate(wrapper, R.layout.about_dialog, null);
        TextView view = (TextView)content.findViewById(R.id.app_version);
        if (view != null) {
            view.setText(Html.fromHtml(ctx.getString(R.string.about_dialog_app_version, new Object[] { getAppVersion(ctx) })));
        }
        view = (TextView)content.findViewById(R.id.app_developer);
        if (view != null) {
            // The movement method makes the anchor parsed by Html.fromHtml clickable; without it
            // the link would show as inert text.
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(Html.fromHtml(ctx.getString(R.string.about_dialog_developed_by, new Object[] { "<b><a href=\"http://www.developer.example/profiles/sample_dev\">sample_dev</a></b>" })));
            view.setVisibility(View.VISIBLE);
        }
        view = (TextView)content.findViewById(R.id.build_version);
        if (view != null) {
            view.setText(ctx.getString(R.string.about_dialog_build_version, new Object[] { "4.6.1/334" }));
        }
        view = (TextView)content.findViewById(R.id.copyright);
        if (view != null) {
            view.setText(ctx.getString(R.string.about_dialog_copyright, new Object[] { "2016" }));
        }
        final MivorioClickListener clickListener = new MivorioClickListener(ctx);
        View child = content.findViewById(R.id.about_separator);
        if (child != null) {
            child.setVisibility(View.GONE);
        }
        view = (TextView)content.findViewById(R.id.about_mivorio);
        if (view != null) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setText(Html.fromHtml(ctx.getString(R.string.about_dialog_mivorio_blurb, new Object[] { "<b><a href=\"http://www.developer.example/profiles/sample_dev\">Mivorio</a></b>" })));
        }
        child = content.findViewById(R.id.mivorio_logo);
        if (child != null) {
            child.setOnClickListener(clickListener);
        }
        child = content.findViewById(R.id.mivorio_banner);
        if (child != null) {
            child.setOnClickListener(clickListener);
        }
        view = (TextView)content.findViewById(R.id.custom_text);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        AnalyticsHelper.initialize();
        child = content.findViewById(R.id.analytics_notice);
        if (child != null) {
            child.setVisibility(View.GONE);
        }
        // The builder uses the same themed wrapper, and the null OK listener means the button only
        // dismisses the dialog.
        return new AlertDialog.Builder(wrapper).setTitle(title).setView(content).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }
    
    /**
     * Returns the installed package's versionName, or an empty string when the package manager
     * cannot find this package.
     */
    private static String getAppVersion(final Context ctx) {
        String versionName = "";
        try {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {}
        return versionName;
    }
}
