/*
 * Supplies the object a WebView exposes to page JavaScript. createJsInterface wraps the given
 * context and ReaderCallbacks in JsInterfaceForWebView, and script can call only its
 * @JavascriptInterface methods. Each method passes its arguments unchanged to the matching
 * callback, adding the stored context only for toasts. Verse ids and positions arrive as strings
 * and are passed on without parsing.
 */
package org.renvaren.app.android.scripture;

import android.content.Context;
import android.webkit.JavascriptInterface;

import core.app.shared.android.common.JsInterfaceBuilder;

import org.renvaren.app.android.scripture.reader.ReaderCallbacks;

public class ReaderJsInterfaceBuilder extends JsInterfaceBuilder {
    @Override
    public Object createJsInterface(Context context, ReaderCallbacks callbacks) {
        return new JsInterfaceForWebView(context, callbacks);
    }

    public class JsInterfaceForWebView {
        Context context;
        ReaderCallbacks reader;

        JsInterfaceForWebView(Context context, ReaderCallbacks readerCallbacks) {
            this.context = context;
            this.reader = readerCallbacks;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            this.reader.showToast(this.context, toast);
        }

        @JavascriptInterface
        public void log(String log) {
            this.reader.log(log);
        }

        @JavascriptInterface
        public void retrievedSelectedText(String selectedText, int dataRequestType) {
            this.reader.retrievedSelectedText(selectedText, dataRequestType);
        }

        @JavascriptInterface
        public void receiveMessage(String message) {
            this.reader.receiveMessage(message);
        }

        @JavascriptInterface
        public void addVersePosition(String verseId, String y, String text) {
            this.reader.addVersePosition(verseId, y, text);
        }

        @JavascriptInterface
        public void addSectionHeadingPosition(String verseId, String y, String text) {
            this.reader.addSectionHeadingPosition(verseId, y, text);
        }

        @JavascriptInterface
        public void finishedUpdatingVersePositions() {
            this.reader.finishedUpdatingVersePositions();
        }

        @JavascriptInterface
        public void scrollToYPos(String verseId, String yPosition) {
            this.reader.scrollToYPos(verseId, yPosition);
        }
    }
}
