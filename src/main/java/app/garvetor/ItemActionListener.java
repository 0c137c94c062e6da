/*
 * Callbacks a row uses to report a chosen Competition or to ask for a URL to be opened.
 */
package app.garvetor;

import tours.Competition;

public interface ItemActionListener {

	void onItemChosen(Competition item);

	void openUrl(String url);
}
