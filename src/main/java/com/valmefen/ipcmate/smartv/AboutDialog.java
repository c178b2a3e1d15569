/*
 * Builds an about box titled with the given app name, inflates the about layout as its content and
 * writes the version string into that layout's txtVersion view.
 */
package com.valmefen.ipcmate.smartv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;

public class AboutDialog extends AlertDialog implements DialogInterface.OnClickListener {

	Context mContext;
	
	public AboutDialog(Context context, String AppName, String AppVersion) {
		super(context);
		mContext = context;
		View view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.about, null);
		setView(view);
		setTitle(AppName);
		setButton(context.getText(R.string.ok), this);
		// version view
        TextView txtVersion = (TextView)view.findViewById(R.id.txtVersion);  
        txtVersion.setText(AppVersion);
	}

	/**
	 * Nothing to do on OK, because AlertDialog dismisses itself after a button click.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
