/*
 * Base activity for the main screen. It drives a scan service, mirrors the service's init,
 * progress and result broadcasts in its header, and edits the scan settings kept in default
 * SharedPreferences. onCreate registers three receivers, builds the option rows and dialogs, and
 * may start a purchase; onDestroy unregisters the receivers, releases the AppBase singleton and
 * stops the service. Purchases go through AppBase.getInstance, and activity results are offered to
 * it before the superclass sees them. Subclasses supply the options and statistics views, the
 * account name and the error display.
 */
package com.oblavex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavex.facescrub.ScrubIntentImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class ScrubActivityBase extends android.support.v7.app.ActionBarActivity {
	/**
	 * Service started by the header icon, and stopped by the abort button and by onDestroy.
	 */
	private final Class scanServiceClass;
	/**
	 * Rescheduled or cancelled whenever a scan frequency is picked.
	 */
	private final AlarmReceiver scanAlarm;

	/**
	 * Shows a toast for the outcome passed to launchPurchaseFlow. When result.d() is true, a
	 * result.a() of -1009 selects subscriptions_not_supported and any other value selects
	 * purchase_failed; when d() is false, purchase_success is shown.
	 */
	com.a.a.a.a.d.a purchaseListener = new com.a.a.a.a.d.a() {
		public void a(com.a.a.a.a.e result, com.a.a.a.a.f inventory) {
			if(ScrubActivityBase.this == null) return;
			Toast toast;
			if(result.d()) {
				String message;
				if(result.a() != -1009) {
					message = getResources().getString(R.string.purchase_failed);
				} else {
					message = getResources().getString(R.string.subscriptions_not_supported);
				}
				toast = Toast.makeText(
					ScrubActivityBase.this.getApplicationContext(),
					message,
					Toast.LENGTH_LONG
				);
			} else {
				toast = Toast.makeText(
					ScrubActivityBase.this.getApplicationContext(),
					getResources().getString(R.string.purchase_success),
					Toast.LENGTH_LONG
				);
			}
			toast.show();
		}
	};
	private final boolean active = true;

	public ScrubActivityBase(Class scanServiceClass, AlarmReceiver scanAlarm) {
		this.scanServiceClass = scanServiceClass;
		this.scanAlarm = scanAlarm;
	} 

	/**
	 * BasicView defaults to true, so the five advanced sections start hidden (GONE) until the menu
	 * toggle flips the flag.
	 */
	protected void updateAdvancedVisibility() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int visibility = prefs.getBoolean("BasicView", true) ? View.GONE : View.VISIBLE;
		findViewById(R.id.appOptionsTitle).setVisibility(visibility);
		findViewById(R.id.maximumDataLifeTitle).setVisibility(visibility);
		findViewById(R.id.scanFrequencyTitle).setVisibility(visibility);
		findViewById(R.id.privacySettings).setVisibility(visibility);
		findViewById(R.id.additionalSettings).setVisibility(visibility);
	}

	/**
	 * Each click commits the checkbox's new state at once under the given key, so the stored flag
	 * always follows the box.
	 */
	private View.OnClickListener prefToggleListener(final String key) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ScrubActivityBase.this).edit();
				prefs.putBoolean(key, ((CheckBox) v).isChecked());
				prefs.commit();
			}
		};
	}

	/**
	 * Returns at least one piece, because months are added whenever years is 0. For example, 2 and
	 * 6 give the years plural then the months plural joined by a space, 1 and 0 give only the
	 * years piece, and 0 and 0 give the months plural for 0.
	 */
	private String formatDuration(int years, int months) {
		List<String> pieces = new ArrayList<String>();
		if(years != 0) {
			pieces.add(getResources().getQuantityString(R.plurals.years_pl, years, years));
		}
		if(months != 0 || years == 0) {
			pieces.add(getResources().getQuantityString(R.plurals.months_pl, months, months));
		}
		return TextUtils.join(" ", pieces);
	}

	/**
	 * The title names the mode the item switches to: while BasicView is true it reads "advanced".
	 */
	private void updateViewToggleTitle(MenuItem item) {
		item.setTitle(
			PreferenceManager.getDefaultSharedPreferences(this).getBoolean("BasicView", true) ?
			R.string.advanced :
			R.string.basic
		);
	}

	/**
	 * 0 years and 0 months select no_data_life. Otherwise the cutoff is found by subtracting the
	 * years and months from the current time and formatting it as abbreviated month, a literal
	 * apostrophe (the doubled quote) and a two-digit year.
	 */
	private String describeDataLife(int years, int months) {
		String description;
		if(years == 0 && months == 0) {
			description = this.getString(R.string.no_data_life);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.YEAR, -years);
			calendar.add(Calendar.MONTH, -months);
			description = String.format(
				this.getString(R.string.data_life_description),
				new SimpleDateFormat("MMM''yy").format(calendar.getTime())
			);
		}
		return description;
	}

	/**
	 * Created and registered in onCreate, and unregistered and nulled in onDestroy.
	 */
	private BroadcastReceiver initReceiver, progressReceiver, resultReceiver;

	/**
	 * Swaps the idle header (icon, delete count) for the scanning header (abort button, progress
	 * bar). The INVISIBLE delete count doubles as the scanning marker that progressReceiver
	 * checks. Leaving scanning refreshes the count, last-scan text and full-scan label from stored
	 * values.
	 */
	private void setScanning(boolean scanning) {
		findViewById(R.id.headerIconAnimationWrapper).setVisibility(scanning ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.deleteCount).setVisibility(scanning ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.headerAbort).setVisibility(scanning ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.progressBar).setVisibility(scanning ? View.VISIBLE : View.INVISIBLE);
		if(!scanning) {
			updateDeleteCount();
			updateLastScan();
			updateFullScanLabel();
		}
	}

	/**
	 * A NullPointerException from the flow shows billing_not_ready and an IllegalStateException
	 * shows subscription_error; any other exception propagates.
	 */
	private void launchPurchase() {
		try {
			AppBase.getInstance(this).launchPurchaseFlow(this, purchaseListener);
		} catch(NullPointerException e) {
			Toast.makeText(
				getApplicationContext(),
				getResources().getString(R.string.billing_not_ready),
				Toast.LENGTH_LONG
			).show();
		} catch(IllegalStateException e) {
			Toast.makeText(
				getApplicationContext(),
				getResources().getString(R.string.subscription_error),
				Toast.LENGTH_LONG
			).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The AppBase instance sees the result first; the superclass handles it only when that
		// call returns false.
		if(!AppBase.getInstance(this).a(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the AppBase singleton early, so later purchase calls and the result hook reuse
		// it.
		AppBase.getInstance(this);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if(prefs.getBoolean("BugReports", true)) {
			com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		}

		// The layout must be set before any findViewById below; createOptionsView is then added
		// into the deleteOptions container.
		setContentView(R.layout.main);

		((LinearLayout) findViewById(R.id.deleteOptions)).addView(createOptionsView());
		updateDeleteCount();
		updateLastScan();

		ImageView headerIcon = (ImageView) findViewById(R.id.headerIcon);
		headerIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startService(new Intent(ScrubActivityBase.this, scanServiceClass));
			}
		});

		// The first pulse waits 5000 ms. On each repeat the offset alternates, becoming 0 on the
		// first repeat, 5000 on the second, and so on.
		Animation pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);
		pulseAnimation.setStartOffset(5000);
		pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
			private boolean atStart = true;
			public void onAnimationEnd(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {
				animation.setStartOffset(atStart ? 0 : 5000);
				atStart = !atStart;
			}
			public void onAnimationStart(Animation animation) {}
		});
		headerIcon.startAnimation(pulseAnimation);

		// Any init broadcast switches the header into scanning mode; this receiver is registered
		// without a permission, unlike the other two.
		initReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setScanning(true);
			}
		};
		registerReceiver(
			initReceiver,
			new IntentFilter(ScrubIntent.BROADCAST_INIT)
		);

		// A plain resource ID is shown as text in lastScan. A plural ID with a quantity is
		// formatted only while the delete count is hidden (scanning); otherwise it just refreshes
		// the stored delete count.
		progressReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.hasExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID)) {
					((TextView) findViewById(R.id.lastScan)).setText(
						ScrubActivityBase.this.getResources().
							getString(intent.getIntExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID, 0))
					);
				} else if(
					intent.hasExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID_QUANTITY) &&
					intent.hasExtra(ScrubIntent.BROADCAST_EXTRA_QUANTITY)
				) {
					if(findViewById(R.id.deleteCount).getVisibility() == View.INVISIBLE) {
						int resourceID = intent.getIntExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID_QUANTITY, 0);
						int quantity = intent.getIntExtra(ScrubIntent.BROADCAST_EXTRA_QUANTITY, 0);
						((TextView) findViewById(R.id.lastScan)).setText(
							ScrubActivityBase.this.getResources().
								getQuantityString(resourceID, quantity, quantity)
						);
					} else {
						updateDeleteCount();
					}
				}
			}
		};
		// Only senders holding com.oblavex.permission.SCRUB_BROADCAST reach this receiver.
		registerReceiver(
			progressReceiver,
			new IntentFilter(ScrubIntent.BROADCAST_PROGRESS),
			"com.oblavex.permission.SCRUB_BROADCAST",
			null
		);

		// Always ends scanning mode first, then toasts the message if an ID is present.
		// trial_expired opens the purchase flow, no_credentials opens the add-account dialog, and
		// every other ID, whatever it means, goes to showError.
		resultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setScanning(false);
				if(intent.hasExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID)) {
					int id = intent.getIntExtra(ScrubIntent.BROADCAST_EXTRA_RESOURCE_ID, 0);
					Toast.makeText(
						ScrubActivityBase.this.getApplicationContext(),
						ScrubActivityBase.this.getResources().getString(id),
						Toast.LENGTH_LONG
					).show();
					switch(id) {
						case R.string.trial_expired:
							launchPurchase();
							break;
						case R.string.no_credentials:
							showAccountDialog();
							break;
						default:
							showError(id);
							break;
					}
				}
			}
		};
		registerReceiver(
			resultReceiver,
			new IntentFilter(ScrubIntent.BROADCAST_RESULT),
			"com.oblavex.permission.SCRUB_BROADCAST",
			null
		);

		// Resets the header right after stopping the service instead of waiting for a result
		// broadcast.
		findViewById(R.id.headerAbort).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopService(new Intent(ScrubActivityBase.this, scanServiceClass));
				setScanning(false);
				Toast.makeText(
					ScrubActivityBase.this.getApplicationContext(),
					ScrubActivityBase.this.getResources().getString(R.string.cancelled),
					Toast.LENGTH_LONG
				).show();
			}
		});

		ListItem maxDataLife = (ListItem) findViewById(R.id.maximumDataLife);
		// Defaults of 2 years and 6 months here must match those used by the dialog below, or the
		// label and pickers would disagree on first use.
		int years = prefs.getInt("MaxDataLifeYears", 2);
		int months = prefs.getInt("MaxDataLifeMonths", 6);
		maxDataLife.setLabel(formatDuration(years, months));
		maxDataLife.setDescription(describeDataLife(years, months));
		maxDataLife.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final View dialogView = LayoutInflater.from(ScrubActivityBase.this).inflate(R.layout.maximum_data_life, null);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ScrubActivityBase.this);
				((NumberPicker) dialogView.findViewById(R.id.numberPickerYears)).setValue(prefs.getInt("MaxDataLifeYears", 2));
				((NumberPicker) dialogView.findViewById(R.id.numberPickerMonths)).setValue(prefs.getInt("MaxDataLifeMonths", 6));

				AlertDialog.Builder dialog = new AlertDialog.Builder(ScrubActivityBase.this);
				dialog.setInverseBackgroundForced(true);
				dialog.setTitle(R.string.data_life);
				dialog.setView(dialogView);
				// Commits both pickers, then rebuilds the label and description from the chosen
				// values; Cancel leaves everything unchanged.
				dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ScrubActivityBase.this).edit();
						int years = ((NumberPicker) dialogView.findViewById(R.id.numberPickerYears)).getValue();
						int months = ((NumberPicker) dialogView.findViewById(R.id.numberPickerMonths)).getValue();
						prefs.putInt("MaxDataLifeYears", years);
						prefs.putInt("MaxDataLifeMonths", months);
						prefs.commit();
						ListItem maxDataLife = (ListItem) findViewById(R.id.maximumDataLife);
						maxDataLife.setLabel(formatDuration(years, months));
						maxDataLife.setDescription(describeDataLife(years, months));
					}
				});
				dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});
				dialog.show();
			}
		});

		((ListItem) findViewById(R.id.scanFrequency)).setLabel(
			this.getResources().getStringArray(R.array.scan_frequency_array)[prefs.getInt("ScanFrequency", 3)]
		);
		// The picked index i is stored and also indexes ScanIntervals.intervals, so that array
		// must stay aligned with scan_frequency_array. Index 3, which is also the default, cancels
		// the alarm instead of scheduling it.
		findViewById(R.id.scanFrequency).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(ScrubActivityBase.this);
				dialog.setTitle(R.string.scan_frequency);
				dialog.setItems(R.array.scan_frequency_array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ScrubActivityBase.this).edit();
						prefs.putInt("ScanFrequency", i);
						prefs.commit();
						if(i == 3) {
							scanAlarm.cancel(ScrubActivityBase.this);
						} else {
							scanAlarm.set(ScrubActivityBase.this, ScanIntervals.intervals[i]);
						}
						((ListItem) findViewById(R.id.scanFrequency)).setLabel(
							ScrubActivityBase.this.getResources().getStringArray(R.array.scan_frequency_array)[i]
						);
					}
				});
				dialog.show();
			}
		});

		// BugReports and UsageStats default to true and skipDeletionCheck to false; each checkbox
		// persists through prefToggleListener.
		ListItem bugReports = (ListItem) findViewById(R.id.bugReports);
		bugReports.setChecked(prefs.getBoolean("BugReports", true));
		bugReports.setCheckboxOnClickListener(prefToggleListener("BugReports"));
		ListItem usageStats = (ListItem) findViewById(R.id.usageStats);
		usageStats.setChecked(prefs.getBoolean("UsageStats", true));
		usageStats.setCheckboxOnClickListener(prefToggleListener("UsageStats"));
		ListItem skipDeletionCheck = (ListItem) findViewById(R.id.skipDeletionCheck);
		skipDeletionCheck.setChecked(prefs.getBoolean("skipDeletionCheck", false));
		skipDeletionCheck.setCheckboxOnClickListener(prefToggleListener("skipDeletionCheck"));

		updateFullScanLabel();
		// Stores the index picked from full_scan_array, which defaults to 0, and shows that entry
		// as the label.
		findViewById(R.id.fullScan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(ScrubActivityBase.this);
				dialog.setTitle(R.string.full_scan);
				dialog.setItems(R.array.full_scan_array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ScrubActivityBase.this).edit();
						prefs.putInt("fullScan", i);
						prefs.commit();
						((ListItem) findViewById(R.id.fullScan)).setLabel(
							ScrubActivityBase.this.getResources().getStringArray(R.array.full_scan_array)[i]
						);
					}
				});
				dialog.show();
			}
		});

		updateAdvancedVisibility();

		// When launched with the TRIAL_EXPIRED extra, the purchase flow is started as soon as
		// billing reports ready.
		if(getIntent().hasExtra("com.oblavex.ScrubIntent.TRIAL_EXPIRED")) {
			// Runs on a separate thread, so the readiness wait does not hold up onCreate on the UI
			// thread.
			new Thread(new Runnable() {
				public void run() {
					AppBase appBase = AppBase.getInstance(ScrubActivityBase.this);
					// Busy-wait until billing is ready before starting the purchase.
					while(!appBase.isReady());
					launchPurchase();
				}
			}).start();
		}
	}

	public void updateLastScan() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A stored 0 means no scan has been recorded, and the text is cleared to empty_string.
		long lastScanMillis = prefs.getLong("LastScanMillis", 0);
		if(lastScanMillis != 0) {
			((TextView) findViewById(R.id.lastScan)).setText(
				String.format(
					this.getString(R.string.last_scan),
					DateFormat.getMediumDateFormat(this).format(new Date(lastScanMillis))
				)
			);
		} else {
			((TextView) findViewById(R.id.lastScan)).setText(R.string.empty_string);
		}
	}

	public void updateDeleteCount() {
		// The count comes from ScrubIntentImpl's stored value and is shown with the deleted_pl
		// plural.
		int deletionCount = ScrubIntentImpl.getStoredDeletionCount(this);
		((TextView) findViewById(R.id.deleteCount)).setText(
			this.getResources().getQuantityString(
				R.plurals.deleted_pl,
				deletionCount,
				deletionCount
			)
		);
	}

	/**
	 * The stored index selects the label from full_scan_array; an index outside the array would
	 * throw.
	 */
	public void updateFullScanLabel() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		((ListItem) findViewById(R.id.fullScan)).setLabel(
			this.getResources().getStringArray(R.array.full_scan_array)[prefs.getInt("fullScan", 0)]
		);
	}

	/**
	 * Ticking the box asks for confirmation and stores true only on OK, while Cancel unticks the
	 * box. Unticking stores false immediately with no dialog.
	 */
	protected View.OnClickListener createConfirmationListener(final int titleRes, final int messageRes, final String key) {
		return new View.OnClickListener() {
			public void onClick(final View v) {
				final CheckBox box = (CheckBox) v;
				if(box.isChecked()) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(ScrubActivityBase.this);
					dialog.setTitle(titleRes);
					dialog.setMessage(messageRes);
					dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ScrubActivityBase.this).edit();
							prefs.putBoolean(key, true);
							prefs.commit();
						}
					});
					dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							box.setChecked(false);
						}
					});
					dialog.show();
				} else {
					SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ScrubActivityBase.this).edit();
					prefs.putBoolean(key, false);
					prefs.commit();
				}
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		// The title is set both on creation and before each display, so it matches BasicView even
		// after it changes elsewhere.
		updateViewToggleTitle(menu.findItem(R.id.action_view));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		updateViewToggleTitle(menu.findItem(R.id.action_view));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// Flips BasicView, commits it, then reapplies section visibility and the item title.
			case R.id.action_view:
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				boolean basicView = prefs.getBoolean("BasicView", true);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putBoolean("BasicView", !basicView);
				prefsEditor.commit();
				updateAdvancedVisibility();
				updateViewToggleTitle(item);
				return true;
			case R.id.action_statistics:
				AlertDialog.Builder statisticsDialog = new AlertDialog.Builder(ScrubActivityBase.this);
				statisticsDialog.setInverseBackgroundForced(true);
				statisticsDialog.setTitle(R.string.deletion_stats);
				// The statistics content comes entirely from the subclass's createStatisticsView.
				statisticsDialog.setView(createStatisticsView());
				statisticsDialog.show();
				return true;
			case R.id.action_accounts:
				prefs = PreferenceManager.getDefaultSharedPreferences(this);
				String username = prefs.getString("Username", null);
				String password = prefs.getString("Password", null);
				// An account counts as stored only when both Username and Password exist;
				// otherwise the add dialog opens directly.
				if(username != null && password != null) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					// The dialog is created up front so the delete icon's listener can dismiss it.
					final AlertDialog	alertDialog = dialog.create();
					alertDialog.setInverseBackgroundForced(true);
					final View dialogView = LayoutInflater.from(ScrubActivityBase.this).inflate(R.layout.account, null);
					((TextView) dialogView.findViewById(R.id.username)).setText(username);
					((ImageView) dialogView.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
						// Removes both stored credentials, closes this dialog and reopens the
						// add-account dialog.
						public void onClick(View v) {
							SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ScrubActivityBase.this).edit();
							prefs.remove("Username");
							prefs.remove("Password");
							prefs.commit();
							alertDialog.dismiss();
							showAccountDialog();
						}
					});
					alertDialog.setTitle(String.format(ScrubActivityBase.this.getString(R.string.named_account), getAccountName()));
					alertDialog.setView(dialogView);
					alertDialog.show();
				} else {
					showAccountDialog();
				}
				return true;
			case R.id.action_about:
				// Fills the app label and version name from PackageManager.
				View aboutView = LayoutInflater.from(this).inflate(R.layout.about, null);
				try {
					PackageManager packageManager = getPackageManager();
					((TextView) aboutView.findViewById(R.id.aboutName)).setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(getPackageName(), 0)));
					((TextView) aboutView.findViewById(R.id.aboutVersion)).setText(String.format(ScrubActivityBase.this.getString(R.string.app_version), packageManager.getPackageInfo(getPackageName(), 0).versionName));
				} catch(PackageManager.NameNotFoundException e) {} // Impossible to happen
				TextView termsTextView = (TextView) aboutView.findViewById(R.id.termsOfService);
				// Terms are rendered from HTML, and LinkMovementMethod makes the links in them
				// clickable.
				termsTextView.setText(Html.fromHtml(ScrubActivityBase.this.getString(R.string.terms_of_service)));
				termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
				AlertDialog.Builder dialog = new AlertDialog.Builder(ScrubActivityBase.this);
				dialog.setInverseBackgroundForced(true);
				dialog.setView(aboutView);
				dialog.show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Both fields are trimmed, and credentials are saved only when both are non-empty; otherwise
	 * the dialog closes without saving.
	 */
	private void showAccountDialog() {
		final View dialogView = LayoutInflater.from(ScrubActivityBase.this).inflate(R.layout.auth, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(ScrubActivityBase.this);
		dialog.setInverseBackgroundForced(true);
		dialog.setTitle(String.format(ScrubActivityBase.this.getString(R.string.add_named_account), getAccountName()));
		dialog.setView(dialogView);
		dialog.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				String username = ((EditText) dialogView.findViewById(R.id.username)).getText().toString().trim();
				String password = ((EditText) dialogView.findViewById(R.id.password)).getText().toString().trim();
				if(username.length() != 0 && password.length() != 0) {
					SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(ScrubActivityBase.this).edit();
					prefs.putString("Username", username);
					prefs.putString("Password", password);
					onAccountAdded();
					prefs.commit();
				}
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		dialog.show();
	}

	/**
	 * Hook called when credentials are entered; it does nothing here, so subclasses override it to
	 * react.
	 */
	protected void onAccountAdded() {
	}

	/**
	 * Each receiver is unregistered only if non-null and then nulled. The AppBase singleton is
	 * released and the scan service stopped, so a scan does not outlive this activity.
	 */
	@Override
	public void onDestroy() {
		if(initReceiver != null) {
			unregisterReceiver(initReceiver);
			initReceiver = null;
		}
		if(progressReceiver != null) {
			unregisterReceiver(progressReceiver);
			progressReceiver = null;
		}
		if(resultReceiver != null) {
			unregisterReceiver(resultReceiver);
			resultReceiver = null;
		}
		AppBase.release();
		stopService(new Intent(this, scanServiceClass));
		super.onDestroy();
	}

	protected abstract View createOptionsView();
	protected abstract View createStatisticsView();
	protected abstract String getAccountName();
	protected abstract void showError(int resourceID);
}
