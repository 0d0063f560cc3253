/*
 * Starts Jetty on a free loopback port serving src/main/webapp and drives that page through a
 * headless Chromium controlled by chromedriver. All tests share the server, driver, wait and base
 * URL that start sets up once, so start must run before anything else. Before each test, open
 * reloads the page and waits for it to render. The helpers find visible elements by their exact
 * text, click and then wait for the ZK client to finish its server round trip, switch tabs through
 * ZK widget lookup, and read the help frame and the search hits. A volatile flag lets one test
 * make the server refuse the helpset.
 */
package cz.mineza.zk.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Drives the example page in headless Chromium, one test a job of the two libraries.
 */
class ExampleAppTest {

    /**
     * Bound to port 0, so the real port is only known after start and is kept in base.
     */
    private static Server server;
    private static ChromeDriver driver;
    private static WebDriverWait wait;
    private static String base;
    /**
     * Volatile because the test thread writes it while Jetty's request threads read it inside the
     * gate.
     */
    private static volatile boolean helpsetGone;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the OS pick a free port; the connector reports the actual one once the
        // server has started.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext app = new WebAppContext("src/main/webapp", "/");
        // Makes the web app's class loader ask the parent loader first, so classes come from the
        // test classpath.
        app.setParentLoaderPriority(true);
        // Answers 404 for the helpset while a test sets helpsetGone.
        HandlerWrapper gate = new HandlerWrapper() {
            @Override
            public void handle(String target, Request baseRequest, HttpServletRequest request,
                    HttpServletResponse response) throws IOException, ServletException {
                // Only this exact target is refused; every other request, and this one too while
                // the flag is false, goes on to the web app.
                if (helpsetGone && target.equals("/help/jhelpset.hs")) {
                    response.sendError(404);
                    // Marks the request handled so Jetty passes it to no further handler.
                    baseRequest.setHandled(true);
                } else {
                    super.handle(target, baseRequest, request, response);
                }
            }
        };
        gate.setHandler(app);
        server.setHandler(gate);
        server.start();
        // The Server(InetSocketAddress) constructor creates one connector, which is why index 0 is
        // read here.
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
        ChromeOptions options = new ChromeOptions();
        // The Chromium and chromedriver paths are fixed, so the machine running these tests must
        // have both at these locations.
        options.setBinary("/usr/bin/chromium");
        options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--no-first-run",
                "--disable-background-networking", "--disable-component-update", "--disable-sync",
                "--user-data-dir=" + Files.createTempDirectory("chromium"));
        driver = new ChromeDriver(new ChromeDriverService.Builder()
                .usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
        wait = new WebDriverWait(driver, Duration.ofSeconds(20));
        // ZK can replace DOM nodes while re-rendering, so a stale element makes a condition retry
        // rather than fail the test.
        wait.ignoring(StaleElementReferenceException.class);
    }

    @AfterAll
    static void stop() throws Exception {
        // The driver is null if start failed before it was built; the server is stopped either
        // way.
        if (driver != null) driver.quit();
        server.stop();
    }

    @BeforeEach
    void open() {
        // Reloading for each test keeps widget state, search text and the open page from leaking
        // between tests.
        driver.get(base);
        wait.until(d -> shown("Introduction") != null);
    }

    private static Object js(String script) {
        return ((JavascriptExecutor) driver).executeScript(script);
    }

    /** The displayed element whose own text is the given one, or null. */
    private static WebElement shown(String text) {
        // The text is placed inside a single-quoted XPath literal, so it must not contain an
        // apostrophe; the match is on a direct text node, compared after whitespace normalisation.
        return driver.findElements(By.xpath("//*[text()[normalize-space()='" + text + "']]")).stream()
                .filter(WebElement::isDisplayed).findFirst().orElse(null);
    }

    private static void click(String text) {
        // until returns the element once shown finds it; the second wait holds until the ZK client
        // has no request in flight, so the click's effects are in place.
        wait.until(d -> shown(text)).click();
        wait.until(d -> (Boolean) js("return !zAu.processing()"));
    }

    private static String page() {
        // The src DOM property is the resolved absolute URL, which is why callers compare with
        // endsWith.
        return driver.findElement(By.tagName("iframe")).getDomProperty("src");
    }

    /**
     * The id is passed to ZK's widget lookup and its DOM node is clicked at once, with no wait
     * after the click.
     */
    private static void tab(String id) {
        ((WebElement) js("return zk.Widget.$('$" + id + "').$n()")).click();
    }

    private static List<String> hits() {
        // Hidden list items are skipped, and each text is trimmed, so hits from the page's other
        // list boxes are not counted.
        return driver.findElements(By.cssSelector(".z-listitem")).stream()
                .filter(WebElement::isDisplayed).map(WebElement::getText).map(String::trim)
                .collect(Collectors.toList());
    }

    private static void query(String text, boolean enter) {
        tab("Search");
        // The input may not exist or be visible until the Search tab renders, so the code waits
        // for both before typing.
        WebElement box = wait.until(d -> d.findElement(By.cssSelector(".z-toolbar input")));
        wait.until(d -> box.isDisplayed());
        box.clear();
        box.sendKeys(text);
        if (enter) {
            box.sendKeys(Keys.ENTER);
        } else {
            driver.findElement(By.cssSelector(".z-toolbar .z-toolbarbutton")).click();
        }
    }

    @Test
    void dlComponentsShowTheirBoxes() {
        assertTrue(shown("DL components") != null);
        // Each id gives the widget's class name when its node is visible and false when it is not,
        // so a hidden box shows up as false in the joined string.
        assertEquals("zul.inp.Doublebox zul.inp.Intbox zul.inp.Textbox", js("return ['dbl', 'int', 'txt']"
                + ".map(function(id){var w = zk.Widget.$('$' + id); return jq(w.$n()).is(':visible') && w.className})"
                + ".join(' ')"));
    }

    @Test
    void helpOpensWithThreeTabsAndTheContentsTree() {
        // Selenium returns JavaScript numbers as Long, hence 3L.
        assertEquals(3L, js("return jq('.z-tab').length"));
        String icons = "jq('img[src*=\"javahelp/images/\"]')";
        // naturalWidth is only meaningful once an image has finished loading, so all help icons
        // must be complete before broken ones are counted.
        wait.until(d -> (Boolean) js("return " + icons + ".filter(function(){return !this.complete}).length == 0"));
        // An empty string means no help icon ended up with zero natural width.
        assertEquals("", js("return " + icons + ".filter(function(){return !this.naturalWidth})"
                + ".map(function(){return this.src}).get().join()"), "broken icons");
        for (String text : new String[] {"Example help", "Introduction", "Number boxes", "Text box"}) {
            assertTrue(shown(text) != null, text);
        }
    }

    @Test
    void helpsetThatCannotBeLoadedIsReported() {
        // Reset in finally so later tests can load the helpset again even if this one fails.
        helpsetGone = true;
        try {
            driver.get(base);
            assertTrue(driver.getPageSource().contains("HelpSetException"), "the page names the failure");
        } finally {
            helpsetGone = false;
        }
    }

    @Test
    void contentsAndIndexOpenTheirPages() {
        click("Number boxes");
        wait.until(d -> page().endsWith("/help/numbers.html"));
        click("Example help");
        // A heading with no page of its own leaves the frame's src unchanged.
        assertTrue(page().endsWith("/help/numbers.html"), "a heading without a page keeps the shown one");
        tab("Index");
        click("Strings");
        wait.until(d -> page().endsWith("/help/text.html"));
    }

    @Test
    void searchListsTheMatchingPageByEnterAndButton() {
        query("integer", true);
        wait.until(d -> hits().equals(List.of("Number boxes")));
        // Exactly one help icon must appear among the hit rows.
        assertEquals(1L, js("return jq('.z-listitem img[src*=\"javahelp/images/\"]').length"));
        query("characters", false);
        wait.until(d -> hits().equals(List.of("Text box")));
    }

    @Test
    void clickingASearchHitOpensItsPage() {
        query("integer", true);
        click("Number boxes");
        wait.until(d -> page().endsWith("/help/numbers.html"));
    }

    @Test
    void searchWithoutHitsOrWithABlankQueryTellsSo() {
        query("integer", true);
        // Waiting for the first hit means the hidden list below belongs to a search that did
        // produce results.
        wait.until(d -> hits().size() == 1);
        query("zebra", true);
        wait.until(d -> shown("Dotazu neodpovídá žádný výsledek.") != null);
        // With no matches, the list box is hidden and the message is shown instead.
        assertFalse(driver.findElement(By.cssSelector(".z-listbox")).isDisplayed());
        // A query of only spaces counts as blank and produces the prompt instead of a search.
        query("   ", true);
        wait.until(d -> shown("Please enter the string to search for.") != null);
    }
}
