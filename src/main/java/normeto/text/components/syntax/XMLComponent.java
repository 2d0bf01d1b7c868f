package normeto.text.components.syntax;

import java.io.File;

import normeto.autocomplete.XMLCompletionProvider;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * XML text component. Once a DTD is loaded, Ctrl+Space offers its tags and attributes.
 */
public class XMLComponent extends SyntaxTextComponent {

	private XMLCompletionProvider completionProvider = new XMLCompletionProvider();
	private AutoCompletion autoCompletion = null;

	public XMLComponent() {
		super(SyntaxConstants.SYNTAX_STYLE_XML);
	}

	public XMLCompletionProvider getCompletionProvider() {
		return completionProvider;
	}

	/**
	 * Loads the tags and attributes of the DTD file into the completion provider; the completion
	 * is installed with the first DTD.
	 */
	public void loadDTD(File dtd) {
		completionProvider.loadFromDTD(dtd.getAbsolutePath());
		if (autoCompletion == null) {
			autoCompletion = new AutoCompletion(completionProvider);
			autoCompletion.install(this);
		}
	}
}
