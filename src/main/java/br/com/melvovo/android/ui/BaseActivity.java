/*
 * Builds a Crouton style when created, offers a typed view lookup, and opens PackageViewer
 * animated up from a tapped view.
 */
package br.com.melvovo.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jakewharton.activitycompat2.ActivityCompat2;
import com.jakewharton.activitycompat2.ActivityOptionsCompat2;

import de.keyboardsurfer.android.widget.crouton.Style;

public class BaseActivity extends SherlockFragmentActivity {

	/**
	 * Null until onCreate builds it from the stock confirm style.
	 */
	protected Style ADD_STYLE;

	@SuppressLint("ResourceAsColor") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Style.Builder builder = new Style.Builder(Style.CONFIRM);

		ADD_STYLE = builder.build();
	}


	public void updateRefreshStatus(boolean mSyncing){

	}

	@SuppressWarnings("unchecked")
	public <T> T  findById(int id){
		return (T)this.findViewById(id);
	}

	public void showPackage(View v, String pack){

		Intent intent = new Intent(this, PackageViewer.class);
		intent.putExtra("PACKAGE", pack);
		// Scales up from the view's full bounds, starting at its top-left corner.
		ActivityOptionsCompat2 options = ActivityOptionsCompat2.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
		ActivityCompat2.startActivity(this, intent, options.toBundle());

	}

}
