/*
 * Declares the calls a page makes on its host screen, plus an Action value that a fluent Builder
 * fills. AppManager, for one, builds a refresh Action and passes it to addAction.
 */
package com.zalnovio.app.pages;

import org.json.JSONObject;

/**
 * What a page can ask of the screen that shows it: its actions and its Back handling.
 */
public interface IPageEnvironment
{
	void addAction(Action action);

	void emptyActions();

	void setBackListener(BackListener backListener);

	interface BackListener
	{
		boolean hasBackAction();

		/**
		 * @return true when the page handled Back
		 */
		boolean handleBackPressed();
	}

	/**
	 * Only Builder can set the fields, which it writes directly.
	 */
	class Action
	{
		private int mIcon;
		private String mTitle;
		/**
		 * Set together with the title, which may hold {$Name} keys, as in AppManager's refresh
		 * action.
		 */
		private JSONObject mTranslationOverride;
		private int mPriority;
		private int mId;
		private ActionResponder mResponder;

		public interface ActionResponder
		{
			void onActionPressed(Action action);
		}

		public int getIcon()
		{
			return mIcon;
		}

		public String getTitle()
		{
			return mTitle;
		}

		public JSONObject getTranslationOverride()
		{
			return mTranslationOverride;
		}

		public int getPriority()
		{
			return mPriority;
		}

		public int getId()
		{
			return mId;
		}

		public ActionResponder getResponder()
		{
			return mResponder;
		}

		public static class Builder
		{
			/**
			 * There is one Action per Builder: build returns this same instance, so setters called
			 * after build still change it.
			 */
			private final Action mAction = new Action();

			public Builder setActionIcon(int icon)
			{
				mAction.mIcon = icon;
				return this;
			}

			public Builder setActionTitle(String title, JSONObject translationOverride)
			{
				mAction.mTitle = title;
				mAction.mTranslationOverride = translationOverride;
				return this;
			}

			public Builder setActionPriority(int priority)
			{
				mAction.mPriority = priority;
				return this;
			}

			public Builder setActionId(int id)
			{
				mAction.mId = id;
				return this;
			}

			public Builder setActionResponder(ActionResponder responder)
			{
				mAction.mResponder = responder;
				return this;
			}

			public Action build()
			{
				return mAction;
			}
		}
	}
}
