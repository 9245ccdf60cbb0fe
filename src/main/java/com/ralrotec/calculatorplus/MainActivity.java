/*
 * Sets up and hosts the calculator screen. onCreate restores upgrade state and starts ads when any
 * usage counter is above zero. It then installs a unit-conversion evaluator and native rounding
 * and number formatting into static hooks of the math libraries, inflates the layout and attaches
 * a CalculatorFragment. Loaded unit data and conversion results sit in static fields, so a
 * relaunch through restart() reuses them. Activity results go to UpgradeManager first; a picked
 * image is then decoded onto the fragment's graph.
 */
package com.ralrotec.calculatorplus;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import app.rating.prompt.RatingPrompt;
import modules.tracking.usage.UsageTracker;
import modules.units.converter.CoreOwner;
import app.cache.ConversionEngine;
import app.cache.UnitDatabase;
import app.cache.UnitLoader;
import app.model.ConversionRow;
import app.model.UnitItem;
import app.core.AdManager;
import app.core.UpgradeManager;

import com.ralrotec.calculationcore.MathFunctions;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.calculatorplus.binding.ActivityMainBindingBase;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mathcore.MathOps;
import com.ralrotec.mcfoundation.MCObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {


	// Used to load the 'native-lib' library on application startup.
	static {
		// The static initializer runs when the class loads, so the native methods declared below
		// can be called from any instance or static method.
		System.loadLibrary("native-lib");
	}

	/**
	 * These fields are static so they outlive restart(); the evaluator creates them lazily on its
	 * first call.
	 */
	public static UnitDatabase unitDatabase;
	public static ConversionEngine conversionEngine;
	/**
	 * Maps a "from to value" key to a converted value, so repeated conversions skip the unit
	 * search.
	 */
	public static HashMap<String, Double> resultCache;

	public void hideSystemUi() {
		try {
			// Below API 12 no flag is set; any exception is ignored, so a failed UI change never
			// stops the caller.
			if(Build.VERSION.SDK_INT>11&&Build.VERSION.SDK_INT<19) {
				getWindow().getDecorView().setSystemUiVisibility(8);
			} else if(Build.VERSION.SDK_INT>=19){
				// immersive sticky with hidden navigation
				getWindow().getDecorView().setSystemUiVisibility(0x00001002);

			}
		} catch (Exception ex){}
	}
	public void initServices(){
		// Assigned before restoreUpgradeState in onCreate, so UpgradeManager has a callback object
		// when it restores.
		UpgradeManager.callback = new UpgradeManager.Callback() {
		};
	}

	void initTracking(){
		try {
			UsageTracker.init(this);
			// Conditions must be set after init and before check; the rating prompt shows only
			// when check returns true, and any failure is ignored so startup goes on.
			UsageTracker.setConditions(new UsageTracker.Conditions(5, 10));
			if (UsageTracker.check(this)) RatingPrompt.show(this);
		} catch (Exception ex){}
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data) {

		// let the upgrade manager consume its own results first.
		if(UpgradeManager.handleActivityResult(requestCode, resultCode, data))return;

		// Reached only when UpgradeManager did not take the result.
		super.onActivityResult(requestCode, resultCode, data);

		// 84: an image was picked for the graph
		if(requestCode == 84)
		{
			if (resultCode == RESULT_OK) {
				// A null intent carries no image URI, so nothing is decoded.
				if (data == null) {
					return;
				}
				try {
					InputStream stream = getContentResolver().openInputStream(data.getData());
					Bitmap image;
					try {
						image = BitmapFactory.decodeStream(stream);
					} finally {
						if (stream != null) {
							try { stream.close(); } catch (Exception ignored) {}
						}
					}
					// Any exception from opening, decoding or setting the image is swallowed, so a
					// bad pick leaves the graph unchanged.
					fragment.setBitmapOnGraph(this,image);

				}catch (Exception e) {
				}
			}

		}
	}


	boolean isInvalidInstall() {
		return false;
	}

	public void restart(){
		final Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	private boolean backPressedOnce = false;
	@Override
	public void onBackPressed() {
		// Exit is considered only when fragment.handleBack() returns true. The first press sets
		// the flag and shows a toast; a second press within 2500 ms finishes, after which the
		// posted runnable clears the flag.
		if(fragment.handleBack()) {
			// Back button should go back with double-confirm
			if(backPressedOnce) {
				finish();
			} else {
				backPressedOnce = true;
				try {
					Toast.makeText(this, "Press BACK again to Exit!", Toast.LENGTH_SHORT).show();
				}catch (Exception ex){}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						backPressedOnce=false;
					}
				}, 2500L);
			}
		}
	}

	ActivityMainBindingBase binding;
	public CalculatorFragment fragment;

	public void initCalculationHandler(){
		CoreOwner.context = this;
		// The evaluator converts value from unit from to unit to, returning an MCObject number or
		// TI_ERROR_UNDEFINED.
		MathFunctions.handler = new MathFunctions.ValueHandler() {
			@Override
			public MCObject evaluate(String from, String to, double value) {
				try {
					// The database is captured before lazy creation, so the loader runs only when
					// the database was null on entry, normally the first call in the process.
					UnitDatabase previousDatabase = unitDatabase;
					if (resultCache == null) resultCache = new HashMap<>();
					// The key holds 10 significant digits in Locale.US, so 1.5 and 1.50000000001
					// share a key and a cached result.
					String key = String.format(Locale.US, "%s %s %.10G", from, to, Double.valueOf(value));
					Object holder = resultCache.get(key);
					if(holder != null) return MCObject.fromDouble((Double) holder);

					if(unitDatabase == null) unitDatabase = new UnitDatabase(MainActivity.this);
					if(conversionEngine == null) conversionEngine = new ConversionEngine(MainActivity.this);

					// load the unit data on first use
					if (previousDatabase == null) {
						UnitLoader loader = new UnitLoader(MainActivity.this);
						loader.database = unitDatabase;
						loader.load(MainActivity.this);
					}
					ArrayList<UnitItem> fromList = unitDatabase.searchUnits(from);
					ArrayList<UnitItem> toList = unitDatabase.searchUnits(to);
					ArrayList<ConversionRow> result = conversionEngine.findConversions(fromList,toList);
					// The first matching conversion row is used; with none, or on any exception,
					// the result is TI_ERROR_UNDEFINED.
					if(result.size() > 0) {
						double d = conversionEngine.convert(result.get(0), value);
						resultCache.put(key, d);
						return MCObject.fromDouble(d);
					}
					else return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
				}catch (Exception ex){
					return MCObject.fromError(CUtility.ErrorCondition.TI_ERROR_UNDEFINED);
				}
			}


		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// isInvalidInstall returns false, so startup always continues.
		if (isInvalidInstall()) {
			finish();
			return;
		}
		initServices();

		UpgradeManager.restoreUpgradeState(this, null);

		// Ads start only if one of the three counters is positive; a reward relaunches the
		// activity through restart().
		if (VersionControl.purchaseCount > 0  || VersionControl.calculationCount > 0 || VersionControl.usageCount > 0) {
			AdManager.initAds(this);
			AdManager.rewardListener = new AdManager.RewardListener() {
				@Override
				public void onRewarded()
				{
					restart();
				}
			};
		}

		// unlimited rotation control.
		try {
			// A missing resource throws and is ignored, leaving the manifest orientation.
			if(getResources().getBoolean(R.bool.Full_Orientation))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} catch (Exception ex) {}

		// Both hooks are installed before the fragment is created, so any calculation it runs
		// finds them set.
		initCalculationHandler();

		registerNativeCallbacks();

		binding = (ActivityMainBindingBase) DataBindingUtil.setContentView(this, R.layout.activity_main);
		initTracking();

		// Read right after setContentView, before any layout pass, so these sizes are typically 0.
		int h = binding.content.getHeight();
		int w = binding.content.getWidth();

		fragment = CalculatorFragment.newInstance2(w,h, getBaseContext());
		fragment.contentGroup = binding.content;
		// begin Fragment transaction.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(0, 0);
		transaction.replace(
				// if you are changing resource id of the frame layout, don't forget
				// the update the id in the next line.
				R.id.CalculatorFrame, fragment
		);
		// commit() schedules the transaction for later on the main thread, so menuCallbacks, set
		// below in this same pass, is in place before the fragment attaches.
		transaction.commit();

		fragment.menuCallbacks = new CalculatorBaseFragment.CalculatorCallbacks() {
			@Override
			public int getSkinCode(Object fragment) {

				// The skin code is whatever UpgradeManager.getAdsVersion reports for this
				// activity.
				return UpgradeManager.getAdsVersion(MainActivity.this, MainActivity.this);
			}
			@Override
			public void onAction(Object fragment) {
				restart();

			}

			@Override
			public void onClosed(Object fragment) {
				hideSystemUi();
			}

			@Override
			public void onSelected(Object fragment) {
			}

		};

		// The returned string is discarded.
		stringFromJNI();
	}


	public static native String PrintGDouble(double value, int length);

	public static native double FixNumberDouble(double val, double argbInfo);


	/**
	 * Routes MathOps rounding to FixNumberDouble and MCObject number formatting to PrintGDouble;
	 * being static, it can run without an instance.
	 */
	public static void  registerNativeCallbacks()
	{

		MathOps.roundingFunction = new MathOps.RoundingFunction() {
			@Override
			public double apply(double val, double argbInfo) {
				return FixNumberDouble(val, argbInfo);
			}
		};
		MCObject.numberFormatter = new MCObject.NumberFormatter() {
			@Override
			public String format(double f, int i) {
				return PrintGDouble(f, i);
			}
		};
	}


	@Override
	public void onDestroy() {
		// The upgrade hook runs before super.onDestroy.
		UpgradeManager.onDestroyHook();
		super.onDestroy();
	}

	/**
	 * A native method that is implemented by the 'native-lib' native library,
	 * which is packaged with this application.
	 */
	public native String stringFromJNI();
}
