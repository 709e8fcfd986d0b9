/*
 * Base activity for reader screens; it reaches the reader application's context, storage,
 * settings, library and analytics through getters. The library is fetched from the application
 * once per activity and attached on that first access. LoadingTask runs the reader context's load
 * off the main thread. On success it calls onLoadComplete, first waiting out any remaining minimum
 * display time; on failure it shows the context's error message. Subclasses shape this sequence by
 * overriding getMinDisplayTime and onLoadComplete.
 */
package org.renvaren.app.android.scripture;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.Time;

import core.app.shared.android.common.BaseActivity;
import core.app.shared.android.common.SessionManager;
import core.app.shared.android.common.StorageHelper;
import core.app.shared.lib.scripture.books.Book;
import core.app.shared.lib.scripture.books.BookCollection;
import core.app.shared.lib.scripture.books.Chapter;
import core.app.shared.lib.scripture.books.ScriptureLibrary;
import core.app.shared.lib.scripture.config.DisplaySettings;

import org.renvaren.app.android.scripture.config.AppSettings;
import org.renvaren.app.lib.common.analytics.AnalyticsEventScreenView;

	public abstract class ReaderBaseActivity extends BaseActivity {

		private ScriptureLibrary library;
		private DownloadManager downloadManager = null;

		@Override
		protected StorageHelper getStorage()  {
			return getReaderContext().getStorage();
		}

		protected AppSettings getSettingsHelper() {
			return getReaderContext().getAppSettings();
		}

    protected DisplaySettings getDisplaySettings() {
      return getLibrary().getDisplaySettings();
    }

		protected ReaderContext getReaderContext() {
			return getReaderApp().getReaderContext();
		}

		protected SessionManager getSessionManager() {
			return getReaderApp().getSessionManager();
		}

    protected boolean isBookAvailable(String id)
    {
      return this.getDisplaySettings().isAvailable(id);
    }

		protected DownloadManager getDownloadManager()
		{
      // The system download service is looked up once per activity and then cached.
      if (this.downloadManager == null) {
        this.downloadManager = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);
      }

      return this.downloadManager;
		}

		protected ScriptureLibrary getLibrary()
		{
      // attachLibrary runs only on the first call, while the field is still null; later calls
      // return the cached library.
      if (library == null) {
        library = getReaderApp().getLibrary();
        attachLibrary(library);
      }

			return library;
		}

		protected boolean isLibraryLoaded()
		{
			return getLibrary().isLoaded();
		}

		protected ReaderApplication getReaderApp()
		{
			// The cast requires the application object to be a ReaderApplication.
			return (ReaderApplication)getApplicationContext();
		}

		protected long getMinDisplayTime()
		{
			// Zero means no minimum, and LoadingTask then skips all timing.
			return 0;
		}

    protected void onLoadComplete() {}

		protected void sendScreenView(Book book, Chapter section) {
        // Does nothing unless analytics are enabled in the display settings. The screen name is
        // always the book id. The collection, book, abbreviation and chapter attributes are added
        // only when the book's collection is found, and the chapter is sent as an empty string
        // when section is null.
        DisplaySettings settings = getDisplaySettings();
        if (settings.getAnalyticsSettings().isEnabled()) {
            BookCollection bookCollection = getLibrary().getBookCollectionForBook(book);
            AnalyticsEventScreenView analyticsEventScreenView = new AnalyticsEventScreenView();
            String sectionNumer = "";
            analyticsEventScreenView.withScreenName(book.getId());
            if (bookCollection != null) {
                if(section != null){
                    sectionNumer = section.getNumber();
                }
                analyticsEventScreenView.withAttribute("bookCol", bookCollection.getId());
                analyticsEventScreenView.withAttribute("bookId", book.getId());
                analyticsEventScreenView.withAttribute("bookAbbrev", book.getAbbreviation());
                analyticsEventScreenView.withAttribute("chapter", sectionNumer);
            }
            getReaderApp().getAnalytics().trackScreenView(analyticsEventScreenView);
        }
    }

		protected void startAnalyticsSession()
		{
      // Both session methods check the same analytics setting that screen views use.
      DisplaySettings settings = getDisplaySettings();
      if (settings.getAnalyticsSettings().isEnabled()) {
        getReaderApp().getAnalytics().startSession();
      }
		}

    protected void endAnalyticsSession()
    {
      DisplaySettings settings = getDisplaySettings();
      if (settings.getAnalyticsSettings().isEnabled()) {
        getReaderApp().getAnalytics().endSession();
      }
    }

    @Override
    protected SharedPreferences getAppPreferences()
    {
      return getReaderApp().getPreferences();
    }

		/**
		 * doInBackground passes its result to onPostExecute through the success and errorMessage
		 * fields.
		 */
		protected class LoadingTask extends AsyncTask<Void, Integer, Void> {
			private boolean success = true;
			private String errorMessage = "";
			private long startTime = 0;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The start time is recorded only when a minimum applies; otherwise it stays 0 and
				// is never read.
				if (getMinDisplayTime() > 0)
				{
					Time t = new Time();
					t.setToNow();
					startTime = t.toMillis(false);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {

				// Runs on the background thread; the error message is read from the context only
				// after a failed load.
				success = getReaderContext().load();
				if (!success)
					errorMessage = getReaderContext().getErrorMessage();

				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (success)
				{
					// Pads the wait up to the minimum: with a 2000 ms minimum and a 1500 ms load
					// it sleeps another 500 ms, and a load longer than the minimum does not sleep
					// at all. onPostExecute runs on the UI thread, so the sleep delays
					// onLoadComplete there.
					if (getMinDisplayTime() > 0)
					{
						try {
							long millisElapsed;
							Time t = new Time();
							t.setToNow();
							millisElapsed = t.toMillis(false) - startTime;
							long millisStillNeeded = getMinDisplayTime() - millisElapsed;
							if (millisStillNeeded > 0)
								Thread.sleep(millisStillNeeded);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					onLoadComplete();
				}
				else
					showMessage("Reader", errorMessage);
			}
		}
	}
