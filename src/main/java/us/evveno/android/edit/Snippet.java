/*
 * Gives an entry's text and the caret index that EditController.replaceAt passes to
 * insertWithCursor.
 */
package us.evveno.android.edit;

public interface Snippet {

	int getIndex();
	
	String getText();
}
