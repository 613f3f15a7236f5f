/*
 * Builds the drawer menu from the configuration's tab definitions and shows the tab picked there.
 * refreshMenu fills tabDefinitions and the adapter's rows from one list in the same order, so a
 * click's row position indexes straight into tabDefinitions. For a WEB tab, showTab puts a new
 * WebViewFragment into the content frame and closes the drawer. refreshMenu must have run before
 * any click can be handled, which onCreate ensures.
 */
package com.velderex.ConferenceApp.Activities;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.Fragments.WebViewFragment;
import com.velderex.ConferenceApp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher activity: a drawer menu of the configuration's tabs beside the chosen tab's screen.
 */
public class DrawerActivity extends FragmentActivity {

    ListView menuList;
    /**
     * Holds the same order as the menu rows; refreshMenu replaces it and the adapter together, so
     * the two never drift apart.
     */
    List<ConfigurationDefinition.TabDefinition> tabDefinitions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        menuList = findViewById(R.id.menuList);
        // The lambda reads tabDefinitions when the click happens, so it uses the list from the
        // most recent refreshMenu.
        menuList.setOnItemClickListener((parent, view, position, id) -> showTab(tabDefinitions.get(position)));
        refreshMenu();
    }

    public void refreshMenu () {
        // The configuration is asked anew on each call, so calling refreshMenu again rebuilds the
        // menu from whatever tabs it now returns.
        tabDefinitions = Configuration.getInstance().getTabDefinitions(this);
        List<Map<String, String>> items = new ArrayList<>();
        for (ConfigurationDefinition.TabDefinition tabDefinition : tabDefinitions) {
            Map<String, String> item = new HashMap<>();
            // These keys must match the "from" array given to the SimpleAdapter below, or the
            // row's text stays empty.
            item.put("title", tabDefinition.title());
            item.put("subtitle", tabDefinition.subtitle());
            items.add(item);
        }
        // Maps "title" to the first line and "subtitle" to the second line of the platform's
        // two-line list item.
        menuList.setAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
                new String[] {"title", "subtitle"}, new int[] {android.R.id.text1, android.R.id.text2}));
    }

    /**
     * Shows the tab's screen. Only web content has one; the other kinds are listed alone.
     */
    public void showTab (ConfigurationDefinition.TabDefinition tabDefinition) {
        if (tabDefinition.contentItem().type() == ConfigurationDefinition.TabDefinition.ContentItem.Type.WEB) {
            // The cast holds because webContentItem is the factory that builds WEB items, and it
            // stores a WebViewFragment.Content as the definition.
            WebViewFragment fragment = WebViewFragment.newInstance((WebViewFragment.Content)tabDefinition.contentItem().definition());
            // replace removes whatever fragment the frame held, so only one tab's screen is shown
            // at a time.
            getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment).commit();
            ((DrawerLayout)findViewById(R.id.drawerLayout)).closeDrawer(menuList);
        }
    }
}
