/*
 * Represents one DTD element as a completion entry: it inserts "<name>", shows the name with its
 * content-model text, and at construction parses that text into child names and a repetition
 * value. The provider reads getChildren, getMultiplicity and getAttributes to decide what may
 * follow this tag. The attribute list starts empty and is filled through the list that
 * getAttributes returns.
 */
package normeto.autocomplete;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionProvider;

public class TagCompletion implements Completion {
	
	private CompletionProvider provider;
	private Icon icon;
	private int relevance;
	private String replacementText;
	private String shortDesc;
	private String summary;
	private List<TagChild> children;
	private String tagName;
	private List<Completion> attributes;
	private int multiplicity;
	
	public TagCompletion(CompletionProvider provider, String tagName, String shortDesc) {
		this(provider, tagName, shortDesc, null);
	}
	
	public TagCompletion(CompletionProvider provider, String tagName, String shortDesc, String summary) {
		
		multiplicity = 1;

		this.provider = provider;
		this.tagName = tagName;
		this.replacementText = "<" + tagName + ">";
		// An empty description becomes null, so toString drops the " - " part and no children are
		// parsed, as happens for EMPTY and ANY elements.
		this.shortDesc = shortDesc != null ? (shortDesc.isEmpty() ? null : shortDesc) : null;
		// Must run after multiplicity is set to 1, because parsing may raise it to 3 or 4.
		this.children = getTagChildrenFromDescription(this.shortDesc);
		this.summary = summary;
		this.attributes = new ArrayList<Completion>();
	}
	
	public List<Completion> getAttributes() {
		return attributes;
	}
	
	public int getMultiplicity() {
		return multiplicity;
	}
	
	/**
	 * Strips a trailing '*' (multiplicity 3) or '+' (multiplicity 4), splits the rest on
	 * parentheses, commas and bars, and skips "#PCDATA". Example: "(#PCDATA|b|i)*" gives
	 * multiplicity 3 and children "b" and "i".
	 */
	private List<TagChild> getTagChildrenFromDescription(String desc) {
		List<TagChild> ret = new ArrayList<TagChild>();
		
		if (desc == null || desc.isEmpty()) return ret; 
		
		multiplicity = 1;
		if (desc.endsWith("*")) {
			desc = desc.substring(0, desc.length()-1);
			multiplicity = 3;
		}
		if (desc.endsWith("+")) {
			desc = desc.substring(0, desc.length()-1);
			multiplicity = 4;
		}
		
		StringTokenizer st = new StringTokenizer(desc, "(,|)");
		
		while (st.hasMoreTokens()) {
			String val = st.nextToken();
			if (val.trim().equals("#PCDATA")) continue;
			ret.add(new TagChild(val.trim()));
		}
		
		return ret;
	}
	
	public List<TagChild> getChildren() {
		return children;
	}
	
	@Override
	public String getReplacementText() {
		return replacementText;
	}
	
	public String getShortDescription() {
		return this.shortDesc;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public void setShortDescription(String desc) {
		this.shortDesc = desc;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public int compareTo(Completion other) {
		
		if (other == this)
            return 0;
 
        if (other != null) {
            // Compares the displayed text ignoring case, so descriptions break ties between equal
            // names; a null other makes this entry the smaller.
            return this.toString().compareToIgnoreCase(other.toString());
        }
 
        return -1;
	}

	@Override
	public String getAlreadyEntered(JTextComponent comp) {
		return provider.getAlreadyEnteredText(comp);
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	@Override
	public String getInputText() {
		return getReplacementText();
	}

	@Override
	public CompletionProvider getProvider() {
		return provider;
	}

	@Override
	public int getRelevance() {
		return relevance;
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public void setRelevance(int relevance) {
		this.relevance = relevance;
	}
	
	public String toString() {
		if (shortDesc == null) {
			// For tag "item" with description "(a|b)*" this shows " item - (a|b)*".
			return " " + getTagName();
		} else {
			return " " + getTagName() + " - " + shortDesc;
		}
	}
	
	public String getTagName() {
		return tagName;
	}
	
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

}
