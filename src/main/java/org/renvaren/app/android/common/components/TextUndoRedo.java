package org.renvaren.app.android.common.components;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * Records edits made to the TextView so they can be undone and redone. Changes made by undo and
 * redo are not recorded, because suppressWatch is set around their replace calls.
 */
public class TextUndoRedo {
    private EditHistory history;
    private HistoryWatcher watcher;
    private TextView textView;
    /**
     * True only while undo or redo replace text, so the watcher does not record that replacement
     * as a new edit.
     */
    private boolean suppressWatch = false;

    public TextUndoRedo(TextView inTextView) {
        this.textView = inTextView;
        this.history = new EditHistory();
        this.watcher = new HistoryWatcher();
        // Every later change to the text goes through the watcher and becomes one history entry.
        this.textView.addTextChangedListener(this.watcher);
    }

    public void clear() {
        this.history.clear();
    }

    /**
     * Returns true if redo is available.
     */
    public boolean canRedo() {
        return (this.history.cursor < this.history.edits.size());
    }

    /**
     * Returns true if undo is available.
     */
    public boolean canUndo() {
        return (this.history.cursor > 0);
    }

    /**
     * Executes the next redo.
     */
    public void redo() {
        TextEdit edit = this.history.next();
        if (edit == null) {
            return;
        }

        Editable text = this.textView.getEditableText();

        int start = edit.start;
        // end covers the text the edit removed, and a null before counts as length 0. Example: an
        // edit at 4 that replaced "ab" with "xyz" is redone by replacing 4..6 with "xyz" (cursor
        // to 7), and undone by replacing 4..7 with "ab" (cursor to 6).
        int end = start + (edit.before != null ? edit.before.length() : 0);

        // Set before the replace. Otherwise the watcher would push the redo as a new edit, and
        // push drops every redo entry after the cursor.
        this.suppressWatch = true;
        text.replace(start, end, edit.after);
        this.suppressWatch = false;

        // Remove all underline spans
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
        for (UnderlineSpan span : spans) {
            text.removeSpan(span);
        }

        // Place the cursor after the replaced text
        Selection.setSelection(text, edit.after == null ? start : (start + edit.after.length()));
    }

    /**
     * Executes the previous undo.
     */
    public void undo() {
        TextEdit edit = this.history.previous();
        if (edit == null) {
            return;
        }

        Editable text = this.textView.getEditableText();

        int start = edit.start;
        int end = start + (edit.after != null ? edit.after.length() : 0);

        this.suppressWatch = true;
        text.replace(start, end, edit.before);
        this.suppressWatch = false;

        // Remove all underline spans
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
        for (UnderlineSpan span : spans) {
            text.removeSpan(span);
        }

        // Place the cursor after the replaced text
        Selection.setSelection(text, edit.before == null ? start : (start + edit.before.length()));
    }

    /**
     * One change: at offset start, the text before was replaced by after.
     */
    private final class TextEdit {
        private final int start;
        private final CharSequence before;
        private final CharSequence after;

        public TextEdit(int start, CharSequence before, CharSequence after) {
            this.start = start;
            this.before = before;
            this.after = after;
        }
    }

    private final class EditHistory {
        /**
         * cursor is the number of edits currently applied, and entries at index >= cursor are
         * redoable. It stays within 0..edits.size().
         */
        private int cursor = 0;
        /**
         * A negative limit means the history is never trimmed.
         */
        private int limit = -1;
        private final LinkedList<TextEdit> edits;

        EditHistory() {
            this.edits = new LinkedList<TextEdit>();
        }

        /**
         * Appends an edit, removing any edits after the cursor and trimming the history to its limit.
         */
        private void push(final TextEdit edit) {
            // A new edit discards the redo entries beyond the cursor.
            while (this.edits.size() > this.cursor) {
                this.edits.removeLast();
            }

            this.edits.add(edit);
            ++this.cursor;

            if (this.limit >= 0) {
                this.trimToLimit();
            }
        }

        /**
         * Clears the history.
         */
        private void clear() {
            this.cursor = 0;
            this.edits.clear();
        }

        /**
         * Returns the next edit in the edit history, or null if there is none.
         */
        private TextEdit next() {
            if (this.cursor >= this.edits.size()) {
                return null;
            } else {
                final TextEdit edit = this.edits.get(this.cursor);
                ++this.cursor;
                return edit;
            }
        }

        /**
         * Returns the previous edit in the edit history, or null if there is none
         */
        private TextEdit previous() {
            if (this.cursor == 0) {
                return null;
            } else {
                --this.cursor;
                return this.edits.get(this.cursor);
            }
        }

        /**
         * Removes entries from the beginning of the history as necessary to obey the limit.
         */
        private void trimToLimit() {
            // Removing the oldest entry shifts every index down by one, so cursor moves with it.
            // The clamp keeps cursor from going below 0.
            while (this.edits.size() > this.limit) {
                this.edits.removeFirst();
                this.cursor--;
            }

            if (this.cursor < 0) {
                this.cursor = 0;
            }
        }
    }

    /**
     * Listens to changes in the text in order to record edits for undo and redo.
     */
    private final class HistoryWatcher implements TextWatcher {
        private CharSequence oldText;
        private CharSequence newText;

        @Override
        public void afterTextChanged(Editable text) {
            // Do nothing.
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            if (TextUndoRedo.this.suppressWatch) {
                return;
            }

            // Holds the text about to be replaced until onTextChanged pairs it with the new text.
            this.oldText = text.subSequence(start, start + count);
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (TextUndoRedo.this.suppressWatch) {
                return;
            }

            // The count characters from start are the inserted text.
            this.newText = text.subSequence(start, start + count);
            TextUndoRedo.this.history.push(new TextEdit(start, this.oldText, this.newText));
        }
    }
}
