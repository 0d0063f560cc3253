package cz.mineza.zk.javahelp;

import cz.mineza.zk.javahelp.event.SearchResultListListener;
import cz.mineza.zk.javahelp.event.TreeListener;

import java.net.URL;
import java.util.Enumeration;
import java.util.List;

import javax.help.HelpSet;
import javax.help.IndexItem;
import javax.help.IndexView;
import javax.help.NavigatorView;
import javax.help.SearchView;
import javax.help.ServletHelpBroker;
import javax.help.TOCItem;
import javax.help.TOCView;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;
import org.zkoss.zhtml.Messagebox;
import org.zkoss.zk.ui.Components;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.ext.AfterCompose;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Toolbar;
import org.zkoss.zul.Toolbarbutton;
import org.zkoss.zul.Tree;
import org.zkoss.zul.Treechildren;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.Window;

/**
 * Zkoss window that enables displaying and searching in a javahelp content - inside a zkoss application.
 * 
 * @see ZkHelpSearcher
 */
public class Help extends Window implements AfterCompose{   
    
    /**
     * logger
     */
    private static final Logger logger = Logger.getLogger(Help.class);
    
    /**
     * Name and path to the default helpset.
     */
    private final String HELP_SET_URL = "~./help/jhelpset.hs";
    
    /**
     * location of the javahelp icons.
     */
    public static final String IMAGES_FOLDER = "~./javahelp/images/";
    /////////////////////////////////////////
    // ZUL wiring
    /////////////////////////////////////////
    
    /**
     * TabBox with navigation around the helpset (TOCView, IndexView and SearchView)
     */
    private Tabbox tbxNavigator;
    
    
    /////////////////////////////////////////
    // ATTRIBUTES
    /////////////////////////////////////////    
    
    
    /**
     * search text
     */
    Textbox txtSearch;
    
    /**
     * Offers convenient access to loading helpsets, creating navigators and displaying HTML pages
     */
    ServletHelpBroker helpBroker;
    
    /**
     * list of search results
     */
    private Listbox lstSrchResults;
    
    /**
     * label that is displayed when no result to the search 
     * query was found
     */
    private Label lblNoResultsFound;
    
    /**
     * zk helpset search engine wrapper
     * @see MergingSearchEngine
     */
    private ZkHelpSearcher searcher;
    
    /////////////////////////////////////////
    // LOGIC
    /////////////////////////////////////////
    
    /**
     * Creates the window and draw it's childs.
     */
    public void initUI(){
		/*initialize search engine and navigation views links*/

		try {
            URL url = new URL("http",Executions.getCurrent().getLocalAddr(),Executions.getCurrent().getServerPort(),Executions.getCurrent().getContextPath() + "/help/jhelpset.hs");
            logger.debug("Opening help at: "+url.toString());
            HelpSet helpSet = new HelpSet(null, url);
		    this.helpBroker = new ServletHelpBroker();
		    helpBroker.setHelpSet(helpSet);
		              
        
            //Let's construct components for all navigators at once
            Tabs tbViews = new Tabs();
            Tabpanels tpViews = new Tabpanels();
            tpViews.setHeight("100%");
            
            // Each navigator view gets one tab and one panel, in helpset order. Tabbox pairs tabs
            // with panels by position, so both are appended in the same pass.
            for (NavigatorView view : helpSet.getNavigatorViews()){
                //create new tab for this navigator
                Tab tab = new Tab();
                // The tab id is the navigator name, so names must be unique. ZK rejects duplicate
                // ids within this window's ID space.
                tab.setId(view.getName());
                // The icon file is named after the view's class, for example
                // javax.help.TOCView.gif.
                tab.setImage(Help.IMAGES_FOLDER + view.getClass().getName() + ".gif");	                
                tbViews.appendChild(tab);
                //create tabpanel...
                Tabpanel tabpanel = new Tabpanel();
                // Any view that is not a TOC or index view is treated as a search view. The
                // SearchView cast below throws for other types, and the catch then ends the setup.
                if(view instanceof TOCView || view instanceof IndexView){
                    tabpanel.appendChild(drawTree(view));
                }else{
                    
                    //if we have help search create toolbar and search result list
                    Toolbar srchToolbar = new Toolbar();
                    // Enter in the textbox and a click on the button share this listener, so both
                    // run the same search. It reads txtSearch when the event fires, not when the
                    // listener is created.
                    EventListener searchListener = new EventListener() {
                        public void onEvent(Event event) throws Exception {
                            handleSearch(txtSearch.getValue());
                        }                                
                    };
                    // If the helpset has several search views, these fields end up holding only
                    // the last one's components and searcher.
                    this.txtSearch = new Textbox();
                    srchToolbar.appendChild(txtSearch);
                    txtSearch.addEventListener("onOK", searchListener);
                    
                    Toolbarbutton btnSearch = new Toolbarbutton();
                    btnSearch.setImage(Help.IMAGES_FOLDER + "javax.help.SearchView.gif");
                    btnSearch.addEventListener("onClick", searchListener);
                    srchToolbar.appendChild(btnSearch);
                    
                    lstSrchResults = new Listbox();
                    // The result list stays hidden until a search returns at least one hit.
                    lstSrchResults.setVisible(false);
                    lstSrchResults.setWidth("100%");
                    // Selecting a result loads its page into the "iframe" fellow.
                    lstSrchResults.addEventListener("onSelect", new SearchResultListListener());
                    srchToolbar.appendChild(lstSrchResults);
                    srchToolbar.setWidth("100%");
                    
                    this.lblNoResultsFound = new Label("Dotazu neodpovídá žádný výsledek.");
                    lblNoResultsFound.setVisible(false);
                                                
                    tabpanel.appendChild(srchToolbar);
                    tabpanel.appendChild(lblNoResultsFound);
                    
                    //get the search engine                
                    this.searcher = new  ZkHelpSearcher((SearchView)view);
                }
                tpViews.appendChild(tabpanel);
            }          
            
            
            // tbxNavigator is wired in afterCompose from a child with that id. If the ZUL has no
            // such child it is null, and the exception lands in the catch.
            tbxNavigator.appendChild(tbViews);
            tbxNavigator.appendChild(tpViews);
	    } catch (Exception e) {
	        // A failure stops the composition, so the page reports it instead of an empty window.
	        throw UiException.Aide.wrap(e);
	    }
	    
	}
	
