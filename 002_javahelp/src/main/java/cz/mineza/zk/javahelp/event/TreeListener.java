/*
 * Shows a chosen help topic: selecting a table of contents or index tree item loads the help item
 * stored as its value into the "iframe" fellow.
 */
package cz.mineza.zk.javahelp.event;

import javax.help.TreeItem;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Iframe;
import org.zkoss.zul.Tree;
import org.zkoss.zul.Treeitem;

/**
* Tree listener.
*/
public class TreeListener implements EventListener{

    public void onEvent(Event event) throws Exception {
        Tree tree = (Tree)event.getTarget();
        Treeitem zkTreeitem = tree.getSelectedItem();
        TreeItem jhTreeItem = zkTreeitem.getValue();
        // Items that carry no URL leave the page already in the iframe unchanged.
        if(jhTreeItem.getURL() != null){
            Iframe iframe = (Iframe)tree.getFellow("iframe");
            iframe.setSrc(jhTreeItem.getURL().toString());
        }
    }

}
