/*
 * Declares the plain-text editing operations of a text component. Most come in pairs: a canX query
 * that tells whether the operation currently applies, followed by the X action that performs it. A
 * caller can check the query first to decide whether to offer or run the action. The operations
 * cover case changes, indentation shifts, tab conversion, whitespace and line clean-up, line
 * sorting and moving, text alignment, and paragraph conversion. Two plain queries report the caret
 * position.
 */
package normeto.text;

public interface IPlainTextComponent {

    /**
     * Auto-indent mode is a persistent flag with a getter, unlike the one-shot actions below.
     */
    public void setAutoIndentMode(final boolean state);

    public boolean isAutoIndentMode();

    public boolean canMakeUpperCase();

    public void makeUpperCase();

    public boolean canMakeLowerCase();

    public void makeLowerCase();

    public boolean canMakeTitleCase();

    public void makeTitleCase();

    public boolean canCapitalize();

    public void capitalize();

    public boolean canInvertCapitalization();

    public void invertCapitalization();

    public boolean canInvertCase();

    public void invertCase();

    public boolean canShiftInLeft();

    public void shiftInLeft();

    public boolean canShiftInRight();

    public void shiftInRight();

    public boolean canTabifySelectedLines();

    public void tabifySelectedLines();

    public boolean canUntabifySelectedLines();

    public void untabifySelectedLines();

    public boolean canDeleteHorizontalWhiteSpace();

    public void deleteHorizontalWhiteSpace();

    public boolean canRemoveTrailingWhitespaces();

    public void removeTrailingWhitespaces();

    public boolean canTrimSelectedLines();

    public void trimSelectedLines();

    public boolean canJoinSelectedLines();

    public void joinSelectedLines();

    public boolean canRemoveEmptyLines();

    public void removeEmptyLines();

    public boolean canDuplicateSelectedLines();

    public void duplicateSelectedLines();

    public boolean canSplitIntoLines();

    public void splitIntoLines();

    public boolean canSortLinesAscendant();

    public void sortLinesAscendant();

    public boolean canSortLinesDescendant();

    public void sortLinesDescendant();

    public boolean canMoveLinesUp();

    public void moveLinesUp();

    public boolean canMoveLinesDown();

    public void moveLinesDown();

    public boolean canAlignTextLeft();

    public void alignTextLeft();

    public boolean canAlignTextRight();

    public void alignTextRight();

    public boolean canCenterText();

    public void centerText();

    public boolean canJustifyText();

    public void justifyText();

    public boolean canMakeLatinParagraph();

    public void makeLatinParagraph();

    public boolean canMakeCyrillicParagraph();

    public void makeCyrillicParagraph();

    /**
     * Report the caret's current line and column as numbers, with no matching can-query.
     */
    public int getNumberOfCurrentLine();

    public int getNumberOfCurrentColumn();
}
