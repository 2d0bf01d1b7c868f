/*
 * Builds XML tag completions from a DTD file and picks, for each caret position, which of them to
 * offer. loadFromDTD turns each <!ELEMENT line into a TagCompletion with its <!ATTLIST attributes.
 * getCompletions then scans the text before the caret with regular expressions to find the nearest
 * tag, whether it still takes attributes or is self-closed, and the enclosing parent. It offers
 * what the parent's content model allows next, narrowed by the typed prefix. All text reads share
 * the one Segment created by init.
 */
package normeto.autocomplete;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionProviderBase;
import org.fife.ui.autocomplete.ParameterizedCompletion;

public class XMLCompletionProvider extends CompletionProviderBase {
	
	/**
	 * Shared buffer for every getText call; each read overwrites the last, so its content holds
	 * only until the next read.
	 */
	protected Segment seg;
	
	/**
	 * Holds only TagCompletion entries owned by this provider, in the order added, which lets
	 * later code cast entries and offer the first one as the default.
	 */
	protected List<Completion> completions;
	
	public XMLCompletionProvider() {
		init();
		clearParameterizedCompletionParams();
		completions = new ArrayList<Completion>();
	}

	public void addCompletion(Completion c) {
		checkProviderAndAdd(c);
	}

	public void addCompletions(List<Completion> c) {
		for(Completion comp: c) {
			checkProviderAndAdd(comp);
		}
	}
	
	protected void checkProviderAndAdd(Completion c) {
		// These checks let every later cast of a list entry to TagCompletion succeed.
		if(c.getProvider()!=this) {
			throw new IllegalArgumentException("Invalid CompletionProvider");
		}
		if(!(c instanceof TagCompletion)) {
			throw new IllegalArgumentException("Invalid Completion");
		}
		completions.add(c);
	}

	public void clear() {
		completions.clear();
	}
	
	public List<Completion> getCompletionByInputText(String inputText) {
		return null;
	}
	
	/**
	 * Searches only the 100 characters before the caret and returns the last fragment made of '<'
	 * or '</', a name of lowercase letters, '_' or '-', then a space, '>' or spaces plus "/>".
	 * Example: "...<item id=" yields "<item ". An empty result means the caret is before offset
	 * 100, the read failed or no fragment matched.
	 */
	private String getPreviousTagOptimized(JTextComponent comp){
		Document doc = comp.getDocument();
		int dot = comp.getCaretPosition();
		
		final int optimizationFactor = 100;
		String tagBrackets_regex = "</?[a-z_-]*( */>|[ >])";
		
		if (dot >= optimizationFactor) {
			int offset = dot - optimizationFactor;
			int len = optimizationFactor;
			try {
				doc.getText(offset, len, seg);
			} catch (BadLocationException e) {
				e.printStackTrace();
				return "";
			}
			String toAnalyze = seg.toString();

			Pattern pattern = Pattern.compile(tagBrackets_regex);
			Matcher matcher = pattern.matcher(toAnalyze);
			
			int start = -1;
			int end = -1;
	        
			while(matcher.find()) {
	            start = matcher.start();
	            end = matcher.end();
	        }

	        if (start >= 0 && end >= 0)
	        	return toAnalyze.substring(start, end);
		}
		
		return "";
	}
	
	private String getPreviousTag(JTextComponent comp) {
		
		// Without a hit in the window the whole text from offset 0 is scanned; an empty result
		// from there too means no tag precedes the caret.
		String ret = getPreviousTagOptimized(comp);
		if (!ret.isEmpty()) {
			return ret;
		}
		
		Document doc = comp.getDocument();
		
		int dot = comp.getCaretPosition();
		
		int offset = 0;
		int len = dot - offset;
		try {
			doc.getText(offset, len, seg);
		} catch (BadLocationException e) {
			e.printStackTrace();
			return "";
		}
		
		String toAnalyze = seg.toString();
		String tagBrackets_regex = "</?[a-z_-]*( */>|[ >])";
		
		Pattern pattern = Pattern.compile(tagBrackets_regex);
		Matcher matcher = pattern.matcher(toAnalyze);
		
		int start = -1;
		int end = -1;
        
		while(matcher.find()) {
            start = matcher.start();
            end = matcher.end();
        }
	
        if (start >= 0 && end >= 0)
        	return toAnalyze.substring(start, end);
        
        return "";
	}
	
