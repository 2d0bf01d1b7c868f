/*
 * Editor adapters implement this to offer line numbers, a bookmark row and bookmark navigation.
 * MultiTextOptions finds the implementers among the open adapters with instanceof and pushes its
 * line number and bookmark settings to them, so adapters without it never get these options.
 */
package normeto.multitext;

import java.util.ArrayList;

/**
 * Line numbers, the bookmark row and bookmarks of an editor adapter.
 */
public interface BookmarkSupport {

	public void setLineNumbersEnabled(boolean enabled);

	public boolean isLineNumbersEnabled();

	public void setBookmarksEnabled(boolean enabled);

	public boolean isBookmarksEnabled();

	public void toggleBookmark();

	public boolean hasPreviousBookmark();

	public void previousBookmark();

	public boolean hasNextBookmark();

	public void nextBookmark();

	public boolean canRemoveBookmark();

	public void removeBookmark();

	public void addNamedBookmark();

	public boolean canRemoveAllBookmarks();

	public void removeAllBookmarks();

	public ArrayList<BookmarkInformation> getBookmarks();

	public boolean hasBookmarks();

	public ArrayList<BookmarkInformation> getNamedBookmarks();

	public boolean hasNamedBookmarks();

	/**
	 * Takes the same BookmarkInformation list type that getBookmarks and getNamedBookmarks return.
	 */
	public void setBookmarks(ArrayList<BookmarkInformation> bookmarks);
}