	/**
     * This method is run on Enter in the search box or a click on the search button.
     * @param query
     */
	private void handleSearch(String query) {
	    // A query made only of whitespace counts as empty.
	    if(query != null && query.trim().length() > 0){
            //search the helpset.
            List<Listitem> result = this.searcher.search(query);
            this.lstSrchResults.setVisible(result.size() > 0);
            this.lblNoResultsFound.setVisible(result.size() == 0);
            // Previous hits are removed so that results from different queries never mix.
            this.lstSrchResults.getItems().clear();
            
            for(Listitem item : result){
                this.lstSrchResults.appendChild(item);
            }            
        }else{
            Messagebox.show("Please enter the string to search for.");
        }
            
    }
	
	/**
     * This method will draw a tree for given view.
	 * @param view
     * @return view tree.
     * 
     */
    private Tree drawTree(Object view){
        //get the top node...
        DefaultMutableTreeNode topNode = null;
        if(view instanceof TOCView){
            topNode = ((TOCView)view).getDataAsTree();
        }
        else if(view instanceof IndexView){
            topNode = ((IndexView)view).getDataAsTree();
        }else {
            // initUI only calls this for TOC and index views, so this branch is not reached from
            // there.
            return null;
        }
        // The root node itself is not shown; its children become the top-level items.
        Enumeration treeEnum = topNode.children();
         
        Tree tree = new Tree();
        Treechildren tc = new Treechildren();
        while(treeEnum.hasMoreElements()){
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)treeEnum.nextElement();
            tc.appendChild(addNode(n));
        }
        tree.appendChild(tc);
        
        tree.addEventListener("onSelect", new TreeListener());
        // Only the first top-level item starts expanded. The guard covers a helpset tree with no
        // items.
        if(tree.getFirstChild() != null && tree.getFirstChild().getFirstChild() != null)
            ((Treeitem)tree.getFirstChild().getFirstChild()).setOpen(true);
        tree.setZclass("z-dottree");
        return tree;        
    }	
    
    /**
     * Recursively converts a JavaHelp node and all its descendants. The TOCItem or IndexItem is
     * stored as the Treeitem value so TreeListener can read its URL.
     */
    private Treeitem addNode(DefaultMutableTreeNode node){
        //first check the node type
        Treeitem parent = null;
        Object item = node.getUserObject();
        if(item instanceof TOCItem){
	        parent = new Treeitem(((TOCItem)item).getName(), item);
        } else if (item instanceof IndexItem){
            parent = new Treeitem(((IndexItem)item).getName(), item);
        }
	    // A user object that is neither a TOCItem nor an IndexItem leaves parent null, and this
	    // call throws.
	    parent.setOpen(false);
	    
	    Treechildren treeChildren = null;
	    
	    Enumeration e = node.children();
	    // Treechildren is only created for nodes with children. That also picks the icon:
	    // chapTopic for chapters, topic for leaves.
	    if(e.hasMoreElements()){
	        treeChildren = new Treechildren();
	    }
	    while(e.hasMoreElements()){
	        DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();
	        treeChildren.appendChild(addNode(child));
	    }
	    if(treeChildren != null){
	        parent.setImage(Help.IMAGES_FOLDER + "chapTopic.gif");
	        parent.appendChild(treeChildren);
	    } else {
	        parent.setImage(Help.IMAGES_FOLDER + "topic.gif");
	    }	   
	    
        return parent;
    }

    public void afterCompose() {
        // Wiring has to run before initUI, because initUI appends to tbxNavigator.
        Components.wireVariables(this, this);
		Components.addForwards(this, this);
        this.initUI();        
    }

}
