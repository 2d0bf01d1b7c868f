/*
 * Checks the tag and attribute completion that an XML component builds from a loaded DTD, using a
 * small DTD written before each test. The helper offered sets a text, puts the caret at its end
 * and collects the names the completion provider returns, so each assertion reads as "these are
 * the completions for this text". The cases cover the top tag, child order, attributes, EMPTY and
 * ANY elements, repeated children, undeclared names, nested elements of one name and removing a
 * completion.
 */
package normeto.autocomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

import normeto.text.components.syntax.XMLComponent;

import org.fife.ui.autocomplete.Completion;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLCompletionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private XMLComponent component;

    @Before
    public void loadDTD() throws Exception {
        // The DTD has a fixed sequence (note), a repeatable child (p*), one-or-more followed by a
        // fixed child (list), EMPTY and ANY elements, a required id attribute on note, and sec,
        // whose model names fig without declaring it.
        File dtd = folder.newFile("note.dtd");
        Files.write(dtd.toPath(), String.join("\n",
                "<!ELEMENT note (to,from,body)>",
                "<!ELEMENT to (#PCDATA)>",
                "<!ELEMENT from (#PCDATA)>",
                "<!ELEMENT body (p)*>",
                "<!ELEMENT p (#PCDATA)>",
                "<!ELEMENT list (item+,end)>",
                "<!ELEMENT item EMPTY>",
                "<!ELEMENT end ANY>",
                "<!ATTLIST note id CDATA #REQUIRED>",
                "<!ELEMENT sec (title,sec,fig)>",
                "<!ELEMENT title (#PCDATA)>",
                "").getBytes(StandardCharsets.UTF_8));
        component = new XMLComponent();
        // Before loadDTD no Ctrl+Space binding exists; the first test checks that loading the DTD
        // adds one.
        assertNull(component.getInputMap().get(KeyStroke.getKeyStroke("ctrl SPACE")));
        component.loadDTD(dtd);
    }

    /** The names offered with the caret at the end of the text; the provider reads one tag a line. */
    private List<String> offered(String text) {
        component.setText(text);
        component.setCaretPosition(text.length());
        List<String> names = new ArrayList<String>();
        // A TagCompletion is reported by its tag name and any other completion by its replacement
        // text, so tags and attributes compare as bare names.
        for (Completion completion : component.getCompletionProvider().getCompletions(component)) {
            names.add(completion instanceof TagCompletion ? ((TagCompletion)completion).getTagName()
                    : completion.getReplacementText());
        }
        return names;
    }

    @Test
    public void tagsAndAttributesOfTheDTDAreOffered() {
        assertNotNull(component.getInputMap().get(KeyStroke.getKeyStroke("ctrl SPACE")));
        assertEquals(List.of("note"), offered(""));
        assertEquals(List.of("to", "from", "body"), offered("<note>"));
        // After to, the sequence (to,from,body) leaves from and body.
        assertEquals(List.of("from", "body"), offered("<note>\n<to>x</to>"));
        // With the caret after "<note " the caret is inside the tag, so note's attribute id is
        // offered instead of child tags.
        assertEquals(List.of("id"), offered("<note "));
        // The typed prefix "<b" narrows note's children to body.
        assertEquals(List.of("body"), offered("<note>\n<b"));
    }

    @Test
    public void emptyAndAnyElementsHaveNoChildrenAndRepeatedChildrenAreOfferedAgain() {
        // Inside item, an EMPTY element, and inside end, an ANY element, nothing is offered.
        assertEquals(List.of(), offered("<list>\n<item>"));
        assertEquals(List.of(), offered("<list>\n<end>"));
        // item+ may come again before end; p* again after p
        assertEquals(List.of("item", "end"), offered("<list>\n<item/>"));
        assertEquals(List.of("p"), offered("<note>\n<body>\n<p>x</p>"));
    }

    @Test
    public void undeclaredNamesAndNestedElementsOfOneNameKeepCompletionWorking() {
        // a tag that the DTD does not declare has no attributes
        assertEquals(List.of(), offered("<note>\n<zzz "));
        // fig is named in sec's content model but not declared
        assertEquals(List.of("sec"), offered("<sec>\n<title/>\n<s"));
        // the inner sec is the parent, not cancelled against the outer one
        assertEquals(List.of("sec"), offered("<sec>\n<sec>\n<title/>"));
    }

    @Test
    public void aLoadedCompletionCanBeRemoved() {
        // The caret is set by hand after "<note>", so the first completion returned is to, the
        // first child in note's model.
        component.setText("<note>");
        component.setCaretPosition(6);
        Completion to = component.getCompletionProvider().getCompletions(component).get(0);
        // Removing the to completion from the provider makes later queries for the same text leave
        // it out.
        assertTrue(component.getCompletionProvider().removeCompletion(to));
        assertEquals(List.of("from", "body"), offered("<note>"));
    }
}
