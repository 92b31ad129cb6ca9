package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Searches the demos of the products shown in the help browser: the demoitem entries of the
 * demos.xml in each product's folder (the folder that holds its documentation folder). A demo is
 * found when its label or description holds every search keyword.
 */
public class DemoSearchEngine extends SearchEngine {
    private static DemoSearchEngine sInstance;

    // Set by the refresh thread, which can start before field initializers would run.
    private List<DemoSearchResult> fDemos;

    public static synchronized DemoSearchEngine getInstance() {
        if (sInstance == null) {
            sInstance = new DemoSearchEngine();
        }
        return sInstance;
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }

    public static void initialize() {
        getInstance();
    }

    private DemoSearchEngine() {
        super();
    }

    protected RefreshThread createRefreshThread(boolean docrootChanged) {
        return new RefreshThread(docrootChanged) {
            protected void doRefresh() {
                List<DemoSearchResult> demos = new ArrayList<DemoSearchResult>();
                HelpInfoItem[] products = HelpInfo.getInstalledProductHelpInfo();
                for (int i = 0; i < products.length; i++) {
                    String helpLoc = products[i].getHelpLoc();
                    if (helpLoc.length() > 0 && HelpInfo.shouldShowProduct(products[i].getProductName())) {
                        File xml = new File(new File(helpLoc).getParentFile(), "demos.xml");
                        if (xml.isFile()) {
                            readDemos(xml, products[i].getProductName(), demos);
                        }
                    }
                }
                synchronized (DemoSearchEngine.this) {
                    fDemos = demos;
                }
                updateRefreshState(RefreshState.REFRESH_COMPLETE);
            }
        };
    }

    private static void readDemos(File xml, String product, List<DemoSearchResult> demos) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
            NodeList items = doc.getElementsByTagName("demoitem");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                String file = text(item, "file");
                if (file.length() > 0 && !file.startsWith("$docroot") && !new File(file).isAbsolute()) {
                    file = new File(xml.getParentFile(), file).getPath();
                }
                demos.add(new DemoSearchResult(text(item, "label"), product, text(item, "callback"), file,
                        text(item, "description"), xml.getPath(), text(item, "type"), text(item, "source")));
            }
        } catch (Exception e) {
            // a demos.xml that cannot be read adds no demos
        }
    }

    private static String text(Element item, String tag) {
        NodeList nodes = item.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    protected SearchResults doSearch(SearchCriteria criteria) throws SearchException {
        SearchKeywordsVisitor visitor = new SearchKeywordsVisitor();
        criteria.getExpression().accept(visitor);
        Collection<String> keywords = visitor.getSearchKeywords();
        SearchResultList<DemoSearchResult> results = new SearchResultList<DemoSearchResult>();
        for (DemoSearchResult demo : fDemos) {
            String text = (demo.getLabel() + " " + demo.getTextDescription()).toLowerCase();
            boolean found = !keywords.isEmpty();
            for (String keyword : keywords) {
                found &= text.contains(keyword);
            }
            if (found) {
                results.add(demo);
            }
        }
        return results;
    }

    protected void doCleanup() {
    }
}
