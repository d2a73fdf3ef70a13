/*
 * Base activity for screens with a toolbar and a start-side navigation drawer whose entries depend
 * on the transaction type held by HasanApplication. onCreate builds the shared menu list, binds it
 * through the inner adapter, wires the drawer toggle and fills the account header. A tap on a
 * group is routed by its title to another activity, the login flow or a logout confirmation. The
 * balance check hands this activity, as a StringListener, to a BackgroundTask named
 * TASK_AGENT_BALANCE. The listener methods depend on running in order: onTaskStarted shows a
 * loading dialog, runInBackground stores the raw reply in a field, and onTaskFinished parses it
 * and refreshes the header.
 */
package com.elderex.hasantravels.views.generic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elderex.hasantravels.HasanApplication;
import com.elderex.hasantravels.R;
import com.elderex.hasantravels.callbacks.ActionListener;
import com.elderex.hasantravels.callbacks.StringListener;
import com.elderex.hasantravels.model.menu.NavMenuItem;
import com.elderex.hasantravels.task.BackgroundTask;
import com.elderex.hasantravels.util.Utils;
import com.elderex.hasantravels.views.custom.ConfirmDialog;
import com.elderex.hasantravels.views.custom.ProgressDialogHelper;
import com.elderex.hasantravels.views.custom.ToastHelper;
import com.elderex.hasantravels.views.nongeneric.acsummary.AcSummaryInput;
import com.elderex.hasantravels.views.nongeneric.cancellation.Cancellation;
import com.elderex.hasantravels.views.nongeneric.contactus.ContactUs;
import com.elderex.hasantravels.views.nongeneric.feedback.Feedback;
import com.elderex.hasantravels.views.nongeneric.history.HistoryInput;
import com.elderex.hasantravels.views.nongeneric.home.ChangePasswordActivity;
import com.elderex.hasantravels.views.nongeneric.home.LoginActivity;
import com.elderex.hasantravels.views.nongeneric.home.ProfileActivity;

import java.util.ArrayList;

public class SideBarBaseActivity extends AppCompatActivity implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, StringListener {

	/**
	 * Created in onCreate, so onConfigurationChanged and onPostCreate depend on onCreate having
	 * run first.
	 */
	private ActionBarDrawerToggle drawerToggle;
	public Toolbar toolbar;
	public TextView toolbarTitle;
	/**
	 * Null when no loading dialog is held. showLoading creates it, and hideLoading dismisses it
	 * and clears the field.
	 */
	private LoadingDialog loadingDialog;

	public DrawerLayout drawerLayout;
	public ExpandableListView navMenu;

	/**
	 * Written by runInBackground and parsed by onTaskFinished for the balance task, so it
	 * holds the latest fetched response.
	 */
	private String balanceResponse = "";
	/**
	 * Holds the fade most recently built by fadeBetween; each call replaces it.
	 */
	public Animation animation;

	private TextView welcomeTitle;
	private TextView balanceText;
	private TextView checkBalanceButton;
	private RelativeLayout titleHeader;

	private MenuAdapter menuAdapter;
	/**
	 * The same list instance is passed to MenuAdapter, so when buildMenuItems clears and refills
	 * it in place, the adapter sees the new entries once notifyDataSetChanged runs.
	 */
	private ArrayList<NavMenuItem> menuItems = new ArrayList<>();

	/**
	 * Each top-level NavMenuItem is one group, and a group's children come from that item's
	 * getChildren list. Group rows and child rows inflate the same drawer_list_item layout.
	 */
	private class MenuAdapter extends BaseExpandableListAdapter {
		private Context context;
		private ArrayList<NavMenuItem> items = new ArrayList<>();
		LayoutInflater inflater;

		MenuAdapter(Context context, ArrayList<NavMenuItem> items) {
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
		}

