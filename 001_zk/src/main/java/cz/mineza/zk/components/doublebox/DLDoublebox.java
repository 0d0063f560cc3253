package cz.mineza.zk.components.doublebox;

import org.zkoss.zul.Doublebox;

/**
 * Component is extension for doublebox component.
 */
public class DLDoublebox extends Doublebox {
}
