/*
 * Checks that the font dialog survives clearing the selection of its font name list, and that
 * Cancel makes showFontDialog return null; the answer thread starts first because the dialog is
 * modal.
 */
package normeto.dialogs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JList;

import normeto.Dialogs;

import org.junit.Test;

public class FontChooserTest {

    @Test
    public void theFontDialogOutlivesAFontNameListWithNothingSelected() {
        // The one-element array lets the lambda report back that the clearing step actually ran.
        boolean[] cleared = {false};
        Thread answer = Dialogs.answer("Font", dialog -> {
            // the name list comes first; deselecting its row updates the preview
            Dialogs.find(dialog, JList.class, l -> true).clearSelection();
            cleared[0] = true;
            Dialogs.click(dialog, "Cancel");
        });
        assertNull(FontChooser.showFontDialog(new JFrame(), new Font(Font.MONOSPACED, Font.PLAIN, 12)));
        Dialogs.join(answer);
        assertTrue(cleared[0]);
    }
}
