/*
 * Runs DrawerActivity under Robolectric against a Python stub server on port 8747, which is
 * started once for the class. The tests check the menu, loading a web tab, network and download
 * failures with retry, and the login and PIN flows. The providers work on background threads and
 * post their results to the main looper, so the helpers poll and idle that looper until the screen
 * shows what is expected. Tests that stop the server start it again before they end.
 */
package com.velderex.ConferenceApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velderex.ConferenceApp.Activities.DrawerActivity;
import com.velderex.ConferenceApp.ConfigurationDefinition.TabDefinition;
import com.velderex.ConferenceApp.Fragments.WebViewFragment;
import com.velderex.ConferenceApp.Models.Document;
import com.velderex.ConferenceApp.Providers.LocalContentProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.Providers.RemoteContentProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    /**
     * The error texts shown for content that needs a login and for content that needs a PIN.
     */
    static final String LOGIN = "Om deze inhoud te bekijken dient u eerst in te loggen", PIN = "Om deze inhoud te bekijken dient u eerst uw pincode in te voeren.";
    static Process stub;
    DrawerActivity activity;
    String base;

    @BeforeClass
    public static void startStub () throws Exception {
        // inheritIO routes the server's output into the test output; the script path is taken
        // relative to the working directory.
        stub = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
        // The sleep sits in the update clause, so the first connect is tried at once; after 200
        // tries, about 10 seconds, the method returns anyway and the tests fail later.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            try (Socket socket = new Socket("localhost", 8747)) {
                return;
            } catch (Exception notUpYet) {
            }
        }
    }

    @AfterClass
    public static void stopStub () throws Exception {
        stub.destroy();
        stub.waitFor();
    }

    @Before
    public void start () {
        // setup runs the lifecycle through resume, so onCreate has built the menu before each
        // test.
        activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        base = activity.getString(R.string.api_base_url);
    }

    void await (Supplier<Object> actual, Object expected) throws Exception {
        // Polls for up to 500 × 20 ms, about 10 seconds, and idles the main looper each round so
        // tasks posted by background threads, such as webView.post, run.
        for (int i = 0; i < 500 && !expected.equals(actual.get()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, actual.get());
    }

    String text (int id) {
        // Returns null when the view isn't in the layout, so callers can wait for it to appear.
        return activity.findViewById(id) == null ? null : ((TextView)activity.findViewById(id)).getText().toString();
    }

    void awaitError (String message, String action) throws Exception {
        // The label and the button text are joined into one string so both are awaited together,
        // for example "Data niet aanwezig / Download nu".
        await(() -> text(R.id.errorMessageLabel) + " / " + text(R.id.errorActionButton), message + " / " + action);
    }

    void awaitPage (String file) throws Exception {
        await(() -> {
            WebView webView = activity.findViewById(R.id.webView);
            // Compares the raw HTML last passed to loadDataWithBaseURL with the stub's file; null
            // until a page has been loaded.
            return webView == null || shadowOf(webView).getLastLoadDataWithBaseURL() == null ? null : shadowOf(webView).getLastLoadDataWithBaseURL().data;
        }, new String(Files.readAllBytes(new File("stubs", file).toPath())));
        // Once the page is in, the loading panel must be hidden, which the loader's
        // hideLoadingMessage does.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
    }

    void click () {
        activity.findViewById(R.id.errorActionButton).performClick();
    }

    /** Types the values into the latest dialog's fields and presses its first button. */
    void answerDialog (String... values) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        for (int i = 0; i < values.length; i++) {
            ((EditText)(view instanceof ViewGroup ? ((ViewGroup)view).getChildAt(i) : view)).setText(values[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    void show (String path, Provider provider) {
        // Shows a WEB tab with the given provider straight away, without going through the menu.
        activity.showTab(new TabDefinition("Test", "Test", TabDefinition.ContentItem.webContentItem(WebViewFragment.Content.showURLContent(base + path, provider))));
    }

    @Test
    public void menuListsConfigurationTabsWithTheirProviders () {
        ListView menuList = activity.findViewById(R.id.menuList);
        List<TabDefinition> tabs = Configuration.getInstance().getTabDefinitions(activity);
        String[] titles = {"Home", "Werkafspraken", "Wie is wie", "Nieuws", "Zoeken", "Contact", "Instellingen"};
        // The configuration yields seven tabs, listed in this order.
        assertEquals(titles.length, menuList.getCount());
        for (int i = 0; i < titles.length; i++) {
            Map<String, String> item = (Map<String, String>)menuList.getItemAtPosition(i);
            assertEquals(titles[i] + " " + tabs.get(i).subtitle(), item.get("title") + " " + item.get("subtitle"));
        }
        // Tab 1 is a documents tab, so its definition is a List of Document.DisplayMode; the test
        // checks that its first provider stores data in the app's external files directory.
        LocalContentProvider local = (LocalContentProvider)((List<Document.DisplayMode>)tabs.get(1).contentItem().definition()).get(0).provider();
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), local.dataDirectory);
    }

    @Test
    public void contactTabShowsTheAppInfoPage () throws Exception {
        ((ListView)activity.findViewById(R.id.menuList)).performItemClick(null, 5, 5);
        // The loading message must be visible before the page arrives.
        await(() -> text(R.id.loadingMessageLabel), "Inhoud wordt geladen");
        awaitPage("static_contents/app_info.html");
    }

    @Test
    public void networkErrorOffersRetry () throws Exception {
        // The server is stopped before the tab is opened, so the first load fails with the network
        // error.
        stopStub();
        ((ListView)activity.findViewById(R.id.menuList)).performItemClick(null, 5, 5);
        awaitError("De server is niet bereikbaar. Controleer uw internetverbinding.", "Probeer opnieuw");
        startStub();
        click();
        awaitPage("static_contents/app_info.html");
    }

    @Test
    public void failedDownloadOffersRetryThenShowsTheDownloadedPage () throws Exception {
        show("/api/static_contents/app_info.html", new LocalContentProvider(base, Files.createTempDirectory("data").toString()));
        // A fresh temporary directory has no files, so getContent reports DOWNLOAD_NEEDED.
        awaitError("Data niet aanwezig", "Download nu");
        stopStub();
        // With the server stopped, the download started from the action button fails and leaves
        // the failure message.
        click();
        awaitError("Het ophalen van de gegevens is mislukt.", "Probeer opnieuw");
        startStub();
        click();
        awaitPage("static_contents/app_info.html");
    }

    @Test
    public void loginThenCreatePINShowsContent () throws Exception {
        show("/api/private_contents/verslag.html", new RemoteContentProvider(activity, base));
        awaitError(LOGIN, "Log in");
        click();
        // Only the login dialog has been shown at this point.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        answerDialog("anna@example.org", "welkom");
        // After the login, the stub asks for a PIN to be created.
        awaitError("U dient een pincode aan te maken.", "Maak PIN aan");
        click();
        answerDialog("2468");
        awaitPage("private_contents/verslag.html");
    }

    @Test
    public void wrongPasswordOrPINIsToldAndNotLetIn () throws Exception {
        show("/api/private_contents/verslag.html", new RemoteContentProvider(activity, base));
        awaitError(LOGIN, "Log in");
        click();
        answerDialog("bram@example.org", "fout");
        // The server's message for a wrong password reaches the toast through authenticate, and
        // nothing is stored.
        await(ShadowToast::getTextOfLatestToast, "Onjuist e-mailadres of wachtwoord.");
        awaitError(LOGIN, "Log in");
        click();
        answerDialog("bram@example.org", "geheim");
        awaitError(PIN, "Voer PIN in");
        click();
        // The count includes both login dialogs, so the PIN dialog is the third dialog shown.
        assertEquals("two login dialogs, then the PIN dialog alone", 3, ShadowDialog.getShownDialogs().size());
        // A wrong PIN gives the server's message as a toast, and the PIN error stays on screen.
        answerDialog("0000");
        await(ShadowToast::getTextOfLatestToast, "Onjuiste pincode.");
        awaitError(PIN, "Voer PIN in");
        click();
        answerDialog("1234");
        awaitPage("private_contents/verslag.html");
    }
}
