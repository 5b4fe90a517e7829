/*
 * Shows short centered toasts through two Toast instances built once from the application context:
 * a plain text toast and a custom-layout toast whose icon marks a positive or negative result.
 * Each call updates the text of the same instance and shows it again, and cancelMessage hides
 * both.
 */
package com.jd.cdyjy.vsp.ui.base;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.R;

public class MessageProxy {

	private Toast mToast;

	private Toast mPositiveToast;
	private ImageView mPositiveIcon;
	private TextView mPositiveToastMessage;

	public MessageProxy() {
		mToast = Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);

		// Inflated without a parent, because it becomes the toast's own view through setView
		// below.
		View view = LayoutInflater.from(BaseApplication.getInstance().getApplicationContext()).inflate(R.layout.layout_positive_toast, null, false);
		mPositiveToastMessage = (TextView) view.findViewById(R.id.message);
		mPositiveIcon = (ImageView) view.findViewById(R.id.icon);

		mPositiveToast = Toast.makeText(BaseApplication.getInstance().getApplicationContext(), "", Toast.LENGTH_SHORT);
		mPositiveToast.setGravity(Gravity.CENTER, 0, 0);
		mPositiveToast.setView(view);
	}

	public void showMessage(String message) {
		mToast.setText(message);
		mToast.show();
	}

	public void showMessage(int resId) {
		// Zero or negative ids are ignored, so no toast appears for them.
		if (resId > 0) {
			this.showMessage(BaseApplication.getInstance().getApplicationContext().getString(resId));
		}
	}

	public void showMessage(boolean isPositive, String message) {
		mPositiveIcon.setImageResource(isPositive ? R.drawable.ic_positive : R.drawable.ic_negative);
		mPositiveToastMessage.setText(message);
		mPositiveToast.show();
	}

	public void showMessage(boolean isPositive, int resId) {
		// Same guard as the plain overload; the icon is left as it was when the id is rejected.
		if (resId > 0) {
			this.showMessage(isPositive, BaseApplication.getInstance().getApplicationContext().getString(resId));
		}
	}

	public void cancelMessage() {
		mToast.cancel();
		mPositiveToast.cancel();
	}
}
