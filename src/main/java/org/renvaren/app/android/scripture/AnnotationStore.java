/*
 * Stores and loads scripture annotations in one of two ways, chosen per call through
 * isDatabaseEnabled: as one XML file per chapter under the data folder's annotations directory, or
 * as rows in an SQLite annotations table. The public save, delete, update and load methods each
 * branch on that switch. The file path reads or rebuilds a chapter's whole file from the Chapter's
 * in-memory list. The database path writes single rows keyed by a page key and marks deletions
 * with a flag instead of removing rows. Database writes run in a transaction and then start a
 * server fetch through the application's SyncService.
 */
package org.renvaren.app.android.scripture;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import core.app.shared.android.common.BaseApplication;
import core.app.shared.android.common.SqlHelper;
import core.app.shared.android.common.StorageHelper;
import core.app.shared.android.common.SyncService;
import core.app.shared.android.common.io.PathHelper;
import core.app.shared.lib.common.TextLoader;
import core.app.shared.lib.common.json.JsonObject;
import core.app.shared.lib.common.json.JsonParser;
import core.app.shared.lib.common.remote.ErrorListener;
import core.app.shared.lib.common.util.DateUtils;
import core.app.shared.lib.common.util.FileUtils;
import core.app.shared.lib.scripture.annotations.Annotation;
import core.app.shared.lib.scripture.annotations.AnnotationList;
import core.app.shared.lib.scripture.annotations.AnnotationType;
import core.app.shared.lib.scripture.annotations.AnnotationXmlReader;
import core.app.shared.lib.scripture.annotations.AnnotationXmlWriter;
import core.app.shared.lib.scripture.books.Book;
import core.app.shared.lib.scripture.books.BookCollection;
import core.app.shared.lib.scripture.books.Chapter;
import core.app.shared.lib.scripture.books.Reference;
import core.app.shared.lib.scripture.books.ScriptureLibrary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

	public class AnnotationStore
	{
		private final Context context;
		private SQLiteDatabase database;
		private final ScriptureLibrary bookStore;

		public AnnotationStore(Context appContext, ScriptureLibrary bookStore)
		{
			// The application context is kept because every helper below casts it to
			// ReaderApplication or BaseApplication, which only the application object satisfies.
			this.context = appContext.getApplicationContext();
			this.bookStore = bookStore;

			// Migration runs only when the database store is on, moving the legacy chapter files
			// into the table.
			if (isDatabaseEnabled())
				migrateLegacyAnnotations();
		}

		private ReaderContext getReaderContext()
		{
			return ((ReaderApplication)this.context).getReaderContext();
		}

    private SyncService getSyncService() {
        return ((BaseApplication)this.context).getSyncService();
    }

		private StorageHelper getStorage()
		{
			return getReaderContext().getStorage();
		}

		/**
		 * Parses each file in the annotations directory into its own list and saves that list to
		 * the database. A file is deleted only when saveAnnotations returns true, so a failed save
		 * leaves the file for the next construction. A file that parses to no annotations also
		 * counts as success, because saveAnnotations returns true for an empty list, so it is
		 * deleted too.
		 */
		private void migrateLegacyAnnotations() {
        List<String> legacyFileNames = getAnnotationFileNames();
        if (legacyFileNames == null || legacyFileNames.isEmpty()) {
            return;
        }

        String dir = getAnnotationsDir();
        for (String fileName : legacyFileNames) {
            String oldPath = PathHelper.join(dir, fileName);
            AnnotationList coll = new AnnotationList();
            parseAnnotationXml(coll, oldPath);
            if (saveAnnotations(coll)) {
                FileUtils.deleteFile(oldPath);
            }
        }
    }

		/**
		 * Runs the given select and turns each row into an Annotation. The type comes from the
		 * type column, id and date are copied as text, and the details JSON is parsed into the
		 * annotation's properties. A null database adds nothing. Any exception is logged and
		 * leaves in the list whatever rows were added before it, including the case of a query
		 * against a table that saveAnnotations has not yet created.
		 */
		private void readAnnotationsFromDatabase(AnnotationList annotations, String sql) {
        try {
            SQLiteDatabase database = getDatabase();
            JsonParser decoder = new JsonParser();
            if (database != null) {
                Cursor cursor = database.rawQuery(sql, null);
                // The count check keeps the do-while body from running on an empty cursor, where
                // reading columns would throw.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String id = cursor.getString(cursor.getColumnIndex("id"));
                        String date = cursor.getString(cursor.getColumnIndex("date"));
                        String annotationType = cursor.getString(cursor.getColumnIndex("type"));
                        String details = cursor.getString(cursor.getColumnIndex("details"));

                        AnnotationType type = AnnotationType.fromString(annotationType);
                        Annotation annotation = new Annotation(type);
                        annotation.setId(id);
                        annotation.setDateText(date);

                        annotation.setProperties(decoder.parse(details).toProperties());
                        annotations.add(annotation);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception ex) {
            Log.e("Annotations", "Failed to read annotations from database: " + (ex.getMessage() != null ? ex.getMessage() : ""));
        }
    }

		private void loadPageFromDatabase(BookCollection bookCollection, Book book, Chapter section) {
        // Builds the same key shape as getPageKey, so rows written there match this select; for
        // example collection C, book B and chapter 3 give "C|B.3". The section's list is replaced
        // even when no rows match.
        final String pageKey = bookCollection.getId() + "|" + book.getId() + "." + section.getId();
        final String sql = getPageSelectSql(pageKey);

        AnnotationList coll = new AnnotationList();
        readAnnotationsFromDatabase(coll, sql);
        section.setAnnotations(coll);
    }

		private void loadPageFromFile(BookCollection bookCollection, Book book, Chapter section)
		{
			// When the chapter has no file, the section's existing annotations are left as they
			// are.
			String path = getPageFilePath(bookCollection, book, section);
			if (FileUtils.fileExists(path)) {
				AnnotationList coll = new AnnotationList();
				parseAnnotationXml(coll, path);
				section.setAnnotations(coll);
			}
		}

		/**
		 * Writes each annotation as one row inside a single transaction. Annotations without an id
		 * get one from the reader context and are inserted through one compiled statement that is
		 * reused. Annotations with an id are updated: a deleted one only gets the flag and a new
		 * date, any other gets its details, page and date rewritten. Returns true for a null or
		 * empty list and also when no database is available. It returns false only when an
		 * exception is caught.
		 */
		private boolean saveAnnotations(AnnotationList annotations)	{
        if (annotations == null || annotations.isEmpty()) {
            return true;
        }

        boolean success = true;
        try {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // The table is created here on the first save; a read before that fails and is
                // logged.
                createTableIfMissing(database);

                database.beginTransaction();
                SQLiteStatement statement = database.compileStatement(getInsertSql());

                for (Annotation ann : annotations) {
                    String key = getPageKey(ann);
                    String date = ann.getDateText();
                    String type = ann.getType().getName();
                    JsonObject annWriter = new JsonObject(ann.getProperties());
                    // Type and date have their own columns, so they are dropped from the JSON
                    // stored in details.
                    annWriter.remove("type");
                    annWriter.remove("date");
                    String details = annWriter.toJson();

                    if (!ann.hasId()) {
                        ann.setId(getReaderContext().generateId());

                        // The statement is reused across the loop, so the previous row's bindings
                        // are cleared first.
                        statement.clearBindings();
                        statement.bindString(1, ann.getId());
                        statement.bindString(2, date);
                        statement.bindString(3, key);
                        statement.bindString(4, type);
                        statement.bindString(5, details);
                        statement.executeInsert();
                    } else {
                        if (ann.isDeleted()) {
                            database.execSQL("UPDATE annotations SET deleted = 1, date = ? WHERE id = ?",
                                    new Object[] { date, ann.getId() });
                        } else {
                            database.execSQL("UPDATE annotations SET details = ?, page = ?, date = ? WHERE id = ?",
                                    new Object[] { details, key, date, ann.getId() });
                        }
                    }
                }

                database.setTransactionSuccessful();
                database.endTransaction();
                statement.close();

                // The server fetch is requested only after the transaction has committed.
                syncAnnotationsFromServer();
            }
        } catch (Exception ex) {
            success = false;
            Log.e("Annotations", "Failed to save annotations to database: " + (ex.getMessage() != null ? ex.getMessage() : ""));
        }

        return success;
    }

		private void writePageFile(BookCollection bookCollection, Book book, Chapter section) {
        // Rewrites the chapter's whole XML file from the section's current in-memory annotations,
        // so callers must change the section before calling this. A section with no annotations
        // removes its file instead of writing an empty one.
        String pagePath = getPageFilePath(bookCollection, book, section);

        if (section.hasAnnotations()) {
            String xml = new AnnotationXmlWriter().buildXml(bookCollection, book, section);
            FileUtils.createFolder(FileUtils.getParentFolder(pagePath));
            getStorage().writeTextFile(pagePath, xml);
        } else if (FileUtils.fileExists(pagePath)) {
            FileUtils.deleteFile(pagePath);
        }
    }

		private String getPageFilePath(BookCollection bookCollection, Book book, Chapter section)
		{
			String fileName = AnnotationXmlWriter.getFileName(bookCollection, book, section);
			String dir = getAnnotationsDir();
			return PathHelper.join(dir, fileName);
		}

		private String getPageKey(Annotation annotation)
		{
			// The key stays empty when the annotation has no reference; otherwise it takes the
			// form collection|book.chapter, for example "C|B.3".
			String key = "";

			if (annotation.hasReference()) {
				Reference reference = annotation.getReference();
				key = reference.getCollectionId() + "|" + reference.getBookId() + "." + reference.getChapterId();
			}

			return key;
		}

		private void loadAllFromDatabase(AnnotationList annotations) {
        final String sql = getActiveSelectSql();
        readAnnotationsFromDatabase(annotations, sql);
    }

		/**
		 * Appends the annotations of every file into the one list, with no merging of duplicates
		 * across files.
		 */
		private void loadAllFromFiles(AnnotationList annotations) {
        final List<String> fileNames = getAnnotationFileNames();
        final String dir = getAnnotationsDir();
        if (fileNames == null || fileNames.isEmpty()) {
            return;
        }
        for (String fileName : fileNames) {
            String path = PathHelper.join(dir, fileName);
            parseAnnotationXml(annotations, path);
        }
    }

		private String getAnnotationsDir()
		{
			return PathHelper.join(getStorage().getDataFolder(), "annotations");
		}

		private void parseAnnotationXml(AnnotationList annotations, String path) {
        // The text is loaded, re-encoded to UTF-8 bytes and read by an AnnotationXmlReader bound
        // to the given list through setAnnotations, with complete() called after parse. Only
        // IOException is caught here.
        StringBuilder content = TextLoader.loadText(path);
        try {
            InputStream stream = new ByteArrayInputStream(content.toString().getBytes("UTF-8"));
            try {
                AnnotationXmlReader parser = new AnnotationXmlReader();
                parser.setAnnotations(annotations);
                parser.parse(stream);
                parser.complete();
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            String msg = (e.getMessage() != null) ? e.getMessage() : "";
            Log.e("Annotations", msg);
        }
    }

		private List<String> getAnnotationFileNames() {
        return FileUtils.listFiles(getAnnotationsDir());
    }

		private void insertAnnotation(Annotation annotation) {
        // A single annotation is wrapped in a list so it takes the same insert-or-update path as a
        // batch; null is ignored.
        if (annotation == null) {
            return;
        }

        AnnotationList collection = new AnnotationList();
        collection.add(annotation);
        saveAnnotations(collection);
    }

    /**
     * Stamps each annotation with the current time, then sets the deleted flag and that date on
     * its row, all in one transaction, followed by a server fetch. Rows stay in the table, and the
     * selects leave them out through deleted = 0.
     */
    private void markAnnotationsDeleted(AnnotationList annotations) {
        if (annotations == null || annotations.isEmpty()) {
            return;
        }

        try {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                database.beginTransaction();
                Date now = DateUtils.now();
                for (Annotation ann : annotations) {
                    ann.setDate(now);
                    database.execSQL("UPDATE annotations SET deleted = 1, date = '" + ann.getDateText() + "' WHERE id ='" + ann.getId() + "'");
                }
                database.setTransactionSuccessful();
                database.endTransaction();

                syncAnnotationsFromServer();
            }
        } catch (Exception ex) {
            Log.e("Annotations", "Failed to delete annotations in database: " + (ex.getMessage() != null ? ex.getMessage() : ""));
        }
    }

    private void markAnnotationDeleted(Annotation annotation)
    {
      AnnotationList collection = new AnnotationList();
      collection.add(annotation);
      markAnnotationsDeleted(collection);
    }

    /**
     * In file mode the annotation argument is not read; the file is written from whatever the
     * section currently holds.
     */
    public void saveAnnotation(BookCollection bookCollection, Book book, Chapter section, Annotation annotation) {
        if (isDatabaseEnabled()) {
            insertAnnotation(annotation);
        } else {
            writePageFile(bookCollection, book, section);
        }
    }

    public void saveAnnotationList(BookCollection bookCollection, Book book, Chapter section, AnnotationList annotations) {
        if (isDatabaseEnabled()) {
            saveAnnotations(annotations);
        } else {
            writePageFile(bookCollection, book, section);
        }
    }

    public void updateAnnotation(BookCollection bookCollection, Book book, Chapter section, Annotation annotation)
		{
			if (isDatabaseEnabled())
				markAnnotationDeleted(annotation);
			else
				writePageFile(bookCollection, book, section);
		}

		/**
		 * Does nothing unless the user is signed in. Otherwise it asks SyncService for the user's
		 * annotations over a date range that runs from the stored sync time to a fixed upper
		 * bound, and logs failures through the callback.
		 */
		public void syncAnnotationsFromServer()
		{
			SyncService syncService = getSyncService();

			if (syncService.isSignedIn()) {
				final String syncUrl = "/authenticated_users/" + syncService.getUserId() + "/annotations";
				ErrorListener callback = new ErrorListener() {
					@Override
					public void onError(String url, String text) {
            Log.e("Annotations", "Failed to retrieve annotations from server: " + text);
					}
				};

				final String syncTime = getLastSyncTime();
				syncService.fetchRange(syncUrl, "date", syncTime, "2100-01-01", callback);
			}
		}

		private String getLastSyncTime()
		{
			// When no sync time has been saved, a fixed early default is used.
			SharedPreferences settings = getPreferences();
			return settings.getString("sync-time", "2000-01-01");
		}

		private SharedPreferences getPreferences() {
        return ((BaseApplication) this.context).getPreferences();
    }

		private SQLiteDatabase getDatabase()
		{
			// The database is fetched from the reader context on first use and cached; a null
			// result is fetched again on the next call.
			if (this.database == null)
				this.database = getReaderContext().getDatabase();

			return this.database;
		}

    private String getCreateTableSql()
    {
      return "CREATE TABLE annotations (" +
          "    id TEXT PRIMARY KEY, " +
          "    date DATETIME, " +
          "    page TEXT, " +
          "    type TEXT, " +
          "    details TEXT, " +
          "    deleted INT DEFAULT 0);";
    }

    private void createTableIfMissing(SQLiteDatabase database) {
        if (!SqlHelper.tableExists(database, "annotations")) {
            database.execSQL(getCreateTableSql());
        }
    }

    private String getInsertSql()
    {
      return "INSERT INTO annotations (id, date, page, type, details) VALUES (?, ?, ?, ?, ?)";
    }

		private String getActiveSelectSql()
		{
			// Both selects leave out rows flagged as deleted.
			return "SELECT * FROM annotations WHERE deleted = 0";
		}

		private String getPageSelectSql(String pageKey)
		{
			return "SELECT * FROM annotations WHERE page = '" + pageKey + "' AND deleted = 0";
		}

		/**
		 * In file mode the annotations argument is not read; the rewritten file reflects the
		 * section's current list.
		 */
		public void deleteAnnotations(BookCollection bookCollection, Book book, Chapter section, AnnotationList annotations)
		{
			if (isDatabaseEnabled())
				markAnnotationsDeleted(annotations);
			else
				writePageFile(bookCollection, book, section);
		}

		/**
		 * Resolves the annotation's reference to a collection and a book, and returns silently if
		 * either is missing. It then makes that book current, loads the chapter's annotations if
		 * the chapter has none, and collects the ones that match the annotation's type and target.
		 * After refreshing the section, it flags those matches as deleted in database mode or
		 * rewrites the chapter file in file mode.
		 */
		public void syncAnnotation(Annotation annotation) {
        Reference anchor = annotation.getReference();
        BookCollection bookCollection = this.bookStore.findBookCollection(anchor.getCollectionId());
        Book book = (bookCollection != null) ? bookCollection.getBook(anchor.getBookId()) : null;

        if (book == null) {
            return;
        }

        ReaderContext context = getReaderContext();
        context.setCurrentBook(bookCollection, book);
        Chapter section = book.getChapter(anchor.getChapterId());
        if (!section.hasAnnotations()) {
            loadPageAnnotations(bookCollection, book, section);
        }
        AnnotationList annotations = section.getAnnotations().findMatching(annotation.getType(), annotation.getTarget());
        section.refresh();

        if (isDatabaseEnabled()) {
            markAnnotationsDeleted(annotations);
        } else {
            writePageFile(bookCollection, book, section);
        }
    }

    public AnnotationList loadAnnotations() {
        // Returns a new list on each call; read errors are logged, so the list may be partial or
        // empty.
        AnnotationList annotations = new AnnotationList();
        if (isDatabaseEnabled()) {
            loadAllFromDatabase(annotations);
        } else {
            loadAllFromFiles(annotations);
        }
        return annotations;
    }

    // Loads a page's annotations from storage
    public void loadPageAnnotations(BookCollection bookCollection, Book book, Chapter section) {
        if (isDatabaseEnabled()) {
            loadPageFromDatabase(bookCollection, book, section);
        } else {
            loadPageFromFile(bookCollection, book, section);
        }
    }

    // Annotations are kept in files; the database store is switched off
    private boolean isDatabaseEnabled()
    {
      return false;
    }
}
