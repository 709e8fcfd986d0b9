/*
 * Tests that the annotation store keeps each chapter's annotations in one XML file named
 * "<collection>-<book>-<chapter>.xml" in the app's "annotations" directory. The tests check that
 * properties, ids and dates load back unchanged, that a file shrinks and is then deleted as
 * annotations are removed, that malformed files are skipped, and that server-style syncs apply
 * only to known pages. Setup boots the real application so the library is loaded. The annotate
 * helper always adds to the chapter's own list, and the tests then pass that list to the store, so
 * memory and disk are kept in step by hand.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.app.shared.lib.common.TextLoader;
import core.app.shared.lib.scripture.annotations.Annotation;
import core.app.shared.lib.scripture.annotations.AnnotationList;
import core.app.shared.lib.scripture.annotations.AnnotationType;
import core.app.shared.lib.scripture.books.Book;
import core.app.shared.lib.scripture.books.BookCollection;
import core.app.shared.lib.scripture.books.Chapter;
import core.app.shared.lib.scripture.books.ScriptureLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnnotationStoreTest {
    private ReaderApplication app;
    private AnnotationStore store;
    private BookCollection collection;
    private Book book;
    private Chapter chapter;
    /**
     * Directory where the tests expect the store to write its page files.
     */
    private File dir;

    @Before
    public void setUp() {
        // The library has to be fully loaded before the collection, book and chapter lookups
        // below, so the launcher is run to completion first.
        app = ReaderAppTest.startLauncher().getReaderApp();
        ScriptureLibrary library = app.getLibrary();
        store = new AnnotationStore(app, library);
        collection = library.findBookCollection("C01");
        book = collection.getBook("JHN");
        chapter = book.getChapter("3");
        dir = new File(app.getFilesDir(), "annotations");
    }

    /**
     * Builds an annotation addressed to collection C01, book JHN and the given chapter, and adds
     * it to that chapter's list so later calls that pass chapter.getAnnotations() include it.
     */
    private Annotation annotate(Chapter section, AnnotationType type, String target, String... more) {
        Annotation annotation = new Annotation(type);
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("collection", "C01");
        properties.put("book", "JHN");
        properties.put("chapter", section.getId());
        properties.put("target", target);
        // The extra arguments are read as key/value pairs, so ("colour", "yellow") becomes
        // colour=yellow; an odd count throws on more[i + 1].
        for (int i = 0; i < more.length; i += 2)
            properties.put(more[i], more[i + 1]);
        annotation.setProperties(properties);
        // A fixed date makes the date text comparable after a save and reload.
        annotation.setDate(new Date(0));
        section.getAnnotations().add(annotation);
        return annotation;
    }

    @Test
    public void savedPageLoadsBack() {
        Annotation highlight = annotate(chapter, AnnotationType.HIGHLIGHT, "JHN.3.16", "colour", "yellow");
        highlight.setId("h1");
        // Quotes, an angle bracket, an ampersand, an apostrophe and a newline all need escaping in
        // XML, and the text must still come back exactly.
        String text = "He said \"love\" <b> & 'more'\nline two";
        annotate(chapter, AnnotationType.NOTE, "JHN.3.17", "text", text);
        store.saveAnnotationList(collection, book, chapter, chapter.getAnnotations());
        assertTrue(new File(dir, "C01-JHN-3.xml").exists());

        // An empty list here means that everything checked below can only have come from the file.
        chapter.setAnnotations(new AnnotationList());
        store.loadPageAnnotations(collection, book, chapter);
        AnnotationList loaded = chapter.getAnnotations();
        assertEquals(2, loaded.size());
        Annotation first = loaded.findMatching(AnnotationType.HIGHLIGHT, "JHN.3.16").get(0);
        assertEquals("h1", first.getId());
        assertEquals("yellow", first.getProperties().get("colour"));
        assertEquals(highlight.getDateText(), first.getDateText());
        assertEquals("3", first.getReference().getChapterId());
        Annotation note = loaded.findMatching(AnnotationType.NOTE, "JHN.3.17").get(0);
        // The note was never given an id, and none may be invented on reload.
        assertFalse(note.hasId());
        assertEquals(text, note.getProperties().get("text"));
    }

    @Test
    public void pageFileKeepsTheRestAndGoesWhenEmpty() {
        Annotation bookmark = annotate(chapter, AnnotationType.BOOKMARK, "JHN.3.1");
        // Single saves and updates write to the same page file, so both annotations are on disk
        // afterwards.
        store.saveAnnotation(collection, book, chapter, bookmark);
        Annotation note = annotate(chapter, AnnotationType.NOTE, "JHN.3.2", "text", "x");
        store.updateAnnotation(collection, book, chapter, note);
        File file = new File(dir, "C01-JHN-3.xml");
        assertEquals(2, store.loadAnnotations().size());

        AnnotationList removed = new AnnotationList();
        removed.add(bookmark);
        // The chapter list is trimmed before deleteAnnotations, matching the state the store
        // writes back, so only the note remains on disk.
        chapter.getAnnotations().removeAll(removed);
        store.deleteAnnotations(collection, book, chapter, removed);
        AnnotationList left = store.loadAnnotations();
        assertEquals(1, left.size());
        assertEquals(AnnotationType.NOTE, left.get(0).getType());

        // With both the in-memory list and the file emptied, the page file itself must disappear.
        chapter.getAnnotations().clear();
        store.deleteAnnotations(collection, book, chapter, left);
        assertFalse(file.exists());
    }

    @Test
    public void loadAnnotationsReadsEveryPageAndSkipsMalformed() throws Exception {
        assertTrue(store.loadAnnotations().isEmpty());
        annotate(chapter, AnnotationType.BOOKMARK, "JHN.3.1");
        store.saveAnnotationList(collection, book, chapter, chapter.getAnnotations());
        Chapter other = book.getChapter("4");
        annotate(other, AnnotationType.HIGHLIGHT, "JHN.4.1");
        store.saveAnnotationList(collection, book, other, other.getAnnotations());
        // A truncated third page file must be skipped: the two good pages still load, and exactly
        // one entry is logged under the "Annotations" tag.
        Files.write(new File(dir, "C01-JHN-5.xml").toPath(), "<annotations><annotation".getBytes("UTF-8"));

        AnnotationList all = store.loadAnnotations();
        assertEquals(2, all.size());
        assertEquals(1, all.findMatching(AnnotationType.HIGHLIGHT, "JHN.4.1").size());
        assertEquals(1, ShadowLog.getLogsForTag("Annotations").size());
    }

    @Test
    public void syncAnnotationDropsDeletedAndIgnoresUnknownPages() {
        annotate(chapter, AnnotationType.BOOKMARK, "JHN.3.1");
        Annotation deleted = annotate(chapter, AnnotationType.NOTE, "JHN.3.2", "deleted", "true");
        store.saveAnnotationList(collection, book, chapter, chapter.getAnnotations());
        File file = new File(dir, "C01-JHN-3.xml");
        // Snapshot of the page file, used to prove that syncs for pages the library lacks change
        // nothing.
        String before = TextLoader.loadText(file.getPath()).toString();

        Annotation unknownBook = new Annotation(AnnotationType.NOTE);
        unknownBook.getProperties().putAll(deleted.getProperties());
        // The copy keeps the deleted note's properties but points first at a book missing from
        // C01, then at an unknown collection.
        unknownBook.getProperties().put("book", "GEN");
        store.syncAnnotation(unknownBook);
        unknownBook.getProperties().put("collection", "C99");
        store.syncAnnotation(unknownBook);
        assertEquals(before, TextLoader.loadText(file.getPath()).toString());

        // Syncing the note marked deleted removes it, leaving one annotation both in the chapter
        // and on disk, and that one is not marked deleted.
        chapter.setAnnotations(new AnnotationList());
        store.syncAnnotation(deleted);
        assertEquals(1, chapter.getAnnotations().size());
        AnnotationList onDisk = store.loadAnnotations();
        assertEquals(1, onDisk.size());
        assertFalse(onDisk.get(0).isDeleted());
    }
}
