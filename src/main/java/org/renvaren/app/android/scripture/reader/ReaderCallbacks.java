/*
 * Contract between a reader screen and its page's JavaScript: toasts, logs, selected text,
 * messages and verse and heading positions come back through it.
 */
package org.renvaren.app.android.scripture.reader;

import android.content.Context;

/**
 * What a reader screen does for its page's JavaScript. The screen hands its implementation to
 * JsInterfaceBuilder.createJsInterface.
 */
public interface ReaderCallbacks {
    void showToast(Context context, String toast);

    void log(String log);

    void retrievedSelectedText(String selectedText, int dataRequestType);

    void receiveMessage(String message);

    /**
     * The y position arrives as a String, not a number.
     */
    void addVersePosition(String verseId, String y, String text);

    void addSectionHeadingPosition(String verseId, String y, String text);

    void finishedUpdatingVersePositions();

    void scrollToYPos(String verseId, String yPosition);
}
