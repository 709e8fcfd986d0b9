/*
 * Drives TextUndoRedo through edits made on an EditText's Editable under Robolectric, checking
 * undo and redo order, the cursor after each step, and that a new edit or clear empties the redo
 * side.
 */
package org.renvaren.app.android.common.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextUndoRedoTest {
    @Test
    public void undoAndRedoTypedEdits() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        TextUndoRedo undoRedo = new TextUndoRedo(editText);
        Editable text = editText.getText();
        text.append("one");
        text.replace(0, 3, "two");
        text.append(" three");
        // Three edits so far: "one", then "two", then "two three"; nothing is undone yet.
        assertFalse(undoRedo.canRedo());

        undoRedo.undo();
        assertEquals("two", text.toString());
        undoRedo.undo();
        assertEquals("one", text.toString());
        // Undo leaves the cursor at the end of the restored text, offset 3.
        assertEquals(3, Selection.getSelectionEnd(text));
        assertTrue(undoRedo.canRedo());
        undoRedo.redo();
        assertEquals("two", text.toString());
        assertEquals(3, Selection.getSelectionEnd(text));

        text.append("!");
        // Typing after a redo drops what could still be redone.
        assertFalse(undoRedo.canRedo());
        undoRedo.undo();
        undoRedo.undo();
        // Three undos reverse the "!", the replace and the first append, reaching empty text.
        undoRedo.undo();
        assertEquals("", text.toString());
        assertFalse(undoRedo.canUndo());

        undoRedo.redo();
        // Clear empties both histories but leaves the text as the redo left it.
        undoRedo.clear();
        assertFalse(undoRedo.canUndo());
        assertFalse(undoRedo.canRedo());
        assertEquals("one", text.toString());
    }
}
