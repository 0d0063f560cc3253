package cz.mineza.zk.javahelp;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.help.SearchHit;
import javax.help.SearchTOCItem;
import javax.help.SearchView;
import javax.help.search.MergingSearchEngine;
import javax.help.search.SearchEvent;
import javax.help.search.SearchItem;
import javax.help.search.SearchListener;
import javax.help.search.SearchQuery;

import org.zkoss.zul.Listitem;

/**
 * Wrapper class for using JavaHELP search engine
 * 
 */
public class ZkHelpSearcher implements SearchListener {
    
    /**
     * Filled by searchFinished and consumed once by search. A second pass over it yields nothing.
     */
    private Enumeration srchResultEnum;

    //List TOCItems
    private Vector nodes;
    
    //The search engine.
    private MergingSearchEngine helpsearch;
    
    //The active SearchQuery. 
    private SearchQuery searchquery;
    
    //Flag to indicate that a search has completed
    private boolean searchFinished;
    
    /**
     * Creates a new instance of ZkHelpSearcher.
     *
     * @param searchView the <code>SearchView</code> associated with the search
     * @see SearchView
     * @see MergingSearchEngine
     */
    public ZkHelpSearcher(SearchView searchView) {
        // The listener is registered once, and every search reuses this same query object.
        helpsearch = new MergingSearchEngine(searchView);
        searchquery = helpsearch.createQuery();
        searchquery.addSearchListener(this);
    }

    
    /**
     * Process items returned from the search engine.
     *
     * @param e the search event
     */
    public synchronized void itemsFound(SearchEvent e) {
        Enumeration itemEnum = e.getSearchItems();
        while (itemEnum.hasMoreElements()) {
            SearchItem item = (SearchItem) itemEnum.nextElement();
            URL url;
            try {
                url = new URL(item.getBase(), item.getFilename());
            } catch (MalformedURLException me) {
                // Items whose URL cannot be built are dropped from the results.
                continue;
            }

            //Is there a node with that URL?
            boolean foundNode = false;
            Enumeration nodesEnum = nodes.elements();
            while (nodesEnum.hasMoreElements()) {
                SearchTOCItem tocitem = (SearchTOCItem) nodesEnum.nextElement();
                URL testURL = tocitem.getURL();
                // sameFile ignores the fragment, so hits at different anchors of one page merge
                // into a single entry.
                if ((testURL != null) && (url != null) && (url.sameFile(testURL))) {
                    tocitem.addSearchHit(new SearchHit(item.getConfidence(),
                            item.getBegin(),
                            item.getEnd()));
                    foundNode = true;
                    break;
                }
            }
            if (!foundNode) { //Didn't find a match
                SearchTOCItem tocitem = new SearchTOCItem(item);
                nodes.addElement(tocitem);
            }
        }
    }

    /**
     * The search engine has started.
     *
     * @param e the search event
     * @see SearchEvent
     */
    public synchronized void searchStarted(SearchEvent e) {
        // A fresh list per search keeps earlier results out.
        nodes = new Vector();
        searchFinished = false;
    }

    /**
     * The search engine has finished.
     *
     * @param e the search event
     */
    public synchronized void searchFinished(SearchEvent e) {
        searchFinished=true;
        this.srchResultEnum = nodes.elements();
        // This wakes the thread waiting in search.
        notifyAll();
    }
    
    /**
     * Runs the search query and waits for its results.
     *
     * @param query the text to search for
     * @return list items for the found topics
     */
    @SuppressWarnings("deprecation")
    public synchronized List<Listitem> search(String query) {
        List<Listitem> searchResults = new ArrayList();
        
        // Stop the query if one is still in progress
        if (searchquery.isActive()) {
                // stop is deprecated, hence the suppressed warning. A running query is stopped
                // before the next one starts.
                searchquery.stop();
        }            
        // The flag is reset before start. If the engine finishes inside start, the flag is already
        // true and the wait is skipped; otherwise that wait would never be woken.
        searchFinished = false;
        searchquery.start(query, Locale.getDefault());
        // wait releases this monitor, so the synchronized listener callbacks can run while this
        // thread waits.
        // The loop waits again after a wakeup that comes before the engine has finished.
        while(!searchFinished) {
            try{
                //wait until the search has finished
                wait();
            }catch (InterruptedException e){
                // Without finished results there is nothing to show: keep the interrupt and fail.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Search interrupted", e);
            }
        }
        
        while(this.srchResultEnum.hasMoreElements()){
            SearchTOCItem item = (SearchTOCItem)this.srchResultEnum.nextElement();    
            //create listitem to the result from each item
            Listitem listItem = new Listitem(item.getName(), item);
            listItem.setImage(toImage(item.getConfidence()));
            searchResults.add(listItem);         
        }  
        return searchResults;
    }
    
    /**
     * Get the image to display for the given confidence level.
     *
     * @param confidence the level of confidence
     * @return the image to display
     */
    private String toImage(double confidence) {
        // A lower confidence value means a better match. For example, 0.5 shows high, 5.0 medhigh,
        // and 50 or more low.
        if (confidence < 1.0) {
            return Help.IMAGES_FOLDER + "high.gif";
        } else if (confidence < 10.0) {
            return Help.IMAGES_FOLDER + "medhigh.gif";
        } else if (confidence < 25.0) {
            return Help.IMAGES_FOLDER + "med.gif";
        } else if (confidence < 50.0) {
            return Help.IMAGES_FOLDER + "medlow.gif";
        } else {
            return Help.IMAGES_FOLDER + "low.gif";
        }
    }
}
