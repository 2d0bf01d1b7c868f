package normeto.multitext;

/**
 * Marks a component that moves between its editors.
 */
public interface NavigationSupport {
}
