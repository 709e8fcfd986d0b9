/*
 * On each creation runs the base screen's setup through super.onCreate, sets the loading layout,
 * then starts a fresh LoadingTask.
 */
package org.renvaren.app.android.scripture;

import android.os.Bundle;

/**
 * The launcher: shows the loading screen while the library loads.
 */
public class LoadingActivity extends ReaderBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutId);
        new LoadingTask().execute();
    }
}
