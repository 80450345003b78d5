/*
 * Lets the user toggle reduced-mobility routing, stored as a boolean preference through the Prefs
 * library. onCreate wires the switch so every change is written to the
 * PISRoutingForHandicappedEnabled key. onStart reads that key back, defaulting to false, so the
 * switch shows the stored value each time the screen becomes visible.
 */
package com.renvotia.palexpo.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.pixplicity.easyprefs.library.Prefs;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.activities.base.BaseActivity;
import com.renvotia.palexpo.views.BannerView;

public class SettingsActivity extends BaseActivity {
	private SwitchButton switchReducedMobility;

    private static final String LOG_TAG = SettingsActivity.class.getSimpleName();

    public static void startActivity(final Context context) {
		final Intent intent = new Intent(context, SettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings);

		final BannerView bannerView = (BannerView) this.findViewById(R.id.banner);
		setBannerView(bannerView);
		
		switchReducedMobility = (SwitchButton) this.findViewById(R.id.settings_switch_reduced_mobility);
        switchReducedMobility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(LOG_TAG,"reduced mobility: "+isChecked);
                // This key string must stay identical to the one read in onStart, or the switch
                // would not reflect what was saved.
                Prefs.putBoolean("PISRoutingForHandicappedEnabled",isChecked);
            }
        });
    }
	
	@Override
	protected void onStart() {
		super.onStart();
        boolean isHandicaped=Prefs.getBoolean("PISRoutingForHandicappedEnabled",false);
        switchReducedMobility.setChecked(isHandicaped);
	}
}
