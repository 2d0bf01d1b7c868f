package normeto.autocomplete;

/**
 * One child in an element's content model, such as "li*". The suffix gives the multiplicity: 1
 * none, 2 '?', 3 '*', 4 '+'.
 */
public class TagChild {

	private String name;
	private int multiplicity = 1;

	public TagChild(String token) {
		String suffixes = "?*+";
		int index = token.isEmpty() ? -1 : suffixes.indexOf(token.charAt(token.length() - 1));
		if (index != -1) {
			multiplicity = index + 2;
			token = token.substring(0, token.length() - 1);
		}
		this.name = token.trim();
	}

	public String getName() {
		return name;
	}

	public int getMultiplicity() {
		return multiplicity;
	}
}
