package cz.mineza.zk.components.intbox;

import org.zkoss.zul.Intbox;

/**
 * Component is extension for intbox component.
 */
public class DLIntbox extends Intbox {
}
