/*
 * Subclasses override buildActions and getBackListener; both are called only from onShown, which
 * finds the environment through the injector and does nothing until an activity has registered
 * one.
 */
package com.zalnovio.app.pages;

import android.app.Fragment;

import com.zalnovio.app.core.Injector;

/**
 * A page. Whenever it is shown, its actions are rebuilt and its Back listener handed on.
 */
public class ConduitFragment extends Fragment
{
	protected void buildActions(IPageEnvironment pageEnvironment)
	{
	}

	protected IPageEnvironment.BackListener getBackListener()
	{
		return null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A hidden page that resumes leaves the shown page's actions untouched.
		if (!isHidden())
		{
			onShown();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden)
		{
			onShown();
		}
	}

	private void onShown()
	{
		IPageEnvironment pageEnvironment = Injector.getInstance().inject(IPageEnvironment.class);
		if (pageEnvironment != null)
		{
			// Cleared first so the previous page's actions do not stay.
			pageEnvironment.emptyActions();
			buildActions(pageEnvironment);
			// A null listener returns Back to the default.
			pageEnvironment.setBackListener(getBackListener());
		}
	}
}
