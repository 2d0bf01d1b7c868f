package normeto.text.components.plain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.text.JTextComponent;

import normeto.text.IPlainTextComponent;
import normeto.text.ITextComponent;

import org.junit.Test;

/** The Text menu's transforms at line and selection boundaries, on both plain components. */
public class TextTransformsTest {

    private static final String PARAGRAPH = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor "
            + "incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco "
            + "laboris nisi ut aliquip ex ea commodo consequat.\n";

    private static final int COLUMNS = 40;

    /** A component of COLUMNS columns holding the text, with the selection set. */
    private static JTextComponent make(Supplier<JTextComponent> kind, String text, int start, int end) {
        JTextComponent component = kind.get();
        component.setSize(COLUMNS * component.getFont().getSize(), 100);
        component.setText(text);
        component.select(start, end);
        return component;
    }

    /** Applies the transform and checks the text and the closed edit group. */
    private static void check(Supplier<JTextComponent> kind, String text, int start, int end,
            Consumer<IPlainTextComponent> transform, String expected) {
        JTextComponent component = make(kind, text, start, end);
        ((ITextComponent)component).reset(true);
        transform.accept((IPlainTextComponent)component);
        assertEquals(expected, component.getText());
        assertFalse(((ITextComponent)component).isEditBegun());
        assertTrue(((ITextComponent)component).isTextChanged());
    }

    private static void checkBoundaries(Supplier<JTextComponent> kind) {
        // the last line has no newline of its own
        check(kind, "first\nsecond", 0, 0, IPlainTextComponent::moveLinesDown, "second\nfirst");
        check(kind, "first\nsecond", 8, 8, IPlainTextComponent::duplicateSelectedLines, "first\nsecond\nsecond");
        check(kind, "a\n  b", 4, 4, IPlainTextComponent::deleteHorizontalWhiteSpace, "a\nb");
        check(kind, "a\nb  ", 3, 3, IPlainTextComponent::removeTrailingWhitespaces, "a\nb");
        check(kind, "a\n  b  ", 4, 4, IPlainTextComponent::trimSelectedLines, "a\nb");

        // the newline of the last selected line stays
        check(kind, "ab\ncd\nef\n", 0, 6, IPlainTextComponent::joinSelectedLines, "ab cd\nef\n");
        check(kind, "  a  \n  b  \nc\n", 0, 12, IPlainTextComponent::trimSelectedLines, "a\nb\nc\n");
        check(kind, "  a\n\n  b\n", 0, 9, IPlainTextComponent::trimSelectedLines, "a\n\nb\n");
        check(kind, "a\n\n  \nb\nc\n", 0, 8, IPlainTextComponent::removeEmptyLines, "a\nb\nc\n");

        // nothing past the selection changes
        check(kind, "one two three", 0, 4, IPlainTextComponent::capitalize, "One two three");
        check(kind, "one two three", 0, 4, IPlainTextComponent::invertCapitalization, "One two three");
        // a capital at the text start leaves the later words to capitalize
        check(kind, "One two", 0, 7, IPlainTextComponent::capitalize, "One Two");
        // the word at the caret does not take the blank before it
        check(kind, " ab", 3, 3, IPlainTextComponent::capitalize, " Ab");

        // a selection that ends at a line start leaves that line alone
        String twoLines = "   one two\n   three\n";
        check(kind, twoLines, 0, 11, IPlainTextComponent::alignTextLeft, "one two\n   three\n");
        for (Consumer<IPlainTextComponent> reformat : Arrays.<Consumer<IPlainTextComponent>>asList(
                IPlainTextComponent::alignTextRight, IPlainTextComponent::centerText, IPlainTextComponent::justifyText,
                IPlainTextComponent::makeLatinParagraph, IPlainTextComponent::makeCyrillicParagraph)) {
            JTextComponent component = make(kind, twoLines, 0, 11);
            reformat.accept((IPlainTextComponent)component);
            assertTrue(component.getText(), component.getText().endsWith("\n   three\n"));
        }

        // widened lines stop at the column count
        for (Consumer<IPlainTextComponent> widen : Arrays.<Consumer<IPlainTextComponent>>asList(
                IPlainTextComponent::justifyText, IPlainTextComponent::makeLatinParagraph,
                IPlainTextComponent::makeCyrillicParagraph)) {
            JTextComponent component = make(kind, PARAGRAPH, 0, PARAGRAPH.length());
            widen.accept((IPlainTextComponent)component);
            String[] lines = component.getText().split("\n");
            for (String line : lines) {
                assertTrue(line.length() + ": " + line, line.length() <= COLUMNS);
            }
            assertEquals(COLUMNS, lines[0].length());
        }
    }

    @Test
    public void plainTextAreaTransformsKeepLineAndSelectionBoundaries() {
        checkBoundaries(PlainTextArea::new);
    }

    @Test
    public void plainTextComponentTransformsKeepLineAndSelectionBoundaries() {
        checkBoundaries(PlainTextComponent::new);
    }
}
