package normeto.multitext;

/**
 * Finds and creates editor adapters by file extension, editor type or text component class.
 */
public class EditorAdapterFactory {

	private EditorAdapterFactory() {
	}

	/**
	 * The adapter class name for an extension ("java") or a whole file name ("Makefile"); an
	 * unknown one gives the plain text area adapter.
	 */
	public static String getTextEditorAdapterClassNameForFileExtension(String extension) {
		for (EditorType type : EditorType.values()) {
			for (String typeExtension : type.getExtensions()) {
				if (typeExtension.equalsIgnoreCase(extension)) {
					return type.getAdapterClass().getName();
				}
			}
		}
		return EditorType.PLAIN_TEXT_AREA.getAdapterClass().getName();
	}

	/**
	 * A new adapter of the type, or null for no type.
	 */
	public static TextEditorAdapter createTextEditorAdapterForEditorType(EditorType editorType) {
		if (editorType == null) {
			return null;
		}
		try {
			return editorType.getAdapterClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A new adapter of the editor whose text component has this class name (backups record it);
	 * an unknown one gives a plain text area adapter.
	 */
	public static TextEditorAdapter createTextEditorAdapterForTextComponent(String componentClassName) {
		for (EditorType type : EditorType.values()) {
			if (type.getComponentClass().getName().equals(componentClassName)) {
				return createTextEditorAdapterForEditorType(type);
			}
		}
		return createTextEditorAdapterForEditorType(EditorType.PLAIN_TEXT_AREA);
	}

	public static EditorType getEditorTypeForTextEditorAdapter(TextEditorAdapter adapter) {
		for (EditorType type : EditorType.values()) {
			if (type.getAdapterClass() == adapter.getClass()) {
				return type;
			}
		}
		return null;
	}
}
