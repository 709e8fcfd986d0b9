/*
 * Exposes the loading screen's layout resource id as a constant that is set once when the class
 * initializes.
 */
package org.renvaren.app.android.scripture;

	public final class LayoutIds {
		public static final int layoutId;

		static {
			layoutId = R.layout.loading;
		}
	}
