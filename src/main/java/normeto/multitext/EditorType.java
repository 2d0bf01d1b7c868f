/*
 * Lists every editor the program offers, with its menu name, adapter class, text component class
 * and file extensions. Declaration order matters because EditorAdapterFactory scans values() from
 * the top and stops at the first match. The New menu and the change-editor dialog also list types
 * in this order, and the dialog preselects the first. Extensions are compared ignoring case.
 */
package normeto.multitext;

import normeto.multitext.adapters.plain.PlainTextAreaEditorAdapter;
import normeto.multitext.adapters.plain.PlainTextComponentEditorAdapter;
import normeto.multitext.adapters.styled.RTFEditorAdapter;
import normeto.multitext.adapters.styled.WebEditorAdapter;
import normeto.multitext.adapters.syntax.*;
import normeto.text.components.plain.PlainTextArea;
import normeto.text.components.plain.PlainTextComponent;
import normeto.text.components.styled.RTFComponent;
import normeto.text.components.styled.WebComponent;
import normeto.text.components.syntax.*;

/**
 * The editors the program offers: the name menus show, the adapter, its text component and the
 * file extensions of the adapter's file filter. A file whose extension two types list opens in
 * the first of them.
 */
public enum EditorType {
	/**
	 * Also the fallback for an unknown extension or component class name, and it takes txt ahead
	 * of PLAIN_TEXT_PANE, so the pane is never picked by extension.
	 */
	PLAIN_TEXT_AREA("Plain text", PlainTextAreaEditorAdapter.class, PlainTextArea.class, "txt"),
	PLAIN_TEXT_PANE("Plain text pane", PlainTextComponentEditorAdapter.class, PlainTextComponent.class, "txt"),
	RTF("RTF", RTFEditorAdapter.class, RTFComponent.class, "rtf"),
	/**
	 * Has no extensions, so the extension lookup never returns it; only the menu, the dialog or a
	 * component class name selects it.
	 */
	SYNTAX_TEXT("Syntax text", SyntaxTextEditorAdapter.class, SyntaxTextComponent.class),
	ACTIONSCRIPT("ActionScript", ActionScriptEditorAdapter.class, ActionScriptComponent.class, "as", "asc"),
	ASSEMBLER("Assembler (x86)", AssemblerEditorAdapter.class, AssemblerComponent.class, "asm"),
	BBCODE("BBCode", BBCodeEditorAdapter.class, BBCodeComponent.class, "bbc"),
	BASIC("Visual Basic", BasicEditorAdapter.class, BasicComponent.class, "vb"),
	BATCH("Windows batch", BatchEditorAdapter.class, BatchComponent.class, "bat", "cmd"),
	C("C", CEditorAdapter.class, CComponent.class, "c", "h"),
	/**
	 * h is also listed under C above, so a .h file opens as C; only cpp and cxx reach this type.
	 */
	CPP("C++", CPPEditorAdapter.class, CPPComponent.class, "cpp", "cxx", "h"),
	CSS("CSS", CSSEditorAdapter.class, CSSComponent.class, "css"),
	CSHARP("C#", CSharpEditorAdapter.class, CSharpComponent.class, "cs"),
	CLOJURE("Clojure", ClojureEditorAdapter.class, ClojureComponent.class, "clj"),
	DTD("DTD", DTDEditorAdapter.class, DTDComponent.class, "dtd"),
	FORTRAN("Fortran", FortranEditorAdapter.class, FortranComponent.class, "f", "for", "fort", "f77", "f90"),
	GROOVY("Groovy", GroovyEditorAdapter.class, GroovyComponent.class, "groovy", "grv"),
	HTML("HTML", HTMLEditorAdapter.class, HTMLComponent.class, "htm", "html"),
	JSON("JSON", JSONEditorAdapter.class, JSONComponent.class, "json"),
	JSP("JSP", JSPEditorAdapter.class, JSPComponent.class, "jsp"),
	JAVA("Java", JavaEditorAdapter.class, JavaComponent.class, "java"),
	JAVASCRIPT("JavaScript", JavaScriptEditorAdapter.class, JavaScriptComponent.class, "js"),
	LATEX("LaTeX", LaTeXEditorAdapter.class, LaTeXComponent.class, "tex", "ltx", "latex"),
	LISP("Lisp", LispEditorAdapter.class, LispComponent.class, "cl", "clisp", "el", "l", "lisp", "lsp", "ml"),
	LUA("Lua", LuaEditorAdapter.class, LuaComponent.class, "lua"),
	MXML("MXML", MXMLEditorAdapter.class, MXMLComponent.class, "mxml"),
	/**
	 * Matched as whole file names rather than extensions; because the comparison ignores case,
	 * either entry alone would match both spellings.
	 */
	MAKE("Makefile", MakeEditorAdapter.class, MakeComponent.class, "Makefile", "makefile"),
	NSIS("NSIS", NSISEditorAdapter.class, NSISComponent.class, "nsi"),
	PHP("PHP", PHPEditorAdapter.class, PHPComponent.class, "php"),
	PASCAL("Delphi/Pascal", PascalEditorAdapter.class, PascalComponent.class, "pas"),
	PERL("Perl", PerlEditorAdapter.class, PerlComponent.class, "pl", "perl", "pm"),
	PROPERTIES("Properties", PropertiesEditorAdapter.class, PropertiesComponent.class, "properties"),
	PYTHON("Python", PythonEditorAdapter.class, PythonComponent.class, "py"),
	RUBY("Ruby", RubyEditorAdapter.class, RubyComponent.class, "rb"),
	SAS("SAS", SASEditorAdapter.class, SASComponent.class, "sas"),
	SQL("SQL", SQLEditorAdapter.class, SQLComponent.class, "sql"),
	SCALA("Scala", ScalaEditorAdapter.class, ScalaComponent.class, "scala"),
	SHELL("Unix shell", ShellEditorAdapter.class, ShellComponent.class, "sh", "bsh", "csh", "ksh"),
	TCL("Tcl", TclEditorAdapter.class, TclComponent.class, "tcl"),
	XML("XML", XMLEditorAdapter.class, XMLComponent.class, "xml", "xsl", "xsd", "wsdl", "jnlp", "macro", "manifest"),
	/**
	 * HTML above already claims htm and html, so the extension lookup never picks this type.
	 */
	WEB("Web", WebEditorAdapter.class, WebComponent.class, "htm", "html");

	private String name;
	/**
	 * The factory builds this through its no-argument constructor; a class without one fails with
	 * IllegalStateException when its type is chosen.
	 */
	private Class<? extends TextEditorAdapter> adapterClass;
	/**
	 * Compared by exact class name with the name that backups record, to rebuild the matching
	 * adapter.
	 */
	private Class<?> componentClass;
	/**
	 * Empty when no extensions are given, as for SYNTAX_TEXT; getExtensions returns this array
	 * itself.
	 */
	private String[] extensions;

	private EditorType(String name, Class<? extends TextEditorAdapter> adapterClass, Class<?> componentClass,
			String... extensions) {
		this.name = name;
		this.adapterClass = adapterClass;
		this.componentClass = componentClass;
		this.extensions = extensions;
	}

	/**
	 * The change-editor dialog maps the chosen string back to a type with equals, so if two types
	 * shared a name only the first could be chosen.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Type lookup by adapter compares classes with ==, so a subclass of this adapter maps to no
	 * type and the lookup gives null.
	 */
	public Class<? extends TextEditorAdapter> getAdapterClass() {
		return adapterClass;
	}

	public Class<?> getComponentClass() {
		return componentClass;
	}

	public String[] getExtensions() {
		return extensions;
	}
}
