package normeto.multitext;

import java.io.File;
import java.io.Serializable;

/**
 * A file open in an editor: the file, the caret position and the adapter class that shows it.
 */
public class TextInfo implements Serializable {

	private File file = null;
	private int caretPosition = 0;
	private String adapterClassName = null;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public int getCaretPosition() {
		return caretPosition;
	}

	public void setCaretPosition(int caretPosition) {
		this.caretPosition = caretPosition;
	}

	public String getAdapterClassName() {
		return adapterClassName;
	}

	public void setAdapterClassName(String adapterClassName) {
		this.adapterClassName = adapterClassName;
	}
}
