package cz.mineza.zk.components.window;

import org.zkoss.zul.Window;

/**
 * Component is extension for window component.
 */
public class DLWindow extends Window {
}