	/**
	 * Looks at the last bracket within 40 characters before the caret: an '<' followed by a name
	 * and a space means a start tag still taking attributes (false), and any other case with a
	 * bracket gives true. null means undecided: the caret is before offset 40, the read failed or
	 * the window has no bracket.
	 */
	private Boolean isPreviousTagCompletedOptimized(JTextComponent comp) {
		Document doc = comp.getDocument();
		int dot = comp.getCaretPosition();
		String tagBrackets_regex = "[<>]";
		
		final int optimizationFactor = 40;
		
		if (dot >= optimizationFactor) {
			int offset = dot - optimizationFactor;
			int len = optimizationFactor;
			try {
				doc.getText(offset, len, seg);
			} catch (BadLocationException e) {
				e.printStackTrace();
				return null;
			}
			String toAnalyze = seg.toString();

			Pattern pattern = Pattern.compile(tagBrackets_regex);
			Matcher matcher = pattern.matcher(toAnalyze);
			
			int start = -1;
			int end = -1;
			
			while(matcher.find()) {
				start = matcher.start();
				end = matcher.end();
			}
			
			if (start >= 0 && end >= 0) {
				if (toAnalyze.substring(start,  end).equals("<")) {
					Pattern pattern2 = Pattern.compile("<[a-z_-]+ ");
					Matcher matcher2 = pattern2.matcher(toAnalyze.substring(start, toAnalyze.length()));
					if (matcher2.find()) {
						return new Boolean(false);
					} else {
						return new Boolean(true);
					}
				} else {
					return new Boolean(true);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * When undecided, the same test runs over all text before the caret, where a failed read or no
	 * bracket counts as completed.
	 */
	private boolean isPreviousTagCompleted(JTextComponent comp) {
		Boolean b = isPreviousTagCompletedOptimized(comp);
		if (b != null) {
			return b;
		}
		
		Document doc = comp.getDocument();
		
		int dot = comp.getCaretPosition();
		
		int offset = 0;
		int len = dot - offset;
		try {
			doc.getText(offset, len, seg);
		} catch (BadLocationException e) {
			e.printStackTrace();
			return true;
		}
		
		String toAnalyze = seg.toString();
		String tagBrackets_regex = "[<>]";
		
		Pattern pattern = Pattern.compile(tagBrackets_regex);
		Matcher matcher = pattern.matcher(toAnalyze);
		
		int start = -1;
		int end = -1;
        
		while(matcher.find()) {
            start = matcher.start();
            end = matcher.end();
        }
	
        if (start >= 0 && end >= 0) {
        	if (toAnalyze.substring(start,  end).equals("<")) {
        		Pattern pattern2 = Pattern.compile("<[a-z_-]+ ");
        		Matcher matcher2 = pattern2.matcher(toAnalyze.substring(start, toAnalyze.length()));
        		if (matcher2.find()) {
        			return false;
        		} else {
        			return true;
        		}
        	} else {
        		return true;
        	}
        }
        
        return true;
	}
	
	/**
	 * Decides from the last 40 characters whether the nearest tag is self-closed. After a final
	 * '<', true requires a name and a later "/>", otherwise false. After a final '>', a '/' just
	 * before it gives true. Any other '>' returns null, as do a caret before offset 40, a failed
	 * read or a window without brackets.
	 */
	private Boolean isPreviousTagClosedOptimized(JTextComponent comp) {
		Document doc = comp.getDocument();
		int dot = comp.getCaretPosition();
		String tagBrackets_regex = "[<>]";
		
		final int optimizationFactor = 40;
		
		if (dot >= optimizationFactor) {
			int offset = dot - optimizationFactor;
			int len = optimizationFactor;
			try {
				doc.getText(offset, len, seg);
			} catch (BadLocationException e) {
				e.printStackTrace();
				return null;
			}
			String toAnalyze = seg.toString();

			Pattern pattern = Pattern.compile(tagBrackets_regex);
			Matcher matcher = pattern.matcher(toAnalyze);
			
			int start = -1;
			int end = -1;
			
			while(matcher.find()) {
				start = matcher.start();
				end = matcher.end();
			}
			
			if (start >= 0 && end >= 0) {
				if (toAnalyze.substring(start,  end).equals("<")) {
					Pattern pattern2 = Pattern.compile("<[a-z_-]+.*/>.*");
					Matcher matcher2 = pattern2.matcher(toAnalyze.substring(start, toAnalyze.length()));
					if (matcher2.find()) {
						return new Boolean(true);
					} else {
						return new Boolean(false);
					}
				} else {
					if (start-1 >= 0 && toAnalyze.charAt(start-1) == '/')
						return new Boolean(true);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Resolves undecided cases over the whole text before the caret; a plain '>', a failed read or
	 * no bracket gives false.
	 */
	private boolean isPreviousTagClosed(JTextComponent comp) {
		Boolean b = isPreviousTagClosedOptimized(comp);
		if (b != null) {
			return b;
		}
		
		Document doc = comp.getDocument();
		
		int dot = comp.getCaretPosition();
		
		int offset = 0;
		int len = dot - offset;
		try {
			doc.getText(offset, len, seg);
		} catch (BadLocationException e) {
			e.printStackTrace();
			return false;
		}
		
		String toAnalyze = seg.toString();
		String tagBrackets_regex = "[<>]";
		
		Pattern pattern = Pattern.compile(tagBrackets_regex);
		Matcher matcher = pattern.matcher(toAnalyze);
		
		int start = -1;
		int end = -1;
        
		while(matcher.find()) {
            start = matcher.start();
            end = matcher.end();
        }
	
        if (start >= 0 && end >= 0) {
        	if (toAnalyze.substring(start,  end).equals("<")) {
        		Pattern pattern2 = Pattern.compile("<[a-z_-]+.*/>.*");
        		Matcher matcher2 = pattern2.matcher(toAnalyze.substring(start, toAnalyze.length()));
        		if (matcher2.find()) {
        			return true;
        		}
        	} else {
        		if (start-1 >= 0 && toAnalyze.charAt(start-1) == '/')
        			return true;
        	}
        }
        
        return false;
	}
	
	/**
	 * Exact, case-sensitive name search; the first match wins, and null means no element of that
	 * name was declared, which callers pass on to methods that accept null.
	 */
	private Completion findCompletionForTagName(String name) {
		
		for (Completion c : completions) {
			if (c instanceof TagCompletion) {
				TagCompletion tc = (TagCompletion) c;
				if (tc.getTagName().equals(name)) {
					return tc; 
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Finds the innermost open element before the caret. Since '.' stops at line ends and matching
	 * is greedy, each line with brackets yields one entry from its first '<' to its last '>'.
	 * Self-contained and self-closing lines are dropped, matching open and close lines cancel, and
	 * the last entry left names the parent. Example: lines "<root>", "<list>", "<item>x</item>",
	 * "</list>", "<other>" leave ["<root>","<other>"], so the parent is "other".
	 */
	private String getParentTag(JTextComponent comp) {
		Document doc = comp.getDocument();
		
		int dot = comp.getCaretPosition();
		
		int offset = 0;
		int len = dot - offset;
		try {
			doc.getText(offset, len, seg);
		} catch (BadLocationException e) {
			e.printStackTrace();
			return "";
		}
		
		String toAnalyze = seg.toString();
		String tagBrackets_regex = "(<.*>.*</.*>|<.*/>|<.*>)";
		
		Pattern pattern = Pattern.compile(tagBrackets_regex);
		Matcher matcher = pattern.matcher(toAnalyze);
		
		int start = -1;
		int end = -1;
        
		ArrayList<String> parents = new ArrayList<String>();
		
		while(matcher.find()) {
            start = matcher.start();
            end = matcher.end();
            
            parents.add(toAnalyze.substring(start, end));
        }
        
        filterSingleTagsInList(parents);
        
        filterDoubledTagsInList(parents);
        
        return getTagFromList(parents);
	}

	/**
	 * Takes the first lowercase name directly after a '<' in the last entry, without the '<' and
	 * the following space, '/' or '>': "<item id=\"1\">" gives "item". An empty list, or an entry
	 * with no such name such as a lone closing tag, gives "".
	 */
	private String getTagFromList(ArrayList<String> tags) {
		if (tags.size() == 0) return "";
		
		String last_tag = tags.get(tags.size()-1);
		
		Pattern pattern = Pattern.compile("<[a-z_-]+[ />]");
		Matcher matcher = pattern.matcher(last_tag);
		
		if (!matcher.find()) return "";
		
		return last_tag.substring(matcher.start()+1, matcher.end()-1);
	}

	/**
	 * Repeating the pass once per original entry lets nested pairs cancel from the inside out. For
	 * example, ["<a>","<b>","</b>"] becomes ["<a>"]. Two neighbours are removed when their names
	 * are equal and the earlier one opens what the later one closes.
	 */
	private void filterDoubledTagsInList(ArrayList<String> tags) {
		// Removing closed tags
		int size = tags.size();
		for (int c = 0; c < size; c++) {
			for (int i = tags.size()-1; i >= 1; i--) {
				String s = tags.get(i);
				
				Pattern pattern = Pattern.compile("</?[a-z_-]+[ />]");
				Matcher matcher = pattern.matcher(s);
				
				if (matcher.find()) {
					int st = matcher.start();
					int et = matcher.end();
					
					String val="";
					// Every entry starts with '<', so a '/' at index 1 marks a closing tag, whose
					// name starts one character later.
					if (s.charAt(1) == '/') {
						val = s.substring(st+2, et-1);
					} else {
						val = s.substring(st+1, et-1);
					}
					
					String previous_tag = tags.get(i-1);
					Pattern pattern2 = Pattern.compile("</?[a-z_-]+[ />]");
					Matcher matcher2 = pattern2.matcher(previous_tag);
					
					if (matcher2.find()) {
						int st2 = matcher2.start();
						int et2 = matcher2.end();
						
						String val2="";
						if (previous_tag.charAt(1) == '/') 
							val2 = previous_tag.substring(st2+2, et2-1);
						else
							val2 = previous_tag.substring(st2+1, et2-1);
							
						// Only an opening entry directly followed by a closing entry of the same
						// name cancels.
						if (val.equals(val2) && s.charAt(1) == '/' && previous_tag.charAt(1) != '/') {
							tags.remove(i-1);
							tags.remove(i-1);
							
							// With the loop's own decrement this moves i two places back, keeping
							// it inside the list that just lost two entries; pairs skipped this
							// way are met in the next outer pass.
							i--;
						}
					}
				}
				
			}
		}
	}

	private void filterSingleTagsInList(ArrayList<String> parents) {
		// Stepping back after a removal makes the entry that slid into place i get checked too.
		for (int i = 0; i < parents.size(); i++) {
        	String s = parents.get(i);
        	if (s.matches("<.*>.*</.*>")) {
        		parents.remove(i);
        		i--;
        	} else if (s.matches("<.*/>")) {
        		parents.remove(i);
        		i--;
        	}
        }
	}
	
	/**
	 * Maps the element's child names, in content-model order, to their completions, skipping names
	 * with no declared element; null gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	private List<Completion> getChildrenForCompletion(TagCompletion tc) {
		List<Completion> ret = new ArrayList<Completion>();
		
		if (tc == null) return ret;
		
		List<TagChild> children = tc.getChildren();
		
		for (TagChild child : children) {
			Completion c = findCompletionForTagName(child.getName());
			if (c != null)
				ret.add(c);
		}
		
		return ret;
	}
	
	/**
	 * Picks what may follow tagName inside tc. When tc's whole content model repeats (multiplicity
	 * 3 or 4), every child is offered. Otherwise children are walked in order: tagName itself is
	 * offered again only if its own multiplicity is 3 or 4, and every child after it is offered.
	 * Example: in "(head,body,foot)", body and foot come after head; a tagName not among the
	 * children gives nothing.
	 */
	@SuppressWarnings("unchecked")
	private List<Completion> filterChildrenForParent(TagCompletion tc, String tagName) {
		List<Completion> ret = new ArrayList<Completion>();
		
		if (tc == null) {
			return ret;
		}
		
		if (tc.getMultiplicity() == 4 || tc.getMultiplicity() == 3) {
			ret = getChildrenForCompletion(tc);
		} else {
		
			List<TagChild> children = tc.getChildren();
			
			boolean match = false;
			
			for (TagChild child : children) {
				if (child.getName().equals(tagName)) {
					match = true;					
					
					if (child.getMultiplicity() == 3 || child.getMultiplicity() == 4) {
						Completion c = findCompletionForTagName(child.getName());
						if (c != null)
							ret.add(c);
					}
				} else {
					if (match) {
						Completion c = findCompletionForTagName(child.getName());
						if (c != null)
							ret.add(c);
					}
				}
			}
			
		}
		
		return ret;
	}
	
	/**
	 * Filters only when the typed text starts with '<' and has more after it: "<it" keeps tags
	 * whose names start with "it", case-sensitively. If none match, or the text is null, empty,
	 * lacks the '<' or is just "<", the list comes back unchanged.
	 */
	@SuppressWarnings("unchecked")
	private List<Completion> filterCompletionsForEnteredText(List<Completion> completions, String enteredText) {
		List<Completion> ret = new ArrayList<Completion>();
		
		if (enteredText != null && !enteredText.isEmpty()) {
			if (enteredText.charAt(0) == '<' && enteredText.length() != 1) {
				String text = enteredText.substring(1);
				
				for (Completion completion : completions) {
					TagCompletion tc = (TagCompletion)completion;
					if (tc.getTagName().startsWith(text)) {
						ret.add(completion);
					}
				}
				
				if (ret.size() > 0)
					return ret;
				else
					return completions;
			}
			
		}
		
		return completions;
	}
	
	/**
	 * Branches on the nearest tag. After a self-closing or closing tag it offers the siblings the
	 * parent allows next. After a start tag still taking attributes it offers that tag's
	 * attributes. After a finished start tag it offers the tag's children, or its siblings if the
	 * tag closed itself. Other fragments such as "<>" give an empty list.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	protected List<Completion> getCompletionsImpl(JTextComponent comp) {
		
		List<Completion> ret = new ArrayList<Completion>();
		
		String enteredText = getAlreadyEnteredText(comp);
		
		String prevTag = getPreviousTag(comp);
		
		if (prevTag.isEmpty()) {
			// With no tag before the caret, only the first loaded completion is offered, if any.
			if (!completions.isEmpty())
				ret.add(completions.get(0));
		} else {
			
			// The regex makes prevTag at least two characters long, so index length-2 exists; a
			// '/' there means it ended in "/>", as in "<br />", which gives tag "br".
			if (prevTag.charAt(prevTag.length()-2) == '/') {				
				
				// If ends with '/>' -> Autocomplete after the tag
				
				String tag = prevTag.substring(1, prevTag.length()-2).trim();
								
				String parent = getParentTag(comp);
				
				ret = filterCompletionsForEnteredText(
							filterChildrenForParent((TagCompletion)findCompletionForTagName(parent), tag),
						enteredText);
			} else {
				if (Character.isLetter(prevTag.charAt(1))) {
					
					String tag = prevTag.substring(1, prevTag.length()-1);
					
					// Typing "<item " leaves the tag incomplete, so attributes follow; after the
					// '>' the tag's content or following siblings are offered.
					if (isPreviousTagCompleted(comp)) {
						if (isPreviousTagClosed(comp)) {
							String parent = getParentTag(comp);
							
							ret = filterCompletionsForEnteredText(
										filterChildrenForParent((TagCompletion)findCompletionForTagName(parent), tag),
									enteredText);
						} else {
							ret = filterCompletionsForEnteredText(
										getChildrenForCompletion((TagCompletion)findCompletionForTagName(tag)),
									enteredText);
						}
					} else {
						// A tag that the DTD does not declare has no attributes to offer.
						TagCompletion tc = (TagCompletion)findCompletionForTagName(tag);
						if (tc != null)
							ret = tc.getAttributes();
					}
				}
				else if (prevTag.charAt(1) == '/') {
					
					// If is closing the tag.
					
					String tag = prevTag.substring(2, prevTag.length()-1);
					
					// The closed tag's own name is passed as tagName, so only what the parent
					// allows after it is offered.
					String parent = getParentTag(comp);
					
					ret = filterCompletionsForEnteredText(
							filterChildrenForParent((TagCompletion)findCompletionForTagName(parent), tag), 
						enteredText);
				}
			}
			
		}

		return ret;
	}
	
	public List<Completion> getCompletions(JTextComponent comp) {
		return getCompletionsImpl(comp);
	}
	
	public boolean removeCompletion(Completion c) {
		// The list keeps DTD order, so it is searched in full.
		int index = completions.indexOf(c);
		if (index < 0)
			return false;
		completions.remove(index);
		return true;
	}

	/**
	 * Returns the run of letters, digits, '_', '-' and '<' that ends at the caret, read from the
	 * start of the root element's child that holds the caret. For "  <ite" with the caret at the
	 * end this gives "<ite", keeping the '<' that filterCompletionsForEnteredText looks for.
	 */
	public String getAlreadyEnteredText(JTextComponent comp) {
		Document doc = comp.getDocument();
		
		int dot = comp.getCaretPosition();
		Element root = doc.getDefaultRootElement();
		int index = root.getElementIndex(dot);
		Element elem = root.getElement(index);
		int start = elem.getStartOffset();
		int len = dot-start;
		try {
			doc.getText(start, len, seg);
		} catch (BadLocationException e) {
			e.printStackTrace();
			return "";
		}

		int segEnd = seg.offset + len;
		start = segEnd - 1;
		while (start >= seg.offset && isValidChar(seg.array[start])) {
			start--;
		}
		start++;
		
		len = segEnd - start;
		return len == 0 ? "" : new String(seg.array, start, len);
	}

	public List<Completion> getCompletionsAt(JTextComponent comp, Point point) {
		return null;
	}

	public List<ParameterizedCompletion> getParameterizedCompletions(JTextComponent comp) {
		return null;
	}

	protected void init() {
		seg = new Segment();
	}

	protected boolean isValidChar(char ch) {
		return Character.isLetterOrDigit(ch) || ch=='_' || ch == '<' || ch == '-';
	}
	
	/**
	 * Reads the whole file, then decodes it as UTF-8, so no character is split between reads. A
	 * missing or unreadable file prints the exception and yields what was read so far, possibly "".
	 */
	private String getDocumentTagsDefinition(String definitionPath) {
		FileInputStream fis = null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			fis = new FileInputStream(definitionPath);
			
			byte[] buffer = new byte[4098];
			int read = 0;
			
			while ((read = fis.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return new String(bytes.toByteArray(), Charset.forName("utf-8"));
	}
	
	/**
	 * Adds one attribute completion per single-line "<!ATTLIST" declaration of this tag; the
	 * spaces required around the name keep declarations for "items" out when the tag is "item".
	 * Example: "<!ATTLIST item id CDATA #REQUIRED>" gives name "id" and description "CDATA
	 * #REQUIRED", with the final '>' dropped.
	 */
	public void loadAttributes(TagCompletion comp, String val) {
		
		Pattern pattern = Pattern.compile("<!ATTLIST +" + comp.getTagName() + " +" + ".*>");
		Matcher matcher = pattern.matcher(val);
		int start = -1;
		int end = -1;
		
		while(matcher.find()) {
            start = matcher.start();
            end = matcher.end();
            
            String aux = val.substring(start, end);
            aux = aux.substring("<!ATTLIST".length());
            
            aux = aux.trim();
            aux = aux.substring(comp.getTagName().length());
            
            aux = aux.trim();
            String name = aux.substring(0, aux.indexOf(' '));
            
            String desc = aux.substring(aux.indexOf(' '), aux.length()-1).trim();
            
            AttributeCompletion c = new AttributeCompletion(this, name, desc);
            comp.getAttributes().add(c);
        }
		
	}
	
	/**
	 * Reads the whole DTD and creates one TagCompletion per line holding "<!ELEMENT", in file
	 * order, each with its attributes, then registers them together through addCompletions. EMPTY
	 * and ANY elements get no description and so no children. Others keep the text from the first
	 * '(' to the first '>': "<!ELEMENT list (item)+>" gives name "list" and description "(item)+".
	 */
	public void loadFromDTD(String path) {
		
		List<Completion> completions = new ArrayList<Completion>();
		
		Pattern pattern = Pattern.compile("<!ELEMENT.*>");
		
		String val = getDocumentTagsDefinition(path);
		
		Matcher matcher = pattern.matcher(val);
		
		int start = -1;
		int end = -1;
		
		while(matcher.find()) {
            start = matcher.start();
            end = matcher.end();
            
            String aux = val.substring(start, end);
            
            String shortDesc = "";
            
            String name;
            
            if (aux.indexOf("EMPTY") != -1) {
            	name = aux.substring("<!ELEMENT".length(), aux.indexOf("EMPTY")).trim();
            } else {
            	if (aux.indexOf("ANY") != -1) {
            		name = aux.substring("<!ELEMENT".length(), aux.indexOf("ANY")).trim();
            	} else {
		            name = aux.substring("<!ELEMENT".length(), aux.indexOf("(")).trim();
		            
		            shortDesc = aux.substring(aux.indexOf('('), aux.indexOf('>'));
            	}
            	
            }
            
            TagCompletion c = new TagCompletion(this, name, shortDesc);
            loadAttributes(c, val);
            
            completions.add(c);
        }

		addCompletions(completions);
	}

}
