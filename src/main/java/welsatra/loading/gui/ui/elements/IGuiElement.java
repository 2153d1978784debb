/*
 * Declares no methods, so implementing it adds no behaviour to a class.
 */
package welsatra.loading.gui.ui.elements;

public interface IGuiElement {
}
