/*
 * Wraps each subclass's layout in a shared drawer layout that has a toolbar and a navigation menu.
 * The overridden setContentView puts the subclass content into the content frame of that layout.
 * Tapping a menu item only records it and closes the drawer; menuItemSelected runs once the drawer
 * has finished closing. The pending item is the state shared between the selection listener and
 * the drawer listener.
 */
package com.fenletix.onetouch;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public abstract class BaseNavigationDrawerActivity extends BaseActivity {

    public static final String HOME_CONTENT_DESCRIPTION = "NavUp";

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because this class's own setContentView needs
        // content_frame, which exists only after this layout is set.
        super.setContentView(R.layout.base_navigation_drawer_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(Color.WHITE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
            actionBar.setHomeActionContentDescription(HOME_CONTENT_DESCRIPTION);
        }

        drawerLayout = findViewById(R.id.drawer_layout);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer drops any pending item, so an old selection is never
                // delivered on a later close without a new tap.
                setPressedMenuItem(null);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                callPressedMenuItem();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();
                // The item is stored rather than handled here; onDrawerClosed delivers it after
                // the close finishes.
                setPressedMenuItem(menuItem);
                return true;
            }
        });
    }

    private MenuItem pressedMenuItem = null;

    private synchronized void setPressedMenuItem(MenuItem menuItem) {
        pressedMenuItem = menuItem;
    }

    /**
     * Delivers the pending item at most once and then clears it; a close with nothing pending does
     * nothing.
     */
    private synchronized void callPressedMenuItem() {
        if (pressedMenuItem != null) {
            menuItemSelected(pressedMenuItem);
            pressedMenuItem = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button shows a menu icon, so it opens the drawer instead of navigating
                // up.
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must be called after onCreate, because content_frame comes from the base layout. It replaces
     * any earlier content, and inflating with attach set to false lets the frame supply the layout
     * parameters.
     */
    @Override
    public void setContentView(int layoutResID) {
        ViewGroup contentFrameLayout = findViewById(R.id.content_frame);
        contentFrameLayout.removeAllViews();
        View contentView = getLayoutInflater().inflate(layoutResID, contentFrameLayout, false);
        contentFrameLayout.addView(contentView);
    }

    public Menu getMenu() {
        return navigationView.getMenu();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Empty by default; subclasses override it to react to menu items.
     */
    public void menuItemSelected(MenuItem menuItem) {
    }
}
