package normeto.multitext;

import java.io.Serializable;

/**
 * Name and offset of one bookmark. Unnamed bookmarks have a null or empty name.
 */
public class BookmarkInformation implements Serializable {

	private String name = null;
	private int position = 0;

	public BookmarkInformation(String name, int position) {
		this.name = name;
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}
}
