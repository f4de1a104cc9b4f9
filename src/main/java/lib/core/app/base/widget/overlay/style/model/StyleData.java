package lib.core.app.base.widget.overlay.style.model;

/**
 * Base of the style data an OverlayRenderer draws with.
 */
public class StyleData {
}
