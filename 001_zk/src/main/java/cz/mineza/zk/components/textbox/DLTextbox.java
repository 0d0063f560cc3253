package cz.mineza.zk.components.textbox;

import org.zkoss.zul.Textbox;

/**
 * Component is extension for textbox component.
 */
public class DLTextbox extends Textbox {
}
