/*
 * Empty class with no fields or methods, so it holds no state.
 */
package welsatra.loading.gui.ui.elements;

public class TextElement {
}
