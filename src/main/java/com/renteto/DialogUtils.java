/*
 * Builds and shows modal, non-cancelable AlertDialogs with Korean button labels, and creates an
 * indeterminate progress dialog that callers show themselves. A null listener is replaced with one
 * that just closes the dialog, except for the confirm button of yesno.
 */
package com.renteto;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public class DialogUtils {

	public static void error(Context context, String msg, 
			OnClickListener onClickListener) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
		// The same text is used for both the title and the message.
		alt_bld.setMessage(msg).setTitle(msg).setCancelable(
				false).setPositiveButton("확인",onClickListener);
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
	public static void notify(Context context, String msg,OnClickListener onClickListener) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
		if(onClickListener == null) {
			onClickListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		alt_bld.setMessage(msg).setCancelable(
				false).setPositiveButton("확인",onClickListener);
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
	/**
	 * The dialog is returned without show(); FileList shows and dismisses it through its handler.
	 */
	public static ProgressDialog showLoadingDialog(Context context, String msg) {
		ProgressDialog d = new  ProgressDialog(context);
		d.setMessage(msg);
		d.setIndeterminate(true);
		d.setCancelable(false);
		return d;
	}
	
	public static void yesno(Context context, String msg, 
			OnClickListener onClickYesListener, OnClickListener onClickNoListener) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
		if(onClickNoListener == null) {
			onClickNoListener = new OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		if(onClickYesListener == null) {
			onClickYesListener = new OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no confirm listener, the confirm button ends the whole process.
					// FileList's back handler relies on this by passing null for both listeners.
					System.exit(0);
				}
			};
		}
		alt_bld.setMessage(msg).setCancelable(
				false).setPositiveButton( "확인",onClickYesListener)
                .setNegativeButton("취소",onClickNoListener);
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
}
