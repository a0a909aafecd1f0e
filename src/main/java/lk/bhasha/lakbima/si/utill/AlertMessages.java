/*
 * Two static helpers, each of which shows a cancelable dialog built from the same alert layout.
 * Each puts a fixed Unicode message into the layout's tvAlert text view and adds an OK button that
 * cancels the dialog. The two methods differ only in the message literal. mContext must be able to
 * host a dialog, such as an Activity.
 */
package lk.bhasha.lakbima.si.utill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import lk.bhasha.lakbima.si.R;
import lk.bhasha.sdk.views.TextViewPlus;

public class AlertMessages {
	public static void showNoDataSI(Context mContext) {
		// Inflated with no parent because the dialog takes the view through setView.
		View v = View.inflate(mContext, R.layout.component_network_status_alert,
				null);
		TextViewPlus message = (TextViewPlus) v.findViewById(R.id.tvAlert);
		// The literal passes through AppHandler.getString with the context, and that result, not
		// the raw literal, is what gets shown.
		String mesg = lk.bhasha.sdk.util.AppHandler
				.getString(
						mContext,
						"\u0daf\u0dad\u0dca\u0dad \u0dbd\u0db6\u0dcf\u0d9c\u0dd0\u0db1\u0dd3\u0db8\u0dda \u0d85\u0db4\u0dc4\u0dc3\u0dd4\u0dad\u0dcf\u0dc0\u0dba\u0d9a\u0dca \u0db4\u0dc0\u0dad\u0dd3. \u0d9a\u0dbb\u0dd4\u0dab\u0dcf\u0d9a\u0dbb \u0db8\u0db3 \u0dc0\u0dda\u0dbd\u0dcf\u0dc0\u0d9a\u0da7 \u0db4\u0dc3\u0dd4 \u0db1\u0dd0\u0dc0\u0dad \u0d8b\u0dad\u0dca\u0dc3\u0dcf\u0dc4 \u0d9a\u0dbb\u0db1\u0dca\u0db1.");
		message.setText(mesg);
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setView(v);
		// show is chained onto the builder, so the dialog appears as soon as this method runs;
		// tapping OK only cancels it.
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Same steps as showNoDataSI; only the message literal differs.
	 */
	public static void showNoInternetSI(Context mContext) {
		View v = View.inflate(mContext, R.layout.component_network_status_alert,
				null);
		TextViewPlus message = (TextViewPlus) v.findViewById(R.id.tvAlert);
		String mesg = lk.bhasha.sdk.util.AppHandler
				.getString(
						mContext,
						"\u0d85\u0db1\u0dca\u0dad\u0dbb\u0dca\u0da2\u0dcf\u0dbd\u0dba\u0da7 \u0dc3\u0db8\u0dca\u0db6\u0db1\u0dca\u0db0 \u0dc0\u0dd2\u0dba \u0db1\u0ddc\u0dc4\u0dd0\u0d9a. \u0d94\u0db6\u0dda \u0d85\u0db1\u0dca\u0dad\u0dbb\u0dca\u0da2\u0dcf\u0dbd \u0dc3\u0db8\u0dca\u0db6\u0db1\u0dca\u0db0\u0dad\u0dcf\u0dc0\u0dba \u0db4\u0dbb\u0dd3\u0d9a\u0dca\u0dc2\u0dcf \u0d9a\u0dbb \u0db1\u0dd0\u0dc0\u0dad \u0d8b\u0dad\u0dca\u0dc3\u0dcf\u0dc4 \u0d9a\u0dbb\u0db1\u0dca\u0db1.");
		message.setText(mesg);
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setView(v);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}
}
