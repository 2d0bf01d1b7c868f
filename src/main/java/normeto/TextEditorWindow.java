/*
 * An abstract frame for a text editor that opens at a default size centered on the screen and can
 * be re-centered or moved to a random spot. Subclasses supply the editor, which the look-and-feel
 * switch uses to keep the caret in place across the UI refresh. The remaining flags and the
 * location mode are only stored and returned here.
 */
package normeto;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import normeto.text.TextEditor;

public abstract class TextEditorWindow extends JFrame {

	public static final int SAVE_WINDOW_LOCATION = 1;
	public static final int CENTER_WINDOW_ON_SCREEN = 2;
	public static final int RANDOMIZE_WINDOW_LOCATION = 3;

	/**
	 * These are mutable statics, so changing them affects getDefaultSize for every window created
	 * afterwards.
	 */
	public static int DEFAULT_WINDOW_WIDTH = 1000;
	public static int DEFAULT_WINDOW_HEIGHT = 700;

	/**
	 * This must return an editor with a text component before setLookAndFeel is called.
	 */
	public abstract TextEditor getTextEditor();

	private boolean isConfirmExit = true;
	private boolean isSaveWindowSize = true;
	private int typeOfWindowLocation = CENTER_WINDOW_ON_SCREEN;
	private boolean isToolBarVisible = true;

	public TextEditorWindow() {
		super();
		this.setSize(getDefaultSize());
		centerWindowOnScreen();
	}

	public void centerWindowOnScreen() {
		setBounds(getBoundsOnScreen(getSize()));
	}

	/**
	 * The window is centered on the full screen size. A 1000x700 window on a 1920x1080 screen gets
	 * x=460 and y=190. A window larger than the screen gets negative coordinates.
	 */
	private Rectangle getBoundsOnScreen(Dimension dimension) {
		Rectangle bounds = new Rectangle();
		Dimension size = getToolkit().getScreenSize();
		bounds.width = dimension.width;
		bounds.height = dimension.height;
		bounds.x = (size.width - dimension.width) / 2;
		bounds.y = (size.height - dimension.height) / 2;
		return bounds;
	}

	/**
	 * Each coordinate is drawn from zero up to the free space, exclusive. A 1000-pixel-wide window
	 * on a 1920-pixel screen gets an x from 0 to 919.
	 */
	public void randomizeWindowLocation() {
		Dimension windowSize = getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Random ran = new Random();
		// the bound must stay positive when the window fills the screen
		setLocation(ran.nextInt(Math.max(1, screenSize.width - windowSize.width)), ran.nextInt(Math.max(1, screenSize.height - windowSize.height)));
	}

	public Dimension getDefaultSize() {
		return new Dimension(DEFAULT_WINDOW_WIDTH, DEFAULT_WINDOW_HEIGHT);
	}

	public void setToolBarVisible(boolean isToolBarVisible) {
		this.isToolBarVisible = isToolBarVisible;
	}

	public boolean isToolBarVisible() {
		return this.isToolBarVisible;
	}

	public String getLookAndFeel() {
		return UIManager.getLookAndFeel().getClass().getCanonicalName();
	}

	/**
	 * A null name leaves everything unchanged. If loading fails, the trace is printed, the
	 * component tree is not refreshed, and the caret is still restored.
	 */
	public void setLookAndFeel(String lookAndFeel) {
		if (lookAndFeel == null) {
			return;
		}
		// Save the position of the caret
		int caret = getTextEditor().getTextComponent().getCaretPosition();

		try {
			UIManager.setLookAndFeel(lookAndFeel);
			SwingUtilities.updateComponentTreeUI(this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}

		// Reassign the saved position of the caret
		getTextEditor().getTextComponent().setCaretPosition(caret);
	}

	public void setConfirmingExit(boolean isConfirmExit) {
		this.isConfirmExit = isConfirmExit;
	}

	public boolean isConfirmExit() {
		return isConfirmExit;
	}

	public void setSavingWindowSize(boolean isSaveWindowSize) {
		this.isSaveWindowSize = isSaveWindowSize;
	}

	public boolean isSaveWindowSize() {
		return isSaveWindowSize;
	}

	/**
	 * Values other than the three constants are ignored and the previous mode stays in place.
	 */
	public void setTypeOfWindowLocation(int typeOfWindowLocation) {
		switch (typeOfWindowLocation) {
		case SAVE_WINDOW_LOCATION:
			this.typeOfWindowLocation = SAVE_WINDOW_LOCATION;
			break;
		case CENTER_WINDOW_ON_SCREEN:
			this.typeOfWindowLocation = CENTER_WINDOW_ON_SCREEN;
			break;
		case RANDOMIZE_WINDOW_LOCATION:
			this.typeOfWindowLocation = RANDOMIZE_WINDOW_LOCATION;
			break;
		default:
			break;
		}
	}

	public int getTypeOfWindowLocation() {
		return typeOfWindowLocation;
	}

}
