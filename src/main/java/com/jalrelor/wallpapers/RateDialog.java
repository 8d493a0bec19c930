package com.jalrelor.wallpapers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Asks the user to rate the app. Rate now opens the app's store page, Later only closes the
 * prompt.
 */
public class RateDialog extends Dialog implements View.OnClickListener {

	public RateDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_dialog);
		findViewById(R.id.btnRateNow).setOnClickListener(this);
		findViewById(R.id.btnRateLater).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnRateNow) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse("market://details?id=com.jalrelor.wallpapers"));
			getContext().startActivity(it);
		}
		dismiss();
	}
}
