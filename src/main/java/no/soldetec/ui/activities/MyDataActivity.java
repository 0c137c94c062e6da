/*
 * Shows the MyDataFragment declared in its layout, hands it the intent extras, and lets it produce
 * the result on back. A result with code 910 from any activity started here is forwarded to this
 * activity's caller. The activity sets itself in the service registry in both onStart and onResume
 * and clears it in onPause.
 */
package no.soldetec.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.ui.activities.base.SoldetecFragmentActivity;
import no.soldetec.ui.fragments.MyDataFragment;

public class MyDataActivity extends SoldetecFragmentActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_data);
		MyDataFragment myData = (MyDataFragment) getSupportFragmentManager().findFragmentById(R.id.myDataFragment);
		// The fragment comes from the layout inflated just above; the null check skips the
		// arguments if it isn't found.
		if (myData!=null){
			myData.setArguments(getIntent().getExtras());
		}
	}
	
	@Override
	public final void onBackPressed() {
		MyDataFragment myData = (MyDataFragment) getSupportFragmentManager().findFragmentById(R.id.myDataFragment);
		// super.onBackPressed is not called, so closing the screen is left to finishWithResult.
		myData.finishWithResult();
	}
	
	@Override
	public final void onPause() {
	    ApplicationController.instance.getServiceRegistry().clearActivity();
		super.onPause();
	}
	
	@Override
	public final void onResume() {
	    super.onResume();
	    ApplicationController.instance.getServiceRegistry().setActivity(this);
	}
	@Override
	public final void onStart(){
		super.onStart();
	    ApplicationController.instance.getServiceRegistry().setActivity(this);
	}
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);
	    // The request code is not checked; any result of 910 forwards its data and finishes.
	    if (resultCode==910){
	        setResult(resultCode,data);
            finish();
	    }
	}

	
	
	
}