		/**
		 * Rebuilds the shared list in place and then notifies the list, which redraws the rows
		 * with the current transaction type's entries.
		 */
		void refresh() {
			buildMenuItems();
			notifyDataSetChanged();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return this.items.get(groupPosition).getChildren();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			MenuItemViewHolder holder;
			// A view is inflated and its holder cached in the tag only the first time. A recycled
			// view reuses its holder, which works for both row kinds because they share one layout
			// and holder type.
			if (convertView == null) {
				holder = new MenuItemViewHolder();
				convertView = this.inflater.inflate(R.layout.drawer_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.tvNavMenuTitle);
				holder.icon = (ImageView) convertView.findViewById(R.id.imgViewNavMenuIcon);
				holder.container = (LinearLayout) convertView.findViewById(R.id.llDrawerListItemContainer);
				convertView.setTag(holder);
			} else {
				holder = (MenuItemViewHolder) convertView.getTag();
			}
			holder.title.setText(this.items.get(groupPosition).getChildren().get(childPosition).getTitle());

			// setBackground exists only from API 16 (Jelly Bean), so older devices fall back to
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				holder.title.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_list_selector));
			} else {
				holder.title.setBackground(ContextCompat.getDrawable(context, R.drawable.menu_list_selector));
			}

			// A zero icon resource means no icon, so the icon view's background is not touched in
			// that case.
			if (this.items.get(groupPosition).getChildren().get(childPosition).getIconRes() > 0)
				holder.icon.setBackgroundResource(this.items.get(groupPosition).getChildren().get(childPosition).getIconRes());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return this.items.get(groupPosition).getChildren().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this.items.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this.items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			MenuItemViewHolder holder;
			if (convertView == null) {
				holder = new MenuItemViewHolder();
				convertView = this.inflater.inflate(R.layout.drawer_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.tvNavMenuTitle);
				holder.icon = (ImageView) convertView.findViewById(R.id.imgViewNavMenuIcon);
				holder.container = (LinearLayout) convertView.findViewById(R.id.llDrawerListItemContainer);
				convertView.setTag(holder);
			} else {
				holder = (MenuItemViewHolder) convertView.getTag();
			}
			holder.title.setText(this.items.get(groupPosition).getTitle());
			// A group with no children is a plain entry. Logout is drawn in the primary colour
			// with white text, and every other entry gets a white row, grey text and the selector
			// background. A group with children gets a right-hand arrow: arrow_right when
			// expanded, arrow_down when collapsed.
			if (this.items.get(groupPosition).getChildren().size() == 0) {
				if (this.items.get(groupPosition).getTitle().equalsIgnoreCase("Logout")) {
					holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
					holder.title.setTextColor(Color.WHITE);
					holder.title.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
				} else {
					holder.container.setBackgroundColor(Color.WHITE);
					holder.title.setTextColor(ContextCompat.getColor(context, R.color.appgrey));

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						holder.title.setBackgroundDrawable(
								context.getResources().getDrawable(R.drawable.menu_list_selector));
					} else {
						holder.title.setBackground(
								ContextCompat.getDrawable(context, R.drawable.menu_list_selector));
					}
				}
				// Clears any arrow that a recycled view may still carry from an expandable group.
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				holder.title.setBackgroundColor(Color.WHITE);
				if (isExpanded) {
					holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
				} else {
					holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
				}
			}
			if (this.items.get(groupPosition).getIconRes() > 0)
				holder.icon.setBackgroundResource(this.items.get(groupPosition).getIconRes());
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class MenuItemViewHolder {
			TextView title;
			ImageView icon;
			LinearLayout container;
		}
	}

	/**
	 * Fades fromView from fully opaque to transparent over 15000 ms (15 seconds), speeding up as
	 * it goes. When the fade ends, the two views swap visibility. updateHeader uses this to show
	 * the balance first and then return to the welcome title.
	 */
	private void fadeBetween(final TextView fromView, final TextView toView) {
		animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(15000);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fromView.setVisibility(View.GONE);
				toView.setVisibility(View.VISIBLE);
			}
		});

		fromView.startAnimation(animation);
	}

	/**
	 * Entries depend on transType. For "4": Search, My Account, Transaction History, Account
	 * Summary, Feedback, Contact Us, Change Password, Logout. For "5": the same list without
	 * Account Summary. For "6": Search, My Account, Reprint/Cancel, Feedback, Contact Us. Any
	 * other value gives only Search, My Account, Feedback and Contact Us. The titles are also the
	 * keys that onGroupClick and getGroupView match, so a title changed here must be changed there
	 * too.
	 */
	private void buildMenuItems() {
		// transType must be non-null here, because equalsIgnoreCase is called on it directly.
		String transType = ((HasanApplication) getApplication()).getTransType();
		NavMenuItem item;
		int counter = 0;

		// Clearing first keeps repeated calls through refresh from duplicating entries.
		menuItems.clear();
		item = new NavMenuItem();
		item.setTitle("Search");
		item.setPosition(counter);
		item.setIconRes(R.drawable.home);
		menuItems.add(item);

		item = new NavMenuItem();
		item.setTitle("My Account");
		item.setPosition(counter);
		item.setIconRes(R.drawable.myacc);
		counter++;
		menuItems.add(item);

		if (transType.equalsIgnoreCase("6")) {
			item = new NavMenuItem();
			item.setTitle("Reprint/Cancel");
			item.setPosition(counter);
			item.setIconRes(R.drawable.reprint);
			counter++;
			menuItems.add(item);
		}

		if (transType.equalsIgnoreCase("4") || transType.equalsIgnoreCase("5")) {
			item = new NavMenuItem();
			item.setTitle("Transaction History");
			item.setPosition(counter);
			item.setIconRes(R.drawable.history);
			counter++;
			menuItems.add(item);
		}

		if (transType.equalsIgnoreCase("4")) {
			item = new NavMenuItem();
			item.setTitle("Account Summary");
			item.setPosition(counter);
			item.setIconRes(R.drawable.ac_summary);
			counter++;
			menuItems.add(item);
		}

		item = new NavMenuItem();
		item.setTitle("Feedback");
		item.setPosition(counter);
		item.setIconRes(R.drawable.about);
		counter++;
		menuItems.add(item);

		item = new NavMenuItem();
		item.setTitle("Contact Us");
		item.setPosition(counter);
		item.setIconRes(R.drawable.contact);
		counter++;
		menuItems.add(item);

		if (transType.equalsIgnoreCase("4") || transType.equalsIgnoreCase("5")) {
			item = new NavMenuItem();
			item.setTitle("Change Password");
			item.setPosition(counter);
			item.setIconRes(R.drawable.change_password);
			counter++;
			menuItems.add(item);

			item = new NavMenuItem();
			item.setTitle("Logout");
			item.setPosition(counter);
			item.setIconRes(R.drawable.logout);
			counter++;
			menuItems.add(item);
		}
	}

	private void showLogoutConfirm() {
		// Only the positive action logs out; dismissing with the other button does nothing.
		ConfirmDialog dialog = new ConfirmDialog(SideBarBaseActivity.this, 2, "Logout", "Do you want to logout?", new ActionListener() {

			@Override
			public void onPositive() {
				logout();
			}

			@Override
			public void onNegative() {
			}
		});
		dialog.setPositiveText("Yes");
		dialog.setNeutralText("No");
		dialog.show();
	}

	private void showLoading() {
		// A new dialog is created only when none is held or the held one is not showing, so
		// repeated task starts do not stack dialogs.
		if (this.loadingDialog == null || !this.loadingDialog.isShowing()) {
			this.loadingDialog = ProgressDialogHelper.createProgressDialog(SideBarBaseActivity.this, "Loading...");
		}
	}

	private void hideLoading() {
		// Safe to call when nothing is showing. Setting the field to null lets the next
		// showLoading create a fresh dialog.
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
	}

	@Override
	public void onTaskStarted(String taskName) {
		showLoading();
	}

	@Override
	public void runInBackground(String taskName) {
		// Only the agent balance task name, matched ignoring case, writes balanceResponse; any
		// other name leaves the previous reply in place.
		if (taskName.equalsIgnoreCase("TASK_AGENT_BALANCE")) {
			balanceResponse = ((HasanApplication) getApplication()).fetchAgentBalance();
		}
	}

	/**
	 * For type "4", it shows the header, the check-balance button, the profile name and "Your
	 * balance is " plus the stored balance. With isAnimate, the balance is shown first and fades
	 * to the welcome title. For type "5", it shows "Welcome " plus the profile id, with no balance
	 * or button. Any other type hides the header. The header views must already be found, as
	 * onCreate does before calling this.
	 */
	public void updateHeader(boolean isAnimate) {
		if (((HasanApplication) getApplication()).getTransType().equalsIgnoreCase("4")) {
			titleHeader.setVisibility(View.VISIBLE);
			checkBalanceButton.setVisibility(View.VISIBLE);
			welcomeTitle.setText(((HasanApplication) getApplication()).getProfileName());
			String balance = ((HasanApplication) getApplication()).getAccountBalance();
			// concat throws if getAccountBalance returns null, so a balance must be stored for
			// type "4".
			balanceText.setText("Your balance is ".concat(balance));

			if (isAnimate) {
				welcomeTitle.setVisibility(View.GONE);
				balanceText.setVisibility(View.VISIBLE);
				fadeBetween(balanceText, welcomeTitle);
			} else {
				welcomeTitle.setVisibility(View.VISIBLE);
				balanceText.setVisibility(View.GONE);
			}

			// The listener is set again on every call, replacing the previous one, so clicks do
			// not trigger several handlers.
			checkBalanceButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlimited accounts skip the fetch and replay the fade with the stored
					// balance. Otherwise the task runs only when Utils.checkInternet reports a
					// connection.
					if (((HasanApplication) getApplication()).isUnlimited()) {
						updateHeader(true);
					} else {
						if (Utils.checkInternet(v.getContext())) {
							new BackgroundTask(SideBarBaseActivity.this, "TASK_AGENT_BALANCE").execute();
						}
					}
				}
			});
		} else if (((HasanApplication) getApplication()).getTransType().equalsIgnoreCase("5")) {
			titleHeader.setVisibility(View.VISIBLE);
			welcomeTitle.setVisibility(View.VISIBLE);
			balanceText.setVisibility(View.GONE);
			checkBalanceButton.setVisibility(View.GONE);
			welcomeTitle.setText("Welcome ".concat(((HasanApplication) getApplication()).getProfileId()));
		} else {
			titleHeader.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTaskFinished(String taskName) {
		// The reply is split on the backtick. When Utils.isResponseOk accepts it and there are at
		// least two parts, the first pipe-separated field of the second part becomes the balance.
		// For example, a second part of "1500.00|x" stores "1500.00", and then the header
		// animates. The loading dialog is hidden only for this task name.
		if (taskName.equalsIgnoreCase("TASK_AGENT_BALANCE")) {
			hideLoading();
			String[] response = Utils.splitString(balanceResponse, "`");
			if (Utils.isResponseOk(response) && response.length > 1) {
				String balance = Utils.splitString(response[1], "\\|")[0];
				((HasanApplication) getApplication()).setAccountBalance(balance);
				updateHeader(true);
				return;
			} else if (response.length > 1 && response[0] != null && response[0].equalsIgnoreCase("1")) {
				String message = Utils.splitString(response[1], "\\|")[0];
				ToastHelper.getInstance().showToast(SideBarBaseActivity.this, message, Toast.LENGTH_SHORT);
				return;
			}
		}
		// Reached for any other task name, or for a reply that neither branch accepts.
		ToastHelper.getInstance().showToast(SideBarBaseActivity.this, "No response or Connection failed. Please try again!", Toast.LENGTH_SHORT);
	}

	/**
	 * An empty hook for subclasses. It is called with true when the login activity returns
	 * RESULT_OK, and with false when Search is tapped.
	 */
	public void onLoginResult(boolean result) {
	}

	public void refreshMenu() {
		menuAdapter.refresh();
	}

	/**
	 * Only clears the session held by the application; nothing here changes the screen or rebuilds
	 * the menu.
	 */
	public void logout() {
		((HasanApplication) getApplication()).clearSession();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 matches the startActivityForResult call made for My Account in
		// onGroupClick.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			onLoginResult(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the open drawer first, and leaves the activity only when the drawer is
		// already closed.
		if (drawerLayout.isDrawerOpen(Gravity.START))
			drawerLayout.closeDrawer(Gravity.START);
		else
			super.onBackPressed();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, 
			long id) {
		// Child taps are consumed without any action.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle is told about configuration changes so that its indicator stays correct
		// after, for example, a rotation.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_side_bar_base);
		toolbar = (Toolbar) findViewById(R.id.base_toolbar);
		setSupportActionBar(toolbar);
		// The toolbar title and the home-as-up button are set only when an action bar is attached;
		// the title starts as "Search Buses".
		if (getSupportActionBar() != null) {
			toolbarTitle = (TextView) toolbar.findViewById(R.id.baseToolBarTitle);
			toolbarTitle.setText("Search Buses");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navMenu = (ExpandableListView) findViewById(R.id.elvNavMenu);

		// The list is filled before the adapter is created, because the adapter keeps a reference
		// to this list rather than building its own.
		buildMenuItems();
		menuAdapter = new MenuAdapter(this, menuItems);
		navMenu.setAdapter(menuAdapter);
		navMenu.setOnGroupClickListener(this);
		navMenu.setOnChildClickListener(this);

		// Both drawer description strings use app_name. Opening the drawer invalidates the options
		// menu so that it is rebuilt.
		this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.string.app_name, R.string.app_name) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
		};

		drawerLayout.addDrawerListener(drawerToggle);

		welcomeTitle = (TextView) findViewById(R.id.tvSBUserTitle1);
		balanceText = (TextView) findViewById(R.id.tvSBUserTitle2);
		checkBalanceButton = (TextView) findViewById(R.id.tvSBCheckBalance);
		titleHeader = (RelativeLayout) findViewById(R.id.rlSBTitleHeader);

		// The header is filled without animation at start-up, after its four views have been
		// looked up.
		updateHeader(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Routing compares titles ignoring case, so these strings must match the ones
		// buildMenuItems sets.
		if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase("Search")) {
			onLoginResult(false);
		} else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase("Reprint/Cancel")) {
			startActivity(new Intent(SideBarBaseActivity.this, Cancellation.class));
		} else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase("Transaction History")) {
			startActivity(new Intent(SideBarBaseActivity.this, HistoryInput.class));
		} else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase("Account Summary")) {
			startActivity(new Intent(SideBarBaseActivity.this, AcSummaryInput.class));
		} else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase("Feedback")) {
			startActivity(new Intent(SideBarBaseActivity.this, Feedback.class));
		} else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase("Contact Us")) {
			startActivity(new Intent(SideBarBaseActivity.this, ContactUs.class));
		} else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase("Change Password")) {
			startActivity(new Intent(SideBarBaseActivity.this, ChangePasswordActivity.class));
		} else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase("Logout")) {
			showLogoutConfirm();
		} else if (menuItems.get(groupPosition).getTitle().equalsIgnoreCase("My Account")) {
			String transType = ((HasanApplication) getApplication()).getTransType();
			// An empty or "6" transaction type is sent to LoginActivity for a result with code 4.
			// Any other type opens the profile, but only when Utils.checkInternet reports a
			// connection.
			if (TextUtils.isEmpty(transType) || transType.equalsIgnoreCase("6")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 4);
			} else {
				if (Utils.checkInternet(SideBarBaseActivity.this)) {
					startActivity(new Intent(SideBarBaseActivity.this, ProfileActivity.class));
				}
			}
		}

		// The drawer is closed after every group tap. Returning true consumes the click, so the
		// list's own expand and collapse handling is skipped.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle gets first look at the item, but its result is ignored and true is returned
		// for every item.
		if (this.drawerToggle.onOptionsItemSelected(item)) {
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Run after the activity state is restored, so the toggle's indicator matches whether the
		// drawer is open.
		drawerToggle.syncState();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onUserInteraction()
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}
}
