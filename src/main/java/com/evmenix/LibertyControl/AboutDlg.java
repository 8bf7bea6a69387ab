/*
 * Builds the About dialog: it reads the installed version name, fills the title and version
 * templates from string resources, and merges version, rights and about text through the about_txt
 * template into one padded TextView with tappable web links. The dialog is cancelable and its OK
 * button only closes it.
 */
package com.evmenix.LibertyControl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

public class AboutDlg
{
	public static AlertDialog create(Context ctx) throws PackageManager.NameNotFoundException
	{
		PackageManager pm = ctx.getPackageManager();
		// Returns null when there is no package manager, so callers must check the result;
		// getPackageInfo's NameNotFoundException is passed on to the caller.
		if (pm == null) return null;
		PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
		final String sVers = pi.versionName;

		final String sTitleTml = ctx.getString(R.string.about_dlg_title);
		final String sTitle = String.format(sTitleTml, ctx.getString(R.string.app_name));

		final String sVersTml = ctx.getString(R.string.about_dlg_vers);
		final String sVersTxt = String.format(sVersTml, sVers);
		final String sRights = ctx.getString(R.string.about_dlg_rights);

		//// load about text
		final String sAboutTxt = ctx.getString(R.string.about_dlg_text);

		// prepare text/styles
		final TextView textView = new TextView(ctx);
		final SpannableString sAboutText = new SpannableString(sAboutTxt);
		final int nPad = 7;
		textView.setPadding(nPad, nPad, nPad, nPad);
		String sMsg = ctx.getString(R.string.about_txt, sVersTxt, sRights, sAboutText);
		textView.setText(sMsg);
		// Runs after setText because addLinks scans the text already in the view.
		Linkify.addLinks(textView, Linkify.WEB_URLS);

		// create dlg
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(sTitle);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.mainicon);
		builder.setPositiveButton(ctx.getString(android.R.string.ok), null);
		builder.setView(textView);
		AlertDialog dlg = builder.create();
		return dlg;
	}
}
