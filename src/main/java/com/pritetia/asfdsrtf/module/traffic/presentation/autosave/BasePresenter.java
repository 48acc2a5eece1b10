package com.pritetia.asfdsrtf.module.traffic.presentation.autosave;

import android.content.Context;

import com.pritetia.asfdsrtf.module.traffic.presentation.contract.TrafficPresenterContract;

/**
 * Base of the traffic presenters: keeps the page's context and gives every lifecycle call an empty
 * body, so each presenter overrides only the ones it needs.
 */
public abstract class BasePresenter implements TrafficPresenterContract.TrafficPresenter {
	protected Context context;

	public BasePresenter(TrafficPresenterContract.TrafficView view) {
		// The presenter is built in the view's field initializer, after super(context, attrs),
		// so the view already has its context.
		context = view.getContext();
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onDataChanged() {
	}
}
