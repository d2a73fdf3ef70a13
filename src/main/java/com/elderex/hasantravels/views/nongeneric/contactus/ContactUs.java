/*
 * Static contact screen: the base class inflates its layout from getLayoutId. onCreate then sets
 * the toolbar title and up arrow, fills the three contact fields from string resources and wires
 * the home icon to MainActivity.
 */
package com.elderex.hasantravels.views.nongeneric.contactus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elderex.hasantravels.R;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;

/**
 * <Br>
 * Responsibility : Contact Us screen, showing the operator's contact details from string resources
 */
public class ContactUs extends BaseActivity
{

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_contact_us;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must run first, because the base onCreate sets the content view and every findViewById
		// below depends on it.
		super.onCreate(savedInstanceState);
		//Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.contactToolbar);
		setSupportActionBar(toolbar);
		// The title text and the up arrow are set only when an action bar is actually installed.
		if(getSupportActionBar() != null)
		{
			((TextView) toolbar.findViewById(R.id.baseToolBarTitle)).setText("Contact Us");
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		((TextView) findViewById(R.id.tvContactAddress)).setText(R.string.contact_address);
		((TextView) findViewById(R.id.tvContactPhone)).setText(R.string.contact_phone);
		((TextView) findViewById(R.id.tvContactEmail)).setText(R.string.contact_email);

		final ImageView home = (ImageView) findViewById(R.id.imgHome);
		home.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP finishes any screens stacked above an existing MainActivity instead of
				// piling a new copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				ContactUs.this.navigatingHome = true;
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
		{
			finish();
		}
		// Returns true for every item, so every menu selection counts as handled; only the up
		// arrow also finishes this screen.
		return true;
	}
}
