/*
 * Base Application for the reader; it builds the shared services in onCreate and hands them out
 * through getters. The library, analytics, sync service, settings, bookmarks and back stack are
 * all created in onCreate, so their getters return null before it runs. The reader context is
 * instead created on first request and also serves as the app controller. A list kept newest-first
 * works as the navigation back stack.
 */
package org.renvaren.app.android.scripture;

import core.app.shared.android.common.AnalyticsManager;
import core.app.shared.android.common.AppController;
import core.app.shared.android.common.BaseApplication;
import core.app.shared.android.common.JsInterfaceBuilder;
import core.app.shared.android.common.SyncService;
import core.app.shared.android.common.factory.BaseFactory;
import core.app.shared.lib.scripture.books.ScriptureLibrary;

import org.renvaren.app.android.scripture.config.BookmarkManager;
import org.renvaren.app.android.scripture.config.ReaderSettings;
import org.renvaren.app.android.scripture.factory.ReaderFactory;

import java.util.ArrayList;
import java.util.List;

	public abstract class ReaderApplication extends BaseApplication
	{
		private ReaderSettings readerSettings;
		private BookmarkManager bookmarks = null;
		private AnalyticsManager analytics = null;
		private SyncService syncService = null;
		private ScriptureLibrary library = null;
		private ReaderContext readerContext = null;
		private List<String> backStack;

		public ReaderSettings getReaderSettings()
		{
      return this.readerSettings;
    }

		public BookmarkManager getBookmarks()
		{
			return bookmarks;
		}

		public JsInterfaceBuilder createJsInterfaceBuilder()
		{
			return new ReaderJsInterfaceBuilder();
		}

		@Override
		protected BaseFactory createFactory()
		{
			return new ReaderFactory(this, this.library);
		}

		public ScriptureLibrary getLibrary()
		{
			return library;
		}

		public ReaderContext getReaderContext()
		{
			// Created on the first call and reused after that; it is given this application.
			if (this.readerContext == null)
		      this.readerContext = new ReaderContext(this);

			return this.readerContext;
		}

		public void pushNavigation(String navigation)
		{
			// Inserting at index 0 keeps the newest entry first, so popNavigation returns entries
			// last-in first-out: pushing a and then b pops b and then a.
			this.backStack.add(0, navigation);
		}

		public boolean hasBackStack()
		{
			// A list that has not been created yet counts as empty.
			return this.backStack != null && !this.backStack.isEmpty();
		}

		public String popNavigation()
		{
			// Returns an empty string rather than null when there is nothing to pop.
			String navigation = "";

			if (this.hasBackStack())
			{
				navigation = this.backStack.get(0);
				this.backStack.remove(0);
			}

			return navigation;
		}

		public void clearBackStack()
		{
			if (this.backStack != null)
				this.backStack.clear();
		}

		@Override
		public AnalyticsManager getAnalytics()
		{
			return analytics;
		}

		@Override
		public void onCreate()
		{
			super.onCreate();

			// The library is built first and registered with the base class through setLibrary,
			// before the other services are built.
			this.library = new ScriptureLibrary("");
			setLibrary(this.library);
			this.analytics = new AnalyticsManager(this);
			this.syncService = new SyncService(getSyncSettings());
      this.readerSettings = new ReaderSettings();
			this.bookmarks = new BookmarkManager(this);
			this.backStack = new ArrayList<String>();
		}

		@Override
		public AppController getAppController()
		{
			return this.getReaderContext();
		}

		@Override
		public SyncService getSyncService()
		{
			return this.syncService;
		}
	}
