package normeto.dialogs;

/**
 * Holds the auto spelling mode. Text components read it when they are built, so a change applies
 * to the editors made afterwards.
 */
public class SpellingOptionsChooser {

    private static boolean autoSpellingMode = false;

    private SpellingOptionsChooser() {
    }

    public static boolean isAutoSpellingMode() {
        return autoSpellingMode;
    }

    public static void setAutoSpellingMode(boolean state) {
        autoSpellingMode = state;
    }
}
