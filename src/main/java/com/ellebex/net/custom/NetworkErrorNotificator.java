/*
 * Inflates the banner into container once. All show and hide calls switch the visibility of
 * container itself, so any other child of container shows and hides with it. The two show methods
 * set the same title and differ only in the message and in whether the refresh button or the
 * loading bar is visible. The texts are looked up on every show call.
 */
package com.ellebex.net.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellebex.net.R;
import com.ellebex.net.lang.LanguageManager;

/**
 * Banner inside the given container, shown while live trading is disconnected. "Not active" shows
 * the refresh button, "active" shows a loading bar while reconnecting. Starts hidden.
 */
public class NetworkErrorNotificator {

	private LinearLayout container;
	private TextView titleView, messageView;
	private ImageButton refreshButton;
	private ProgressBar loadingBar;

	public NetworkErrorNotificator(Context context, LinearLayout container, final OnRefreshButtonListener listener) {
		this.container = container;
		// Inflating against container gives the banner that container's layout params; it is then
		// added explicitly because attachToRoot is false.
		View view = LayoutInflater.from(context).inflate(R.layout.network_error_view_layout, container, false);
		container.addView(view);

		titleView = (TextView) view.findViewById(R.id.networkErrorLabelTitle1);
		messageView = (TextView) view.findViewById(R.id.networkErrorLabelTitle2);
		refreshButton = (ImageButton) view.findViewById(R.id.networkErrorRefreshButton1);
		loadingBar = (ProgressBar) view.findViewById(R.id.networkRefreshbuttonLoadingBar);

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener must not be null, because it is called without a check on every tap.
				listener.onRefreshClicked();
			}
		});
		hideNetworkErrorNotification();
	}

	public void showNetworkErrorNotificationNotActive() {
		titleView.setText(LanguageManager.getLanguageStringValue("errorNetworkError"));
		messageView.setText(LanguageManager.getLanguageStringValue("tapToReconnect"));
		loadingBar.setVisibility(View.GONE);
		refreshButton.setVisibility(View.VISIBLE);
		container.setVisibility(View.VISIBLE);
	}

	public void showNetworkErrorNotificationActive() {
		titleView.setText(LanguageManager.getLanguageStringValue("errorNetworkError"));
		messageView.setText(LanguageManager.getLanguageStringValue("reconnectingToLiveTrading"));
		refreshButton.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
		container.setVisibility(View.VISIBLE);
	}

	public void hideNetworkErrorNotification() {
		container.setVisibility(View.GONE);
	}

	public interface OnRefreshButtonListener {
		public void onRefreshClicked();
	}
}
