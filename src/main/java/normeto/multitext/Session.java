package normeto.multitext;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named set of open files. A new session has no name until it is saved.
 */
public class Session implements Serializable {

	private String name = null;
	private ArrayList<TextInfo> texts = new ArrayList<TextInfo>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNamed() {
		return name != null;
	}

	public ArrayList<TextInfo> getTexts() {
		return texts;
	}

	public void setTexts(ArrayList<TextInfo> texts) {
		this.texts = texts;
	}
}
