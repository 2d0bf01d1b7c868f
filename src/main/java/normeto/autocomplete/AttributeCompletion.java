package normeto.autocomplete;

import org.fife.ui.autocomplete.BasicCompletion;
import org.fife.ui.autocomplete.CompletionProvider;

/**
 * One attribute of a DTD element: its name is inserted, its ATTLIST declaration is the
 * description.
 */
public class AttributeCompletion extends BasicCompletion {

	public AttributeCompletion(CompletionProvider provider, String name, String description) {
		super(provider, name, description);
	}
}
