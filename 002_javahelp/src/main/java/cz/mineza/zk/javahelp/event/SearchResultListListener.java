/*
 * Shows a chosen search hit: selecting a row in the search result list loads that row's topic URL
 * into the fellow component with id "iframe".
 */
package cz.mineza.zk.javahelp.event;

import javax.help.SearchTOCItem;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zul.Iframe;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

/**
 * Listener for search results.
 * @see ZkHelpSearcher
 */
public class SearchResultListListener implements EventListener{

    public void onEvent(Event event) throws Exception {
        Listbox list = (Listbox)event.getTarget();
        Listitem listitem = list.getSelectedItem();
        // Each row's value is the SearchTOCItem that ZkHelpSearcher.search stored when it built
        // the row.
        SearchTOCItem searchTOCItem = listitem.getValue();
        Iframe iframe = (Iframe)list.getFellow("iframe");
        iframe.setSrc(searchTOCItem.getURL().toString());
    }

}
