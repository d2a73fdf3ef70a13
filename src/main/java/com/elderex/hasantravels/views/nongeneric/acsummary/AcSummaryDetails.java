/*
 * Shows the fields of one account summary record, each read from a string extra of the starting
 * intent into its own text view. Views are looked up and filled once in onCreate; nothing is
 * reloaded later. The close button and the toolbar up arrow both just finish the screen, while the
 * home image jumps back to MainActivity.
 */
package com.elderex.hasantravels.views.nongeneric.acsummary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elderex.hasantravels.R;
import com.elderex.hasantravels.views.generic.BaseActivity;
import com.elderex.hasantravels.views.nongeneric.home.MainActivity;

/**
 * <Br>
 * Responsibility : Account Summary Details screen
 */
public class AcSummaryDetails extends BaseActivity
{

	@Override
	protected int getLayoutId()
	{
		// Layout resource for this screen. Every view id looked up in onCreate must exist in it,
		// or findViewById returns null and the later setText or setOnClickListener calls throw.
		return R.layout.activity_ac_summary_details;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Every lookup below comes after this call, and the class never sets a content view
		// itself, so the layout from getLayoutId has to be in place once this returns.
		super.onCreate(savedInstanceState);
		//Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.asdToolbar);
		setSupportActionBar(toolbar);
		// The title and up arrow are set only when an action bar exists; clicks on the up arrow
		// arrive in onOptionsItemSelected.
		if(getSupportActionBar() != null)
		{
			((TextView) toolbar.findViewById(R.id.baseToolBarTitle)).setText("Account Summary Details");
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		TextView PNR = (TextView) findViewById(R.id.tvASDPNR);
		TextView bookDate = (TextView) findViewById(R.id.tvASDBookDate);
		TextView traveldate = (TextView) findViewById(R.id.tvASDTravDate);
		TextView departure = (TextView) findViewById(R.id.tvASDDepTime);
		TextView origin = (TextView) findViewById(R.id.tvASDOrgin);
		TextView destination = (TextView) findViewById(R.id.tvASDDestination);
		TextView grossAmt = (TextView) findViewById(R.id.tvASDGrossAmt);
		TextView commision = (TextView) findViewById(R.id.tvASDCommission);
		TextView penalty = (TextView) findViewById(R.id.tvASDPenalty);
		TextView cancelAmt = (TextView) findViewById(R.id.tvASDCancelAmt);
		TextView cancelAgntComm = (TextView) findViewById(R.id.tvASDCancelAgentCommsn);
		TextView netAmtAgntComm = (TextView) findViewById(R.id.tvASDNetAmt);
		// Each of the twelve extras is applied only when its key is present, so an absent key
		// leaves that view with the layout's own text rather than clearing it.
		if(getIntent().hasExtra("mPnrNo"))
		{
			PNR.setText(getIntent().getStringExtra("mPnrNo"));
		}
		if(getIntent().hasExtra("mBookedDate"))
		{
			bookDate.setText(getIntent().getStringExtra("mBookedDate"));
		}
		if(getIntent().hasExtra("mTravelDate"))
		{
			traveldate.setText(getIntent().getStringExtra("mTravelDate"));
		}
		if(getIntent().hasExtra("mDeparture"))
		{
			departure.setText(getIntent().getStringExtra("mDeparture"));
		}
		if(getIntent().hasExtra("mFrom"))
		{
			origin.setText(getIntent().getStringExtra("mFrom"));
		}
		if(getIntent().hasExtra("mTo"))
		{
			destination.setText(getIntent().getStringExtra("mTo"));
		}
		if(getIntent().hasExtra("mGrossAmt"))
		{
			grossAmt.setText(getIntent().getStringExtra("mGrossAmt"));
		}
		if(getIntent().hasExtra("mCommision"))
		{
			commision.setText(getIntent().getStringExtra("mCommision"));
		}
		if(getIntent().hasExtra("mPenalty"))
		{
			penalty.setText(getIntent().getStringExtra("mPenalty"));
		}
		if(getIntent().hasExtra("mCancelAmt"))
		{
			cancelAmt.setText(getIntent().getStringExtra("mCancelAmt"));
		}
		if(getIntent().hasExtra("mCancelAgntComm"))
		{
			cancelAgntComm.setText(getIntent().getStringExtra("mCancelAgntComm"));
		}
		if(getIntent().hasExtra("mNetAmtAgntComm"))
		{
			netAmtAgntComm.setText(getIntent().getStringExtra("mNetAmtAgntComm"));
		}
		final Button close = (Button) findViewById(R.id.asdclose);
		close.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Ends only this screen, returning to whichever screen started it.
				finish();
			}
		});

		final ImageView home = (ImageView) findViewById(R.id.imgHome);
		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in the task and drops the
		// screens above it. navigatingHome is set before the activity starts.
		home.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				AcSummaryDetails.this.navigatingHome = true;
				startActivity(intent);
			
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True is returned for every item id, up arrow or not, so any other menu item is reported
		// as handled without doing anything.
		if(item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return true;
	}
}
