/*
 * Hosts the bus search screen inside SideBarBaseActivity's side-bar layout, using a non-swiping
 * pager that holds one SearchFragment. A launcher start with a stored agent or customer trans type
 * is sent to PasswordLoginActivity before any view is built. The login, logout and resume
 * callbacks reset the pager to its first page, restore the toolbar title and refresh the header
 * and menu. After a successful login the search fragment picks a default origin, and after logout
 * it fetches routes again.
 */
package com.elderex.hasantravels.views.nongeneric.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.ActionListener;
import com.elderex.hasantravels.views.custom.ConfirmDialog;
import com.elderex.hasantravels.views.custom.FragmentListAdapter;
import com.elderex.hasantravels.views.custom.NonSwipeableViewPager;
import com.elderex.hasantravels.views.generic.SideBarBaseActivity;

public class MainActivity extends SideBarBaseActivity {
    private NonSwipeableViewPager viewPager;
    /**
     * Title put back on the toolbar after login and logout.
     */
    private String defaultTitle = "Search Buses";

    private void initViews() {
        viewPager = (NonSwipeableViewPager) findViewById(R.id.mainViewpager);
    }

    private void setupPager() {
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager());
        adapter.addFragment(new SearchFragment(), "Search");
        viewPager.setAdapter(adapter);
    }

    /**
     * For trans type "4", an animation that has not ended makes this return without updating the
     * header. Every other case calls updateHeader(false).
     */
    private void updateHeaderState() {
        String userType = ((HasanApplication)this.getApplication()).getTransType();
        if(userType.equalsIgnoreCase("4") && animation != null) {
            if(!animation.hasEnded()) {
                return;
            }
        }
        updateHeader(false);
    }

    @Override
    public void onLoginResult(boolean successful) {
        super.onLoginResult(successful);
        // Jumps back to the first page without a scroll animation.
        viewPager.setCurrentItem(0, false);
        if(toolbarTitle != null) {
            toolbarTitle.setText(defaultTitle);
        }
        if(successful) {
            // fragments
            SearchFragment searchFrag = (SearchFragment) ((FragmentListAdapter) viewPager.getAdapter()).getItem(0);
            if (searchFrag != null) {
                searchFrag.selectDefaultOrigin();
            }
        }
    }

    @Override
    public void logout() {
        super.logout();
        updateHeader(false);
        viewPager.setCurrentItem(0, false);
        if(toolbarTitle != null) {
            toolbarTitle.setText(defaultTitle);
        }
        // refreshMenu runs after super.logout, so the menu reflects the logged-out state.
        refreshMenu();
        // fragments
        SearchFragment searchFrag = (SearchFragment) ((FragmentListAdapter) viewPager.getAdapter()).getItem(0);
        if (searchFrag != null) {
            searchFrag.fetchRoutes();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Yes closes the activity. No runs onNegative, which does nothing, so the app stays
            // open.
            ConfirmDialog dlg = new ConfirmDialog(this, 2, "Acme Bus Lines", "Do you want to close app?", new ActionListener() {
                @Override
                public void onPositive() {
                    finish();
                }

                @Override
                public void onNegative() {
                }
            });
            dlg.setPositiveText("Yes");
            dlg.setNeutralText("No");
            dlg.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String transType = ((HasanApplication)this.getApplication()).getTransType();
        // A launch with a stored agent or customer session asks for the password first
        if(savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction()) && (transType.equalsIgnoreCase("4") || transType.equalsIgnoreCase("5"))) {
            startActivity(new Intent(this, PasswordLoginActivity.class));
            finish();
            // Returning here skips inflation, so viewPager is never set for this finishing
            // instance.
            return;
        }
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.flContent);
        // The layout is inflated into the base activity's flContent frame instead of being set as
        // the content view.
        getLayoutInflater().inflate(R.layout.activity_main, contentFrame);
        initViews();
        setupPager();
        // A limit equal to the page count keeps every page's fragment alive in the pager.
        viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commonmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The menu and header are refreshed on every resume, for example after returning from
        // LoginActivity.
        refreshMenu();
        updateHeaderState();
    }
}
