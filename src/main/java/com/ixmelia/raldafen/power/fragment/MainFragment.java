/*
 * Drives the phone-side settings screen for a watch face: it binds spinners, checkboxes and color
 * buttons to saved preferences and pushes each change to the watch as a DataMap over a Wearable
 * GoogleApiClient. onViewCreated wires every widget, then loadPrefs restores selections and stores
 * each spinner's current position in a view tag, and only after that setUpPickerListener attaches
 * the listeners that compare new positions with those tags in spinnerDataAction. Checkbox clicks,
 * color picks and spinner changes follow one path: save the preference locally, put the same key
 * into a DataMap, and call sendConfigData. Purchase results, broadcasts registered between onStart
 * and onStop, and a debounced location search loader refresh parts of the screen, while a
 * background task fills a small horizontal row of other watch faces.
 */
package com.ixmelia.raldafen.power.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.Dialog;
import com.github.florent37.materialviewpager.MaterialViewPagerAnimator;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldafen.watch.common.manager.DataManager;
import com.raldafen.watch.common.weather.service.UpdateWeatherService;
import com.raldafen.watch.common.weather.service.model.CurrentWeatherData;
import com.raldafen.watch.common.weather.service.model.WeatherRefreshType;
import com.raldafen.watch.common.weather.service.model.WeatherUnitType;
import com.raldafen.watch.common.weather.service.util.WeatherUtil;
import com.raldafen.watch.lib.common.Constants;
import com.raldafen.watch.lib.common.GoogleFitSyncIntervalType;
import com.raldafen.watch.lib.common.HeartRateIntervalsType;
import com.raldafen.watch.lib.common.PreferencesUtil;
import com.raldafen.watch.lib.common.ScreenTimeType;
import com.raldafen.watch.lib.common.Watch;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixmelia.raldafen.power.R;
import com.ixmelia.raldafen.power.activity.GoogleFitActivity;
import com.ixmelia.raldafen.power.activity.MainActivity;
import com.ixmelia.raldafen.power.adapter.CityAdapter;
import com.ixmelia.raldafen.power.adapter.RaldaFenAdapter;
import com.ixmelia.raldafen.power.component.CircleButton;
import com.ixmelia.raldafen.power.component.ColorPickerComponent;
import com.ixmelia.raldafen.power.component.ColorPickerDialog;
import com.ixmelia.raldafen.power.json.Place;
import com.ixmelia.raldafen.power.json.PlaceResult;
import com.ixmelia.raldafen.power.location.LocationUtil;
import com.ixmelia.raldafen.power.provider.ConfigDataProvider;
import com.ixmelia.raldafen.power.util.IabHelper;
import com.ixmelia.raldafen.power.util.IabResult;
import com.ixmelia.raldafen.power.util.Purchase;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MainFragment extends Fragment implements View.OnClickListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    ColorPickerDialog.OnSelectColorPickerListener,
    LoaderManager.LoaderCallbacks<List<Place>>
{
  /**
   * Log tag shared by this fragment and its inner loader and task classes.
   */
  private static final String TAG = "MainFragment";

  /**
   * Request code handed to startResolutionForResult in onConnectionFailed when the connection
   * error offers a resolution.
   */
  private static final int REQUEST_RESOLVE_ERROR = 1000;

  // Shows in-app purchase debug toasts when enabled
  private static final boolean DEBUG_IN_APP = false;
  // (arbitrary) request code for the purchase flow
  public static final int RC_REQUEST = 10001;
  // SKU for the premium upgrade
  public static final String SKU_PREMIUM = "unlock_premium_power";

  /**
   * Client for the Wearable API; built in onCreate, connected in onStart, disconnected in onStop,
   * and handed to DataManager on every send.
   */
  private GoogleApiClient mGoogleApiClient;
  /**
   * True while a resolution screen started by onConnectionFailed is showing; onStart and onStop
   * skip connect and disconnect during that time, and onConnected clears it.
   */
  private boolean mResolvingError = false;

  private Spinner weatherRefreshSpinner;
  private Spinner weatherProviderSpinner;
  /**
   * Provider names in spinner order: position i in the provider spinner maps to
   * weatherProviders.get(i), and loadPrefs finds the saved name's position with indexOf. Filled in
   * onViewCreated.
   */
  private List<String> weatherProviders = new ArrayList<>();

  /**
   * Eight slot spinners sharing one adapter built from R.array.placeHolderOptions; each saves its
   * selected position as a decimal string under power_key_place_1 to power_key_place_8 and keeps
   * the last saved position in its R.id.cPos tag.
   */
  private Spinner placeHolder1Spinner;
  private Spinner placeHolder2Spinner;
  private Spinner placeHolder3Spinner;
  private Spinner placeHolder4Spinner;
  private Spinner placeHolder5Spinner;
  private Spinner placeHolder6Spinner;
  private Spinner placeHolder7Spinner;
  private Spinner placeHolder8Spinner;
  /**
   * Its position indexes ScreenTimeType.values() in spinnerDataAction, so R.array.screenTimes must
   * list entries in the same order as that enum.
   */
  private Spinner screenTimesSpinner;
  /**
   * Two positions: 0 stands for the Celsius code and any other position for Fahrenheit, with the
   * current one kept in the R.id.wuPos tag.
   */
  private Spinner weatherUnitSpinner;
  /**
   * Entries are GoogleFitSyncIntervalType titles in enum order, so a selected position maps
   * straight back to that enum.
   */
  private Spinner fitDataIntervalsSpinner;
  /**
   * The selected position itself is saved as an int under power_key_date_format and sent unchanged
   * to the watch.
   */
  private Spinner dateFormatSpinner;
  /**
   * Position 0 means "km" and anything else "ml". Its enabled state is set both by updateUi from
   * the premium flag and by onResume from the Google Fit login flag, so whichever of the two ran
   * last decides it.
   */
  private Spinner fitDistanceUnitSpinner;

  private List<String> timeZoneIds = new ArrayList<>();
  /**
   * Each of these checkboxes uses this fragment as its click listener, so onClick saves it under
   * its own key and sends only that key to the watch.
   */
  private CheckBox smallPeekCard;

  private CheckBox showShortcuts;
  private CheckBox fullAmbient;
  private CheckBox mLeadingZero;
  private CheckBox use24HourFormat;
  private CheckBox useInteractive;
  private CheckBox useTapIndicator;
  private CheckBox useAnimation;
  private CheckBox usePremium;
  private CheckBox centerOk;
  private CheckBox transparentPeek;
  private CheckBox usePresetColors;

  /**
   * Show the four saved colors; each opens a ColorPickerDialog tagged with a ColorPickerComponent
   * so onSelectColorPicker knows which key to save and which button to repaint.
   */
  private CircleButton backgroundColorInteractiveBtn;
  private CircleButton backgroundColorAmbientBtn;
  private CircleButton textColorBtn;
  private CircleButton textColorAmbientBtn;
  private ButtonRectangle resetConfigBtn;
  private ButtonRectangle updateWeatherBtn;
  private Button btnShowMore;
  private TextView locationTextView;
  private TextView googleFitTextView;
  private TextView lastUpdateWeatherTime;

  /**
   * Three upgrade buttons that all start the same purchase flow; updateUi hides them once the
   * unlock flag is stored.
   */
  private ButtonRectangle premiumBtn;
  private ButtonRectangle btnPremiumFirst;
  private ButtonRectangle btnPremiumColors;

  private ObservableScrollView observableScrollView;
  private RecyclerView recyclerViewMarketing;
  /**
   * Adapter for the horizontal marketing row, created empty and filled by
   * DownloadFilesTask.onPostExecute.
   */
  private RaldaFenAdapter raldaFenAdapter;
  /**
   * Set in onAttach only when the host is a MainActivity; used by the "more watches" button to
   * switch the host's tab.
   */
  private MainActivity mainActivity;

  /**
   * Recreated each time the location dialog opens; onLoadFinished and onLoaderReset push results
   * into the current one.
   */
  private CityAdapter cityAdapter;

  /**
   * Shows a plain dialog whose single OK button only closes it; used to thank the user after a
   * premium purchase.
   */
  void alert(String message) {
    AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
    bld.setMessage(message);
    bld.setNeutralButton("OK", null);
    Log.d(TAG, "Showing alert dialog: " + message);
    bld.create().show();
  }

  /**
   * Starts the billing purchase for SKU_PREMIUM through the helper kept statically on
   * MainActivity, with the outcome arriving in mPurchaseFinishedListener. Without a helper, or
   * when the helper throws IllegalStateException, the user only sees a toast asking to reopen the
   * app and nothing is saved.
   */
  public void onUpgradeAppButtonClicked() {
    Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
    String payload = "9wd4awd4aw65d4a94dwa65d1wa59d4wa9d4";

    // The helper is static on MainActivity and may be null at this point, so it is checked before
    // every use, here and in the purchase callback.
    if (MainActivity.mHelper != null) {
      try {
        MainActivity.mHelper.launchPurchaseFlow(getActivity(), SKU_PREMIUM, RC_REQUEST,
            mPurchaseFinishedListener, payload);
      } catch (IllegalStateException ex) {
        Log.d(TAG, "Error trying to upgrade to premium: " + ex);
        Toast.makeText(getActivity(), "Please, reopen the application and try it again.", Toast.LENGTH_SHORT).show();
      }
    } else {
      Toast.makeText(getActivity(), "Please, reopen the application and try it again.", Toast.LENGTH_SHORT).show();
    }
  }

  // Callback for when a purchase is finished
  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    // Handles the billing result: returns early when the helper is gone or the purchase failed. On
    // success with the premium SKU it thanks the user, stores power_premium_unlocked and calls
    // updateUi(true), which also turns premium features on for the watch; any other successful SKU
    // only refreshes the widgets through updateUi(false).
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
      if (MainActivity.mHelper == null) return;
      boolean firstLoad = false;
      if (result.isFailure()) {
        Log.d(TAG, "Purchase failed: " + result + ", purchase: " + purchase);
        return;
      } else {
        Log.d(TAG, "Purchase successful.");
        // The unlock flag must be saved before updateUi runs, because updateUi reads that flag
        // back from preferences to decide what to show and enable.
        if (purchase.getSku().equals(SKU_PREMIUM)) {
          // bought the premium upgrade!
          Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
          alert("Thank you for upgrading to premium!");
          PreferencesUtil.savePrefs(getActivity(), "power_premium_unlocked", true);
          firstLoad = true;
        }
        updateUi(firstLoad);
      }
    }
  };

  /**
   * Receiver for the UPDATE_PREMIUM_FIELDS broadcast, registered in onStart; refreshes the
   * premium-gated widgets from the saved flag without sending anything to the watch.
   */
  final BroadcastReceiver updatePremiumFields = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      updateUi(false);
    }
  };

  /**
   * Reads power_premium_unlocked (default false) and sets widgets from it: the three upgrade
   * buttons are visible only while locked, and the premium controls below are enabled only when
   * unlocked. With firstLoad true it also turns premium and interactive mode on, on the watch and
   * in local preferences. Every widget field is dereferenced, so this must not run before
   * onViewCreated.
   */
  public void updateUi(boolean firstLoad) {
    boolean mIsPremium = PreferencesUtil.getPrefs(getActivity(), "power_premium_unlocked", false);
    showInAppToast("Updating UI for Premium. Unlocked is " + mIsPremium);
    premiumBtn.setVisibility(mIsPremium ? View.GONE : View.VISIBLE);
    btnPremiumFirst.setVisibility(mIsPremium ? View.GONE : View.VISIBLE);
    btnPremiumColors.setVisibility(!mIsPremium ? View.VISIBLE : View.GONE);
    // setChecked does not fire the checkbox's OnClickListener, so onClick will not send this
    // change; the DataMap below sends power_premium and power_use_interactive explicitly and the
    // local prefs are saved to match.
    if (firstLoad) {
      usePremium.setChecked(true);
      DataMap dataMap = new DataMap();
      dataMap.putBoolean("power_premium", true);
      dataMap.putBoolean("power_use_interactive", true);
      sendConfigData(dataMap);
      PreferencesUtil.savePrefs(getActivity(), "power_premium", true);
      PreferencesUtil.savePrefs(getActivity(), "power_use_interactive", true);
    }

    // Disabling only blocks user input; saved values and what the watch already received stay
    // unchanged.
    usePremium.setEnabled(mIsPremium);
    useInteractive.setEnabled(mIsPremium);
    googleFitTextView.setEnabled(mIsPremium);
    fitDataIntervalsSpinner.setEnabled(mIsPremium);
    fitDistanceUnitSpinner.setEnabled(mIsPremium);
    placeHolder1Spinner.setEnabled(mIsPremium);
    placeHolder2Spinner.setEnabled(mIsPremium);
    placeHolder3Spinner.setEnabled(mIsPremium);
    placeHolder4Spinner.setEnabled(mIsPremium);
    placeHolder5Spinner.setEnabled(mIsPremium);
    placeHolder6Spinner.setEnabled(mIsPremium);
    placeHolder7Spinner.setEnabled(mIsPremium);
    placeHolder8Spinner.setEnabled(mIsPremium);
    backgroundColorAmbientBtn.setEnabled(mIsPremium);
    backgroundColorInteractiveBtn.setEnabled(mIsPremium);
    textColorAmbientBtn.setEnabled(mIsPremium);
    textColorBtn.setEnabled(mIsPremium);
    fullAmbient.setEnabled(mIsPremium);
    usePresetColors.setEnabled(mIsPremium);
    dateFormatSpinner.setEnabled(mIsPremium);
    useTapIndicator.setEnabled(mIsPremium);
    locationTextView.setEnabled(mIsPremium);
  }

  /**
   * Shows the last weather update time stored under power_weather_last_update, where -1 means none
   * yet and leaves the current text untouched. Example: stored millis for half past two in the
   * afternoon local time print as that date followed by 14:30:00, since HH is a 24-hour field and
   * both Calendar and SimpleDateFormat use the default time zone.
   */
  private void updateWeatherTimeText() {
    long lastUpdateTime = PreferencesUtil.getPrefs(getActivity(), "power_weather_last_update", -1L);
    if (lastUpdateTime > -1L) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(lastUpdateTime);
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      lastUpdateWeatherTime.setText(dateFormat.format(calendar.getTime()));
    }
  }

  /**
   * Receiver for the power_weather_last_update action, registered in onStart; re-reads the saved
   * time after a weather refresh.
   */
  final BroadcastReceiver updateWeatherTimeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      updateWeatherTimeText();
    }
  };

  /**
   * Receiver for the UPDATE_COLORS action; re-reads the four saved colors into the color buttons.
   */
  final BroadcastReceiver updateColorsReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d(TAG, "Updating colors");
      reloadColors();
    }
  };

  /**
   * Receiver for UPDATE_LOCATION_TYPE, which the location dialog sends when automatic location is
   * chosen; updateLocationData ignores the intent and reads the saved preference instead.
   */
  final BroadcastReceiver selectedLocationOptionReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d(TAG, "Updating colors");
      updateLocationData(intent);
    }
  };

  /**
   * Paints the four color buttons from saved preferences, falling back to the Constants defaults
   * when a key was never saved; the same keys are read in loadPrefs and written by
   * onSelectColorPicker and resetAllCongiDataAndUI.
   */
  public void reloadColors(){
    int backgroundInteractiveColor = PreferencesUtil.getPrefs(getActivity(),
        "power_bg_interactive_color",
        Constants.DEFAULT_BG_INTERACTIVE_COLOR_VALUE);
    int backgroundAmbientColor = PreferencesUtil.getPrefs(getActivity(),
        "power_bg_ambient_color",
        Constants.DEFAULT_BG_AMBIENT_COLOR_VALUE);
    int textColor = PreferencesUtil.getPrefs(getActivity(),
        "power_text_color",
        Constants.DEFAULT_TEXT_COLOR_VALUE);
    int textAmbientColor = PreferencesUtil.getPrefs(getActivity(),
        "power_text_ambient_color",
        Constants.DEFAULT_TEXT_AMBIENT_COLOR_VALUE);

    backgroundColorInteractiveBtn.setColor(backgroundInteractiveColor);
    backgroundColorAmbientBtn.setColor(backgroundAmbientColor);
    textColorBtn.setColor(textColor);
    textColorAmbientBtn.setColor(textAmbientColor);
  }

  /**
   * Only inflates the layout; all widget lookup and wiring happen in onViewCreated, so widget
   * fields stay null until then.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_main, container, false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Only a MainActivity host is kept; any other host leaves mainActivity null.
    if (context instanceof MainActivity) {
      mainActivity = (MainActivity) context;
    }
  }

  /**
   * Wires the screen in a fixed order: marketing row and its download, color and action buttons,
   * checkboxes, spinner adapters, then loadPrefs to restore values, then the spinner listeners,
   * and finally the scroll view registration. The listeners come after loadPrefs so the tags it
   * stores already match the restored positions when the first selection callbacks arrive.
   */
  @Override
  public void onViewCreated(View rootView, Bundle savedInstanceState) {
    super.onViewCreated(rootView, savedInstanceState);

    recyclerViewMarketing = (RecyclerView) rootView.findViewById(R.id.recyclerView_marketing);
    // Horizontal, non-reversed layout so the fetched watch faces sit side by side.
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    recyclerViewMarketing.setLayoutManager(layoutManager);
    raldaFenAdapter = new RaldaFenAdapter(new ArrayList<Watch>(), true);
    recyclerViewMarketing.setAdapter(raldaFenAdapter);
    // Runs the catalog download on a background thread; its results reach raldaFenAdapter on the
    // main thread in onPostExecute.
    new DownloadFilesTask().execute();

    observableScrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView);

    backgroundColorInteractiveBtn = (CircleButton) rootView.findViewById(R.id.backgroundColorInteractive);
    // Opens the picker seeded with the saved interactive background color, read from default
    // shared preferences with the same key and default; the choice comes back through
    // onSelectColorPicker as WATCH_INTERACTIVE.
    backgroundColorInteractiveBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int backgroundColor = sp.getInt("power_bg_interactive_color",
            Constants.DEFAULT_BG_INTERACTIVE_COLOR_VALUE);
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), backgroundColor, R.string.background_color_picker, ColorPickerComponent.WATCH_INTERACTIVE, MainFragment.this);
        colorPickerDialog.show();
      }
    });

    backgroundColorAmbientBtn = (CircleButton) rootView.findViewById(R.id.backgroundColorAmbient);
    // Same as the interactive background button, but seeded from power_bg_ambient_color and
    // reported back as WATCH_AMBIENT.
    backgroundColorAmbientBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int backgroundColor = sp.getInt("power_bg_ambient_color",
            Constants.DEFAULT_BG_AMBIENT_COLOR_VALUE);
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), backgroundColor, R.string.background_color_picker, ColorPickerComponent.WATCH_AMBIENT, MainFragment.this);
        colorPickerDialog.show();
      }
    });

    textColorBtn = (CircleButton) rootView.findViewById(R.id.textColor);
    // Seeded from power_text_color and reported back as TEXT; the dialog reuses the background
    // picker title string.
    textColorBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int textColor = sp.getInt("power_text_color",
            Constants.DEFAULT_TEXT_COLOR_VALUE);
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), textColor, R.string.background_color_picker, ColorPickerComponent.TEXT, MainFragment.this);
        colorPickerDialog.show();
      }
    });

    textColorAmbientBtn = (CircleButton) rootView.findViewById(R.id.textColorAmbient);
    // Seeded from power_text_ambient_color and reported back as TEXT_AMBIENT.
    textColorAmbientBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int textColor = sp.getInt("power_text_ambient_color",
            Constants.DEFAULT_TEXT_AMBIENT_COLOR_VALUE);
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), textColor, R.string.background_color_picker, ColorPickerComponent.TEXT_AMBIENT, MainFragment.this);
        colorPickerDialog.show();
      }
    });

    premiumBtn = (ButtonRectangle) rootView.findViewById(R.id.btnPremium);
    // All three premium buttons route to onUpgradeAppButtonClicked, so they behave identically.
    premiumBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onUpgradeAppButtonClicked();
      }
    });

    btnPremiumFirst = (ButtonRectangle) rootView.findViewById(R.id.btnPremiumFirst);
    btnPremiumFirst.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onUpgradeAppButtonClicked();
      }
    });

    btnPremiumColors = (ButtonRectangle) rootView.findViewById(R.id.btnPremiumColors);
    btnPremiumColors.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onUpgradeAppButtonClicked();
      }
    });

    btnShowMore = (Button) rootView.findViewById(R.id.btnMoreWatches);
    // Switches the host activity to its marketing tab.
    btnShowMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mainActivity.showMarketingTab();
      }
    });

    locationTextView = (TextView) rootView.findViewById(R.id.textViewLocation);
    // Opens the location chooser dialog described at showFindLocationDialog.
    locationTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showFindLocationDialog();
      }
    });

    googleFitTextView = (TextView) rootView.findViewById(R.id.textViewGoogleFit);
    // Google Fit login happens in GoogleFitActivity; onResume reads power_google_fit_logged_in
    // when this screen returns to the front.
    googleFitTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showGoogleFitDialog();
      }
    });

    lastUpdateWeatherTime = (TextView) rootView.findViewById(R.id.lastUpdateWeatherTime);
    // Same display rule as updateWeatherTimeText: -1 means no update yet and leaves the text as
    // laid out.
    long lastUpdateTime = PreferencesUtil.getPrefs(getActivity(), "power_weather_last_update", -1L);
    if (lastUpdateTime > -1L) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(lastUpdateTime);
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      lastUpdateWeatherTime.setText(dateFormat.format(calendar.getTime()));
    }

    updateWeatherBtn = (ButtonRectangle) rootView.findViewById(R.id.updateWeather);
    // Requests fresh weather at once; the new time appears when a power_weather_last_update
    // broadcast reaches updateWeatherTimeReceiver.
    updateWeatherBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UpdateWeatherService.getWeatherDataNow(getActivity());
      }
    });

    // Each checkbox routes to this fragment's onClick(View), which switches on the view id.
    showShortcuts = (CheckBox) rootView.findViewById(R.id.showShortcuts);
    showShortcuts.setOnClickListener(this);
    fullAmbient = (CheckBox) rootView.findViewById(R.id.fullAmbient);
    fullAmbient.setOnClickListener(this);
    use24HourFormat = (CheckBox) rootView.findViewById(R.id.use24HourFormat);
    use24HourFormat.setOnClickListener(this);
    usePresetColors = (CheckBox) rootView.findViewById(R.id.usePresetColors);
    usePresetColors.setOnClickListener(this);
    usePremium = (CheckBox) rootView.findViewById(R.id.usePremium);
    usePremium.setOnClickListener(this);
    useInteractive = (CheckBox) rootView.findViewById(R.id.useInteractive);
    useInteractive.setOnClickListener(this);
    useAnimation = (CheckBox) rootView.findViewById(R.id.useAnimation);
    useAnimation.setOnClickListener(this);
    useTapIndicator = (CheckBox) rootView.findViewById(R.id.useTapIndicator);
    useTapIndicator.setOnClickListener(this);
    mLeadingZero = (CheckBox) rootView.findViewById(R.id.leadingZero);
    mLeadingZero.setOnClickListener(this);

    resetConfigBtn = (ButtonRectangle) rootView.findViewById(R.id.resetConfigBtn);
    // Reset goes through a confirmation dialog rather than running directly.
    resetConfigBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showResetDataDialog();
      }
    });

    // One adapter instance is shared by all eight slot spinners, so they all show the same option
    // list and positions mean the same thing in each.
    ArrayAdapter<CharSequence> adapter =
        ArrayAdapter.createFromResource(
            getActivity(),
            R.array.placeHolderOptions, R.layout.spinner_item);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

    placeHolder1Spinner = (Spinner) rootView.findViewById(R.id.placeHolder1Spinner);
    placeHolder2Spinner = (Spinner) rootView.findViewById(R.id.placeHolder2Spinner);
    placeHolder3Spinner = (Spinner) rootView.findViewById(R.id.placeHolder3Spinner);
    placeHolder4Spinner = (Spinner) rootView.findViewById(R.id.placeHolder4Spinner);
    placeHolder5Spinner = (Spinner) rootView.findViewById(R.id.placeHolder5Spinner);
    placeHolder6Spinner = (Spinner) rootView.findViewById(R.id.placeHolder6Spinner);
    placeHolder7Spinner = (Spinner) rootView.findViewById(R.id.placeHolder7Spinner);
    placeHolder8Spinner = (Spinner) rootView.findViewById(R.id.placeHolder8Spinner);

    placeHolder1Spinner.setAdapter(adapter);
    placeHolder2Spinner.setAdapter(adapter);
    placeHolder3Spinner.setAdapter(adapter);
    placeHolder4Spinner.setAdapter(adapter);
    placeHolder5Spinner.setAdapter(adapter);
    placeHolder6Spinner.setAdapter(adapter);
    placeHolder7Spinner.setAdapter(adapter);
    placeHolder8Spinner.setAdapter(adapter);


    // Positions 0 and 1 of R.array.weatherUnits must be Celsius then Fahrenheit, matching how
    // loadPrefs and spinnerDataAction map them.
    ArrayAdapter<CharSequence> weatherAdapter =
        ArrayAdapter.createFromResource(
            getActivity(),
            R.array.weatherUnits, R.layout.spinner_item);
    weatherAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

    weatherUnitSpinner = (Spinner) rootView.findViewById(R.id.weatherUnitSpinner);
    weatherUnitSpinner.setAdapter(weatherAdapter);

    // Titles are added in enum order, so spinner position p stands for
    // WeatherRefreshType.values()[p], which spinnerDataAction relies on.
    List<String> weatherUpdateTimes = new ArrayList<>();
    for (WeatherRefreshType refreshType : WeatherRefreshType.values()) {
      weatherUpdateTimes.add(refreshType.getTitle());
    }

    weatherRefreshSpinner = (Spinner) rootView.findViewById(R.id.weatherUpdateTimeSpinner);
    ArrayAdapter<String> weatherUpdateAdapter =
        new ArrayAdapter<String>(
            getActivity(),
            R.layout.spinner_item, weatherUpdateTimes);
    weatherUpdateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

    weatherRefreshSpinner.setAdapter(weatherUpdateAdapter);

    // Cleared before refilling so a recreated view does not append the names a second time; the
    // order set here defines the provider spinner positions.
    weatherProviders.clear();
    weatherProviders.add("OpenWeatherMap");
    weatherProviders.add("YR");
    weatherProviders.add("Yahoo");

    weatherProviderSpinner = (Spinner) rootView.findViewById(R.id.weatherProviderSpinner);
    ArrayAdapter<String> weatherProviderAdapter =
        new ArrayAdapter<String>(
            getActivity(),
            R.layout.spinner_item, weatherProviders);
    weatherProviderAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

    weatherProviderSpinner.setAdapter(weatherProviderAdapter);

    // Screen time options come from a resource; their order must match ScreenTimeType.values() for
    // spinnerDataAction to pick the right value.
    ArrayAdapter<CharSequence> adapterScreenSeconds =
        ArrayAdapter.createFromResource(
            getActivity(),
            R.array.screenTimes, R.layout.spinner_item);
    adapterScreenSeconds.setDropDownViewResource(R.layout.spinner_dropdown_item);

    screenTimesSpinner = (Spinner) rootView.findViewById(R.id.screenTimeSpinner);
    screenTimesSpinner.setAdapter(adapterScreenSeconds);

    timeZoneIds.add(getString(R.string.current_time_zone));
    for (String timeZoneId : TimeZone.getAvailableIDs()) {
      timeZoneIds.add(timeZoneId);
    }

    ArrayAdapter<String> adapterTimeZones =
        new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, timeZoneIds);
    adapterTimeZones.setDropDownViewResource(R.layout.spinner_dropdown_item);

    // Same pattern as the refresh types: titles in GoogleFitSyncIntervalType order so a position
    // indexes values() directly.
    List<String> googleFitDataIntervals = new ArrayList<>();
    for (GoogleFitSyncIntervalType intervalType : GoogleFitSyncIntervalType.values()) {
      googleFitDataIntervals.add(intervalType.getTitle());
    }

    ArrayAdapter<String> googleFitIntervalsAdapter =
        new ArrayAdapter<String>(
            getActivity(),
            R.layout.spinner_item_2, googleFitDataIntervals);
    googleFitIntervalsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

    fitDataIntervalsSpinner = (Spinner) rootView.findViewById(R.id.googleFitIntervalSpinner);
    fitDataIntervalsSpinner.setAdapter(googleFitIntervalsAdapter);

    // R.array.distanceUnits: position 0 is treated as km and any other as ml in spinnerDataAction.
    ArrayAdapter<CharSequence> googleFitDistanceUnitAdapter =
        ArrayAdapter.createFromResource(
            getActivity(),
            R.array.distanceUnits, R.layout.spinner_item);
    googleFitDistanceUnitAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

    fitDistanceUnitSpinner = (Spinner) rootView.findViewById(R.id.googleFitDistanceUnitSpinner);
    fitDistanceUnitSpinner.setAdapter(googleFitDistanceUnitAdapter);

    dateFormatSpinner = (Spinner) rootView.findViewById(R.id.dateFormatsSpinner);
    ArrayAdapter<CharSequence> adapterDateFormat =
        ArrayAdapter.createFromResource(
            getActivity(),
            R.array.dateList, R.layout.spinner_item);
    adapterDateFormat.setDropDownViewResource(R.layout.spinner_dropdown_item);
    dateFormatSpinner.setAdapter(adapterDateFormat);

    transparentPeek = (CheckBox) rootView.findViewById(R.id.displayTransparentPeek);
    transparentPeek.setOnClickListener(this);

    centerOk = (CheckBox) rootView.findViewById(R.id.centerOk);
    centerOk.setOnClickListener(this);

    smallPeekCard = (CheckBox) rootView.findViewById(R.id.smallPeekCard);
    smallPeekCard.setOnClickListener(this);



    // Must run after every widget above is found, since it sets each one, and before the listeners
    // below so the restored selections are not saved again.
    loadPrefs();

    // Each call binds one spinner id to the preference key that spinnerDataAction dispatches on;
    // the id and key pairs must match the spinner fields checked there.
    setUpPickerListener(R.id.placeHolder1Spinner, "power_key_place_1", rootView);
    setUpPickerListener(R.id.placeHolder2Spinner, "power_key_place_2", rootView);
    setUpPickerListener(R.id.placeHolder3Spinner, "power_key_place_3", rootView);
    setUpPickerListener(R.id.placeHolder4Spinner, "power_key_place_4", rootView);
    setUpPickerListener(R.id.placeHolder5Spinner, "power_key_place_5", rootView);
    setUpPickerListener(R.id.placeHolder6Spinner, "power_key_place_6", rootView);
    setUpPickerListener(R.id.placeHolder7Spinner, "power_key_place_7", rootView);
    setUpPickerListener(R.id.placeHolder8Spinner, "power_key_place_8", rootView);

    setUpPickerListener(R.id.weatherProviderSpinner, "power_weather_provider", rootView);
    setUpPickerListener(R.id.weatherUnitSpinner, "power_weather_unit", rootView);
    setUpPickerListener(R.id.weatherUpdateTimeSpinner, "power_weather_refresh", rootView);
    setUpPickerListener(R.id.screenTimeSpinner, "power_screen_time", rootView);
    setUpPickerListener(R.id.googleFitIntervalSpinner, "power_google_fit_intervals", rootView);
    setUpPickerListener(R.id.dateFormatsSpinner, "power_key_date_format", rootView);
    setUpPickerListener(R.id.googleFitDistanceUnitSpinner, "power_distance_unit_on_gf", rootView);

    // Registers the scroll view with the pager header animator so header effects follow this
    // page's scrolling; ENABLE_LOG is a static switch affecting all animators.
    MaterialViewPagerHelper.registerScrollView(getActivity(), observableScrollView, null);
    MaterialViewPagerHelper.getAnimator(getContext());
    MaterialViewPagerAnimator.ENABLE_LOG = false;

  }

  /**
   * Builds the Wearable client once per fragment instance; connecting is left to onStart.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
        .addApi(Wearable.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
  }

  /**
   * Confirmation dialog: accept resets every setting, sends the full config and reloads the
   * widgets from the new values, while cancel only logs.
   */
  private void showResetDataDialog() {
    Dialog dialog = new Dialog(getActivity(),
        getResources().getString(R.string.reset_to_default_options_label),
        getResources().getString(R.string.reset_to_default_options));
    dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Order matters: the reset writes the defaults before loadPrefs reads them back into the
        // widgets.
        resetAllCongiDataAndUI();
        loadPrefs();
      }
    });
    dialog.setOnCancelButtonClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Log.d(TAG, "Reset canceled");
      }
    });
    dialog.addCancelButton("Cancel");
    dialog.show();
  }

  /**
   * Opens GoogleFitActivity for the Google Fit login.
   */
  private void showGoogleFitDialog() {
    Intent googleFitActivityIntent = new Intent(getActivity(), GoogleFitActivity.class);
    startActivity(googleFitActivityIntent);
  }

  /**
   * Writes a default value for every config key, including keys this screen has no widget for,
   * then sends one complete config built by ConfigDataProvider. The slot defaults match the
   * fallbacks in loadPrefs, so after a reset the slots show what they show when no value was ever
   * saved.
   */
  private void resetAllCongiDataAndUI() {
    PreferencesUtil.savePrefs(getActivity(), "power_key_place_1", "24");
    PreferencesUtil.savePrefs(getActivity(), "power_key_place_2", "1");
    PreferencesUtil.savePrefs(getActivity(), "power_key_place_3", "17");
    PreferencesUtil.savePrefs(getActivity(), "power_key_place_4", "0");
    PreferencesUtil.savePrefs(getActivity(), "power_key_place_5", "2");
    PreferencesUtil.savePrefs(getActivity(), "power_key_place_6", "16");
    PreferencesUtil.savePrefs(getActivity(), "power_key_place_7", "0");
    PreferencesUtil.savePrefs(getActivity(), "power_key_place_8", "1");
    PreferencesUtil.savePrefs(getActivity(), "power_weather_unit", WeatherUnitType.CELSIUS.getCode());
    PreferencesUtil.savePrefs(getActivity(), "power_weather_refresh", WeatherRefreshType.H_4.getRefreshTime());
    PreferencesUtil.savePrefs(getActivity(), "power_weather_provider", "YR");
    PreferencesUtil.savePrefs(getActivity(), "power_screen_time", ScreenTimeType.S_5.getScreenTime());
    PreferencesUtil.savePrefs(getActivity(), "power_use_24h_format", false);
    PreferencesUtil.savePrefs(getActivity(), "power_use_compass", false);
    PreferencesUtil.savePrefs(getActivity(), "power_smooth_seconds", false);
    PreferencesUtil.savePrefs(getActivity(), "power_full_ambient", false);
    PreferencesUtil.savePrefs(getActivity(), "power_bg_interactive_color",
        Constants.DEFAULT_BG_INTERACTIVE_COLOR_VALUE);
    PreferencesUtil.savePrefs(getActivity(), "power_bg_ambient_color",
        Constants.DEFAULT_BG_AMBIENT_COLOR_VALUE);
    PreferencesUtil.savePrefs(getActivity(), "power_text_color",
        Constants.DEFAULT_TEXT_COLOR_VALUE);
    PreferencesUtil.savePrefs(getActivity(), "power_text_ambient_color",
        Constants.DEFAULT_TEXT_AMBIENT_COLOR_VALUE);
    PreferencesUtil.savePrefs(getActivity(), "power_bg", Constants.DEFAULT_BG);
    PreferencesUtil.savePrefs(getActivity(), "power_use_animation", true);
    PreferencesUtil.savePrefs(getActivity(), "power_use_interactive", true);
    PreferencesUtil.savePrefs(getActivity(), "power_use_tap", true);
    PreferencesUtil.savePrefs(getActivity(), "power_premium", false);
    PreferencesUtil.savePrefs(getActivity(), "power_weather_provider", "YR");
    PreferencesUtil.savePrefs(getActivity(), "power_leading_zero", true);
    PreferencesUtil.savePrefs(getActivity(), "power_key_date_format", Constants.KEY_DATE_FORMAT_DEFAULT);
    PreferencesUtil.savePrefs(getActivity(), "power_transparent_peek", false);
    PreferencesUtil.savePrefs(getActivity(), "power_ok_center", false);
    PreferencesUtil.savePrefs(getActivity(), "power_small_peek_card", false);
    PreferencesUtil.savePrefs(getActivity(), "power_heart_rate_intervals", HeartRateIntervalsType.H_4.getIntervalTime());
    PreferencesUtil.savePrefs(getActivity(), "power_google_fit_intervals", Constants.KEY_DEFAULT_GOOGLE_FIT_VALUE);
    PreferencesUtil.savePrefs(getActivity(), "power_automatic_heart_rate", true);
    PreferencesUtil.savePrefs(getActivity(), "power_use_preset_colors", true);
    PreferencesUtil.savePrefs(getActivity(), "power_distance_unit_on_gf", "km");
    PreferencesUtil.savePrefs(getActivity(), "power_show_shortcuts", true);

    // Sends all settings in one message instead of key by key.
    sendConfigData();
  }

  /**
   * Reads every saved setting with its fallback and pushes it into the widgets, storing each
   * spinner's position in its tag too. Slot values are decimal strings parsed with
   * Integer.valueOf, so a non-numeric stored value would throw NumberFormatException. Example:
   * with nothing saved, slot 1 reads "24" and selects position 24 of the shared options list.
   */
  private void loadPrefs() {
    String placeHolderValue1 = PreferencesUtil.getPrefs(getActivity(), "power_key_place_1", "24");
    String placeHolderValue2 = PreferencesUtil.getPrefs(getActivity(), "power_key_place_2", "1");
    String placeHolderValue3 = PreferencesUtil.getPrefs(getActivity(), "power_key_place_3", "17");
    String placeHolderValue4 = PreferencesUtil.getPrefs(getActivity(), "power_key_place_4", "0");
    String placeHolderValue5 = PreferencesUtil.getPrefs(getActivity(), "power_key_place_5", "2");
    String placeHolderValue6 = PreferencesUtil.getPrefs(getActivity(), "power_key_place_6", "16");
    String placeHolderValue7 = PreferencesUtil.getPrefs(getActivity(), "power_key_place_7", "0");
    String placeHolderValue8 = PreferencesUtil.getPrefs(getActivity(), "power_key_place_8", "1");

    String weatherUnit = PreferencesUtil.getPrefs(getActivity(), "power_weather_unit",
        WeatherUnitType.CELSIUS.getCode());

    String distanceUnit = PreferencesUtil.getPrefs(getActivity(), "power_distance_unit_on_gf", "km");

    int weatherRefreshTime = PreferencesUtil.getPrefs(getActivity(), "power_weather_refresh", WeatherRefreshType.H_4.getRefreshTime());
    int screenTime = PreferencesUtil.getPrefs(getActivity(), "power_screen_time", ScreenTimeType.S_5.getScreenTime());
    int backgroundInteractiveColor = PreferencesUtil.getPrefs(getActivity(),
        "power_bg_interactive_color",
        Constants.DEFAULT_BG_INTERACTIVE_COLOR_VALUE);
    int backgroundAmbientColor = PreferencesUtil.getPrefs(getActivity(),
        "power_bg_ambient_color",
        Constants.DEFAULT_BG_AMBIENT_COLOR_VALUE);
    int textColor = PreferencesUtil.getPrefs(getActivity(),
        "power_text_color",
        Constants.DEFAULT_TEXT_COLOR_VALUE);
    int textColorAmbient = PreferencesUtil.getPrefs(getActivity(),
        "power_text_ambient_color",
        Constants.DEFAULT_TEXT_AMBIENT_COLOR_VALUE);
    boolean use24hFormat = PreferencesUtil.getPrefs(getActivity(), "power_use_24h_format", false);
    PreferencesUtil.getPrefs(getActivity(), "power_smooth_seconds", false);
    boolean fAmbient = PreferencesUtil.getPrefs(getActivity(), "power_full_ambient", false);
    boolean useAnim = PreferencesUtil.getPrefs(getActivity(), "power_use_animation", true);
    boolean useInteractive = PreferencesUtil.getPrefs(getActivity(), "power_use_interactive", false);
    boolean useTap = PreferencesUtil.getPrefs(getActivity(), "power_use_tap", true);
    String weatherProvider = PreferencesUtil.getPrefs(getActivity(), "power_weather_provider", "YR");
    boolean transparentPeek = PreferencesUtil.getPrefs(getActivity(), "power_transparent_peek", false);
    boolean centerOk = PreferencesUtil.getPrefs(getActivity(), "power_ok_center", false);
    boolean smallPeekCard = PreferencesUtil.getPrefs(getActivity(), "power_small_peek_card", false);
    boolean leadingZero = PreferencesUtil.getPrefs(getActivity(), "power_leading_zero", true);
    int dateFormatValue = PreferencesUtil.getPrefs(getActivity(), "power_key_date_format", Constants.KEY_DATE_FORMAT_DEFAULT);
    PreferencesUtil.getPrefs(getActivity(),
        "power_heart_rate_intervals",
        HeartRateIntervalsType.H_4.getIntervalTime());
    int googleFitInterval = PreferencesUtil.getPrefs(getActivity(),
        "power_google_fit_intervals", Constants.KEY_DEFAULT_GOOGLE_FIT_VALUE);

    PreferencesUtil.getPrefs(getActivity(), "power_automatic_heart_rate", true);
    boolean usePresetColors = PreferencesUtil.getPrefs(getActivity(), "power_use_preset_colors", true);
    boolean usePremium = PreferencesUtil.getPrefs(getActivity(), "power_premium", false);
    boolean showShortcuts = PreferencesUtil.getPrefs(getActivity(), "power_show_shortcuts", true);


    // Selection and tag are set together so the later selection callback finds a tag equal to the
    // position and skips re-saving.
    placeHolder1Spinner.setSelection(Integer.valueOf(placeHolderValue1));
    placeHolder1Spinner.setTag(R.id.cPos, Integer.valueOf(placeHolderValue1));

    placeHolder2Spinner.setSelection(Integer.valueOf(placeHolderValue2));
    placeHolder2Spinner.setTag(R.id.cPos, Integer.valueOf(placeHolderValue2));

    placeHolder3Spinner.setSelection(Integer.valueOf(placeHolderValue3));
    placeHolder3Spinner.setTag(R.id.cPos, Integer.valueOf(placeHolderValue3));

    placeHolder4Spinner.setSelection(Integer.valueOf(placeHolderValue4));
    placeHolder4Spinner.setTag(R.id.cPos, Integer.valueOf(placeHolderValue4));

    placeHolder5Spinner.setSelection(Integer.valueOf(placeHolderValue5));
    placeHolder5Spinner.setTag(R.id.cPos, Integer.valueOf(placeHolderValue5));

    placeHolder6Spinner.setSelection(Integer.valueOf(placeHolderValue6));
    placeHolder6Spinner.setTag(R.id.cPos, Integer.valueOf(placeHolderValue6));

    placeHolder7Spinner.setSelection(Integer.valueOf(placeHolderValue7));
    placeHolder7Spinner.setTag(R.id.cPos, Integer.valueOf(placeHolderValue7));

    placeHolder8Spinner.setSelection(Integer.valueOf(placeHolderValue8));
    placeHolder8Spinner.setTag(R.id.cPos, Integer.valueOf(placeHolderValue8));



    // Any stored unit other than the Celsius code selects position 1.
    if (weatherUnit.equals(WeatherUnitType.CELSIUS.getCode())) {
      weatherUnitSpinner.setTag(R.id.wuPos, Integer.valueOf(0));
      weatherUnitSpinner.setSelection(0);
    } else {
      weatherUnitSpinner.setTag(R.id.wuPos, Integer.valueOf(1));
      weatherUnitSpinner.setSelection(1);
    }

    // Any stored value other than "km" selects position 1.
    if (distanceUnit.equals("km")) {
      fitDistanceUnitSpinner.setTag(R.id.disPos, Integer.valueOf(0));
      fitDistanceUnitSpinner.setSelection(0);
    } else {
      fitDistanceUnitSpinner.setTag(R.id.disPos, Integer.valueOf(1));
      fitDistanceUnitSpinner.setSelection(1);
    }

    // The saved value is a refresh time, not a position, so the enum converts it back to a spinner
    // position.
    weatherRefreshSpinner.setTag(R.id.wrPos, Integer.valueOf(WeatherRefreshType.getTypePositionByTime(weatherRefreshTime)));
    weatherRefreshSpinner.setSelection(WeatherRefreshType.getTypePositionByTime(weatherRefreshTime));

    fitDataIntervalsSpinner.setTag(R.id.gfPos, Integer.valueOf(GoogleFitSyncIntervalType.getTypePositionByTime(googleFitInterval)));
    fitDataIntervalsSpinner.setSelection(GoogleFitSyncIntervalType.getTypePositionByTime(googleFitInterval));

    screenTimesSpinner.setTag(R.id.stPos, Integer.valueOf(ScreenTimeType.getTypePositionByTime(screenTime)));
    screenTimesSpinner.setSelection(ScreenTimeType.getTypePositionByTime(screenTime));

    // The provider is saved as a name, so its position is its index in weatherProviders.
    weatherProviderSpinner.setTag(R.id.wpPos, Integer.valueOf(weatherProviders.indexOf(weatherProvider)));
    weatherProviderSpinner.setSelection(weatherProviders.indexOf(weatherProvider));

    dateFormatSpinner.setSelection(dateFormatValue);
    dateFormatSpinner.setTag(R.id.datePos, Integer.valueOf(dateFormatValue));

    // Uses this. because the local booleans above shadow the checkbox fields of the same names.
    this.smallPeekCard.setChecked(smallPeekCard);
    this.centerOk.setChecked(centerOk);
    this.transparentPeek.setChecked(transparentPeek);
    this.mLeadingZero.setChecked(leadingZero);
    this.usePremium.setChecked(usePremium);
    this.showShortcuts.setChecked(showShortcuts);

    this.use24HourFormat.setChecked(use24hFormat);
    this.usePresetColors.setChecked(usePresetColors);
    this.fullAmbient.setChecked(fAmbient);
    this.useAnimation.setChecked(useAnim);
    this.useInteractive.setChecked(useInteractive);
    this.useTapIndicator.setChecked(useTap);

    backgroundColorInteractiveBtn.setColor(backgroundInteractiveColor);
    backgroundColorAmbientBtn.setColor(backgroundAmbientColor);
    textColorBtn.setColor(textColor);
    textColorAmbientBtn.setColor(textColorAmbient);
  }

  /**
   * Shared click handler for the checkboxes: the case for the clicked id saves its checked state
   * and puts the same key and value into the DataMap, then the map is sent and a toast confirms.
   * Each click sends only the one changed key, not the whole config.
   */
  @Override
  public void onClick(View v) {
    DataMap dataMap = new DataMap();
    switch (v.getId()) {
      case R.id.use24HourFormat:
        PreferencesUtil.savePrefs(getActivity(), "power_use_24h_format", use24HourFormat.isChecked());
        dataMap.putBoolean("power_use_24h_format", use24HourFormat.isChecked());
        break;
      case R.id.useAnimation:
        PreferencesUtil.savePrefs(getActivity(), "power_use_animation", useAnimation.isChecked());
        dataMap.putBoolean("power_use_animation", useAnimation.isChecked());
        break;
      case R.id.centerOk:
        PreferencesUtil.savePrefs(getActivity(), "power_ok_center", centerOk.isChecked());
        dataMap.putBoolean("power_ok_center", centerOk.isChecked());
        break;
      case R.id.fullAmbient:
        PreferencesUtil.savePrefs(getActivity(), "power_full_ambient", fullAmbient.isChecked());
        dataMap.putBoolean("power_full_ambient", fullAmbient.isChecked());
        break;
      case R.id.useInteractive:
        PreferencesUtil.savePrefs(getActivity(), "power_use_interactive", useInteractive.isChecked());
        dataMap.putBoolean("power_use_interactive", useInteractive.isChecked());
        break;
      case R.id.leadingZero:
        PreferencesUtil.savePrefs(getActivity(), "power_leading_zero", mLeadingZero.isChecked());
        dataMap.putBoolean("power_leading_zero", mLeadingZero.isChecked());
        break;
      case R.id.showShortcuts:
        PreferencesUtil.savePrefs(getActivity(), "power_show_shortcuts", showShortcuts.isChecked());
        dataMap.putBoolean("power_show_shortcuts", showShortcuts.isChecked());
        break;
      case R.id.smallPeekCard:
        PreferencesUtil.savePrefs(getActivity(), "power_small_peek_card", smallPeekCard.isChecked());
        dataMap.putBoolean("power_small_peek_card", smallPeekCard.isChecked());
        break;
      case R.id.useTapIndicator:
        PreferencesUtil.savePrefs(getActivity(), "power_use_tap", useTapIndicator.isChecked());
        dataMap.putBoolean("power_use_tap", useTapIndicator.isChecked());
        break;
      case R.id.displayTransparentPeek:
        PreferencesUtil.savePrefs(getActivity(), "power_transparent_peek", transparentPeek.isChecked());
        dataMap.putBoolean("power_transparent_peek", transparentPeek.isChecked());
        break;
      case R.id.usePremium:
        PreferencesUtil.savePrefs(getActivity(), "power_premium", usePremium.isChecked());
        dataMap.putBoolean("power_premium", usePremium.isChecked());
        break;
      case R.id.usePresetColors:
        PreferencesUtil.savePrefs(getActivity(), "power_use_preset_colors", usePresetColors.isChecked());
        dataMap.putBoolean("power_use_preset_colors", usePresetColors.isChecked());
        break;
      default:
        break;
    }
    sendConfigData(dataMap);
    Toast.makeText(getActivity(), R.string.data_changes_are_sent, Toast.LENGTH_SHORT).show();
  }

  /**
   * Connects unless a resolution is in progress, then registers four receivers; onStop unregisters
   * the same four, and unregistering a receiver that was never registered throws
   * IllegalArgumentException, so the two methods must stay paired.
   */
  @Override
  public void onStart() {
    super.onStart();
    if (!mResolvingError) {
      mGoogleApiClient.connect();
    }
    // The weather time receiver listens for an action whose text is the same as the
    // power_weather_last_update preference key.
    getActivity().registerReceiver(updateWeatherTimeReceiver, new IntentFilter("power_weather_last_update"));
    getActivity().registerReceiver(updateColorsReceiver, new IntentFilter("UPDATE_COLORS"));
    getActivity().registerReceiver(updatePremiumFields, new IntentFilter("UPDATE_PREMIUM_FIELDS"));
    getActivity().registerReceiver(selectedLocationOptionReceiver, new IntentFilter(UPDATE_LOCATION_TYPE));
  }

  /**
   * Mirror of onStart: disconnect unless resolving, unregister all four receivers, then call super
   * last.
   */
  @Override
  public void onStop() {
    if (!mResolvingError) {
      mGoogleApiClient.disconnect();
    }
    getActivity().unregisterReceiver(updateWeatherTimeReceiver);
    getActivity().unregisterReceiver(updateColorsReceiver);
    getActivity().unregisterReceiver(updatePremiumFields);
    getActivity().unregisterReceiver(selectedLocationOptionReceiver);
    super.onStop();
  }

  /**
   * Refreshes values that may change while another screen is in front: the last weather time, the
   * Google Fit login state, which also enables the distance unit spinner only when logged in, and
   * the location label. updateLocationData also starts a weather fetch, so every resume requests
   * new weather.
   */
  @Override
  public void onResume() {
    super.onResume();
    long lastUpdateTime = PreferencesUtil.getPrefs(getActivity(), "power_weather_last_update", -1L);
    if (lastUpdateTime > -1L) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(lastUpdateTime);
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      lastUpdateWeatherTime.setText(dateFormat.format(calendar.getTime()));
    }
    if (PreferencesUtil.getPrefs(getActivity(), "power_google_fit_logged_in", false)) {
      googleFitTextView.setText(R.string.fit_connected);
      fitDistanceUnitSpinner.setEnabled(true);
    } else {
      googleFitTextView.setText(R.string.fit_not_connected);
      fitDistanceUnitSpinner.setEnabled(false);
    }

    updateLocationData(null);
  }

  /**
   * Once connected, clears the resolving flag and sends the current Google Fit login state and the
   * automatic heart rate flag, both read from local preferences with false as default.
   */
  @Override
  public void onConnected(Bundle bundle) {
    Log.d(TAG, "Google API Client was connected");
    mResolvingError = false;
    DataMap dataMap = new DataMap();
    dataMap.putBoolean("power_google_fit_logged_in", PreferencesUtil.getPrefs(getActivity(), "power_google_fit_logged_in", false));
    dataMap.putBoolean("power_automatic_heart_rate",
        PreferencesUtil.getPrefs(getActivity(), "power_automatic_heart_rate", false));
    sendConfigData(dataMap);
  }

  @Override
  public void onConnectionSuspended(int cause) {

  }

  /**
   * Handles a failed connection only when no resolution is already running: if one is offered,
   * sets the flag and starts it with REQUEST_RESOLVE_ERROR, and if starting it throws
   * SendIntentException, tries to connect again. Without a resolution it logs and leaves the flag
   * false, so the next onStart connects again.
   */
  @Override
  public void onConnectionFailed(ConnectionResult result) {
    if (!mResolvingError) {
      if (result.hasResolution()) {
        try {
          // The flag is set before starting so onStart and onStop leave the client alone while the
          // resolution screen is in front.
          mResolvingError = true;
          result.startResolutionForResult(getActivity(), REQUEST_RESOLVE_ERROR);
        } catch (IntentSender.SendIntentException e) {
          mGoogleApiClient.connect();
        }
      } else {
        Log.e(TAG, "Connection to Google API client has failed");
        mResolvingError = false;
      }
    }
  }

  /**
   * Full-sync variant: ConfigDataProvider fills a new DataMap from the context, then it goes
   * through the single-map sender below.
   */
  private void sendConfigData() {
    Log.d(TAG, "Sync data");
    DataMap dataMap = ConfigDataProvider.getInstance().getDataMap(getActivity(), new DataMap());
    sendConfigData(dataMap);
  }

  /**
   * Every message goes to the watch on the path "/power_config_data" through DataManager with the
   * shared client; callers pass either one key or the whole config.
   */
  private void sendConfigData(DataMap dataMap) {
    Log.d(TAG, "Sending data: " + dataMap);
    DataManager.getInstance().sendMessageDataMap(mGoogleApiClient, null, dataMap, "/power_config_data");
  }

  /**
   * Attaches a listener that forwards each selected position together with the fixed configKey to
   * spinnerDataAction; onNothingSelected does nothing.
   */
  private void setUpPickerListener(int spinnerId, final String configKey, View viewRoot) {
    Spinner spinner;
    spinner = (Spinner) viewRoot.findViewById(spinnerId);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        spinnerDataAction(pos, configKey);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });
  }

  /**
   * Dispatches one spinner change by configKey; only the branch whose key matches does work. Most
   * branches act only when the position differs from the spinner's tag, then save locally, send
   * the key to the watch and update the tag. Provider and refresh changes are not sent as keys;
   * they call the weather service instead.
   */
  private void spinnerDataAction(Integer position, final String configKey) {
    DataMap dataMap = new DataMap();
    // Example: choosing item 5 in slot 1 saves the string "5" under power_key_place_1, sends that
    // string, and sets the tag to 5.
    if ("power_key_place_1".equals(configKey) && placeHolder1Spinner.getTag(R.id.cPos) != position) {
      if (position != null) {
        String posResult = String.valueOf(position);
        PreferencesUtil.savePrefs(getActivity(), "power_key_place_1", posResult);
        dataMap.putString("power_key_place_1", posResult);
        sendConfigData(dataMap);
      }
      placeHolder1Spinner.setTag(R.id.cPos, position);
    }
    if ("power_key_place_2".equals(configKey) && placeHolder2Spinner.getTag(R.id.cPos) != position) {
      if (position != null) {
        String posResult = String.valueOf(position);
        PreferencesUtil.savePrefs(getActivity(), "power_key_place_2", posResult);
        dataMap.putString("power_key_place_2", posResult);
        sendConfigData(dataMap);
      }
      placeHolder2Spinner.setTag(R.id.cPos, position);
    }
    if ("power_key_place_3".equals(configKey) && placeHolder3Spinner.getTag(R.id.cPos) != position) {
      if (position != null) {
        String posResult = String.valueOf(position);
        PreferencesUtil.savePrefs(getActivity(), "power_key_place_3", posResult);
        dataMap.putString("power_key_place_3", posResult);
        sendConfigData(dataMap);
      }
      placeHolder3Spinner.setTag(R.id.cPos, position);
    }
    if ("power_key_place_4".equals(configKey) && placeHolder4Spinner.getTag(R.id.cPos) != position) {
      if (position != null) {
        String posResult = String.valueOf(position);
        PreferencesUtil.savePrefs(getActivity(), "power_key_place_4", posResult);
        dataMap.putString("power_key_place_4", posResult);
        sendConfigData(dataMap);
      }
      placeHolder4Spinner.setTag(R.id.cPos, position);
    }
    if ("power_key_place_5".equals(configKey) && placeHolder5Spinner.getTag(R.id.cPos) != position) {
      if (position != null) {
        String posResult = String.valueOf(position);
        PreferencesUtil.savePrefs(getActivity(), "power_key_place_5", posResult);
        dataMap.putString("power_key_place_5", posResult);
        sendConfigData(dataMap);
      }
      placeHolder5Spinner.setTag(R.id.cPos, position);
    }
    if ("power_key_place_6".equals(configKey) && placeHolder6Spinner.getTag(R.id.cPos) != position) {
      if (position != null) {
        String posResult = String.valueOf(position);
        PreferencesUtil.savePrefs(getActivity(), "power_key_place_6", posResult);
        dataMap.putString("power_key_place_6", posResult);
        sendConfigData(dataMap);
      }
      placeHolder6Spinner.setTag(R.id.cPos, position);
    }
    if ("power_key_place_7".equals(configKey) && placeHolder7Spinner.getTag(R.id.cPos) != position) {
      if (position != null) {
        String posResult = String.valueOf(position);
        PreferencesUtil.savePrefs(getActivity(), "power_key_place_7", posResult);
        dataMap.putString("power_key_place_7", posResult);
        sendConfigData(dataMap);
      }
      placeHolder7Spinner.setTag(R.id.cPos, position);
    }
    if ("power_key_place_8".equals(configKey) && placeHolder8Spinner.getTag(R.id.cPos) != position) {
      if (position != null) {
        String posResult = String.valueOf(position);
        PreferencesUtil.savePrefs(getActivity(), "power_key_place_8", posResult);
        dataMap.putString("power_key_place_8", posResult);
        sendConfigData(dataMap);
      }
      placeHolder8Spinner.setTag(R.id.cPos, position);
    }
    // Unlike the other branches, this one saves and sends on every callback, including the one
    // that repeats the restored selection; the tag check only updates the tag. Example: position 1
    // saves and sends "ml".
    if ("power_distance_unit_on_gf".equals(configKey)) {
      String distanceUnit = position == 0 ? "km" : "ml";
      if (fitDistanceUnitSpinner.getTag(R.id.disPos) != position) {
        if (position == 0) {
          distanceUnit = "km";
          fitDistanceUnitSpinner.setTag(R.id.disPos, Integer.valueOf(0));
        } else {
          distanceUnit = "ml";
          fitDistanceUnitSpinner.setTag(R.id.disPos, Integer.valueOf(1));
        }
      }
      PreferencesUtil.savePrefs(getActivity(), "power_distance_unit_on_gf", distanceUnit);
      dataMap.putString("power_distance_unit_on_gf", distanceUnit);
      sendConfigData(dataMap);
    }
    // A unit change also rewrites the stored current weather: the unit is set on it, or on an
    // empty placeholder when none is stored, it is saved, then its converted JSON is sent under
    // power_weather_data rather than as a power_weather_unit key.
    if ("power_weather_unit".equals(configKey) && weatherUnitSpinner.getTag(R.id.wuPos) != position) {
      String weatherUnit;
      if (position == 0) {
        weatherUnit = WeatherUnitType.CELSIUS.getCode();
        weatherUnitSpinner.setTag(R.id.wuPos, Integer.valueOf(0));
      } else {
        weatherUnit = WeatherUnitType.FAHRENHEIT.getCode();
        weatherUnitSpinner.setTag(R.id.wuPos, Integer.valueOf(1));
      }

      PreferencesUtil.savePrefs(getActivity(), "power_weather_unit", weatherUnit);

      CurrentWeatherData currentWeatherData = WeatherUtil.getCurrentWeatherData(getActivity());
      if (currentWeatherData == null) {
        currentWeatherData = new CurrentWeatherData(0f, 0f, "C", 0, "", new ArrayList<>(), new ArrayList<>());
      }
      currentWeatherData.unit = weatherUnit;
      WeatherUtil.storeCurrentWeatherData(getActivity(), currentWeatherData);

      String currentWeatherDataJson = WeatherUtil.getConvertedCurrentWeatherDataAsJson(getActivity(), currentWeatherData);
      dataMap.putString("power_weather_data", currentWeatherDataJson);
      sendConfigData(dataMap);
    }
    // The provider name goes only to local prefs, then an immediate weather fetch is requested.
    if ("power_weather_provider".equals(configKey) && weatherProviderSpinner.getTag(R.id.wpPos) != position) {
      String weatherProvider = weatherProviders.get(position);
      PreferencesUtil.savePrefs(getActivity(), "power_weather_provider", weatherProvider);
      weatherProviderSpinner.setTag(R.id.wpPos, position);
      UpdateWeatherService.getWeatherDataNow(getActivity());
    }
    // The position indexes WeatherRefreshType.values() in the same order the spinner list was
    // built; the refresh time, not the position, is saved before the weather service is started
    // and scheduled.
    if ("power_weather_refresh".equals(configKey) && weatherRefreshSpinner.getTag(R.id.wrPos) != position) {
      WeatherRefreshType refreshType = WeatherRefreshType.values()[position];
      PreferencesUtil.savePrefs(getActivity(), "power_weather_refresh", refreshType.getRefreshTime());
      weatherRefreshSpinner.setTag(R.id.wrPos, position);
      UpdateWeatherService.startAndScheduleWeatherServiceWithNow(getActivity());
    }
    // Saves and sends the interval time of the enum at this position, not the position itself.
    if ("power_google_fit_intervals".equals(configKey) && fitDataIntervalsSpinner.getTag(R.id.gfPos) != position) {
      GoogleFitSyncIntervalType intervalsType = GoogleFitSyncIntervalType.values()[position];
      PreferencesUtil.savePrefs(getActivity(), "power_google_fit_intervals", intervalsType.getIntervalTime());
      fitDataIntervalsSpinner.setTag(R.id.gfPos, position);
      dataMap.putInt("power_google_fit_intervals", intervalsType.getIntervalTime());
      sendConfigData(dataMap);
    }
    // The screen time value looked up by position in ScreenTimeType.values() is what gets saved
    // and sent.
    if ("power_screen_time".equals(configKey) && screenTimesSpinner.getTag(R.id.stPos) != position) {
      ScreenTimeType screenTimeType = ScreenTimeType.values()[position];
      PreferencesUtil.savePrefs(getActivity(), "power_screen_time", screenTimeType.getScreenTime());
      screenTimesSpinner.setTag(R.id.stPos, position);
      dataMap.putInt("power_screen_time", screenTimeType.getScreenTime());
      sendConfigData(dataMap);
    }
    // Here the position itself is the stored and sent value.
    if ("power_key_date_format".equals(configKey) && dateFormatSpinner.getTag(R.id.datePos) != position) {
      PreferencesUtil.savePrefs(getActivity(), "power_key_date_format", position.intValue());
      dataMap.putInt("power_key_date_format", position);
      sendConfigData(dataMap);
      dateFormatSpinner.setTag(R.id.datePos, position);
    }
  }

  /**
   * Saves the picked color under the key for the picker that opened the dialog, repaints that
   * button and sends just that key. Example: a pick from the ambient text button arrives as
   * TEXT_AMBIENT and is stored and sent as power_text_ambient_color.
   */
  @Override
  public void onSelectColorPicker(int colorId, ColorPickerComponent colorPickerComponent) {
    String prefKey = "";
    switch (colorPickerComponent) {
      case WATCH_INTERACTIVE:
        PreferencesUtil.savePrefs(getActivity(), "power_bg_interactive_color", colorId);
        backgroundColorInteractiveBtn.setColor(colorId);
        prefKey = "power_bg_interactive_color";
        break;
      case WATCH_AMBIENT:
        PreferencesUtil.savePrefs(getActivity(), "power_bg_ambient_color", colorId);
        backgroundColorAmbientBtn.setColor(colorId);
        prefKey = "power_bg_ambient_color";
        break;
      case TEXT:
        PreferencesUtil.savePrefs(getActivity(), "power_text_color", colorId);
        textColorBtn.setColor(colorId);
        prefKey = "power_text_color";
        break;
      case TEXT_AMBIENT:
        PreferencesUtil.savePrefs(getActivity(), "power_text_ambient_color", colorId);
        textColorAmbientBtn.setColor(colorId);
        prefKey = "power_text_ambient_color";
        break;
      default:
    }
    DataMap dataMap = new DataMap();
    dataMap.putInt(prefKey, colorId);
    sendConfigData(dataMap);
    Toast.makeText(getActivity(), R.string.data_changes_are_sent, Toast.LENGTH_SHORT).show();
  }

  /**
   * Debug output for the purchase flow, shown only when DEBUG_IN_APP is true.
   */
  public void showInAppToast(String message) {
    if(DEBUG_IN_APP) {
      Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Opens the location chooser: radio buttons choose automatic or a specific location, and the
   * search field feeds a debounced loader whose places fill cityAdapter. Initial visibility comes
   * from power_location_type, which defaults to automatic.
   */
  public void showFindLocationDialog() {
    final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
        .title("Find a location")
        .customView(R.layout.dialog_weather_location_chooser, false)
        .show();

    // Forces the soft keyboard open as the dialog appears; choosing automatic later sets the
    // window to keep it hidden.
    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputMethodManager != null) {
      inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
          InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    View view = dialog.getCustomView();
    final EditText findLocationEdit = (EditText) view.findViewById(R.id.location_query);
    final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.locationTypeRadioGroup);
    RadioButton automaticRadioButton = (RadioButton) view.findViewById(R.id.automaticRadioBtn);
    RadioButton manualLocationRadioButton = (RadioButton) view.findViewById(R.id.selectedLocationRadioBtn);
    final ListView citiesResult = (ListView) view.findViewById(android.R.id.list);

    // Automatic mode hides the search field and list with INVISIBLE, which keeps their layout
    // space in the dialog.
    if ("power_automatic".equals(PreferencesUtil.getPrefs(getActivity(), "power_location_type", "power_automatic"))) {
      radioGroup.check(R.id.automaticRadioBtn);
      findLocationEdit.setVisibility(View.INVISIBLE);
      citiesResult.setVisibility(View.INVISIBLE);
    } else {
      radioGroup.check(R.id.selectedLocationRadioBtn);
      findLocationEdit.setVisibility(View.VISIBLE);
      citiesResult.setVisibility(View.VISIBLE);
    }

    // Choosing automatic saves the type, fetches weather, hides the keyboard, broadcasts
    // UPDATE_LOCATION_TYPE so selectedLocationOptionReceiver updates the label, and closes the
    // dialog. The isChecked test skips the callback for the button being unchecked.
    automaticRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          PreferencesUtil.savePrefs(getContext(), "power_location_type", "power_automatic");
          UpdateWeatherService.getWeatherDataNow(getContext());
          getActivity().getWindow().setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
          getActivity().sendBroadcast(new Intent(UPDATE_LOCATION_TYPE));
          dialog.dismiss();
        }

      }
    });
    // Choosing a specific location only saves the type and reveals the search field and result
    // list; the dialog stays open for the search.
    manualLocationRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          PreferencesUtil.savePrefs(getContext(), "power_location_type", "power_selected_location");
          findLocationEdit.setVisibility(View.VISIBLE);
          findLocationEdit.setFocusable(true);
          citiesResult.setVisibility(View.VISIBLE);
        }
      }
    });

    // A new adapter per dialog, starting with an empty list; the loader callbacks write into
    // whichever adapter is current.
    cityAdapter = new CityAdapter(getActivity(), dialog, new ArrayList<Place>());
    citiesResult.setAdapter(cityAdapter);

    findLocationEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Stored before scheduling so a pending message picks up the newest text. Example: typing
        // "Par", "Pari" and "Paris" within 500 ms schedules one message on the first change, which
        // then reads "Paris" and restarts the loader once.
        mQuery = charSequence.toString();
        // Restart the loader at most once per 500 ms, using the latest query.
        if (!mRestartLoaderHandler.hasMessages(0)) {
          mRestartLoaderHandler.sendMessageDelayed(mRestartLoaderHandler.obtainMessage(0), QUERY_DELAY_MILLIS);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
  }

  /**
   * Sets the location label from power_location_type: the automatic string resource, otherwise the
   * saved city under power_selected_city. It then always requests fresh weather, so each onResume
   * and each UPDATE_LOCATION_TYPE broadcast starts a fetch; the intent argument is not read.
   */
  private void updateLocationData(Intent intent) {
    String locationType = PreferencesUtil.getPrefs(getActivity(), "power_location_type", "power_automatic");
    if ("power_automatic".equals(locationType)) {
      locationTextView.setText(R.string.automatic);
    } else {
      String selectedCityLocation = PreferencesUtil.getPrefs(getActivity(),
          "power_selected_city",
          "power_automatic");
      locationTextView.setText(selectedCityLocation);

    }

    UpdateWeatherService.getWeatherDataNow(getContext());

  }

  /**
   * Latest search text, written by the text watcher and read by the handler when its delayed
   * message runs.
   */
  private String mQuery;
  /**
   * Created with the default constructor, so it runs on the looper of the thread that built the
   * fragment. Each message restarts loader id 0 with the current query, which replaces any loader
   * for an earlier query.
   */
  private Handler mRestartLoaderHandler = new Handler() {
    public void handleMessage(Message msg) {
      Bundle args = new Bundle();
      args.putString("query", mQuery);
      getLoaderManager().restartLoader(0, args, MainFragment.this);
    }
  };

  // Delay between typing in the location field and running the location query.
  private static final int QUERY_DELAY_MILLIS = 500;

  /**
   * Called by restartLoader; the query comes from the bundle the handler built.
   */
  @Override
  public Loader<List<Place>> onCreateLoader(int id, Bundle args) {
    String query = args.getString("query");
    return new ResultsLoader(query, getActivity());
  }

  /**
   * Replaces the dialog list with the places found for the latest query.
   */
  @Override
  public void onLoadFinished(Loader<List<Place>> loader, List<Place> data) {
    cityAdapter.setPlaceList(data);
  }

  /**
   * Clears the adapter's list when the loader is reset.
   */
  @Override
  public void onLoaderReset(Loader<List<Place>> loader) {
    cityAdapter.setPlaceList(null);
  }

  /**
   * Loads autocomplete places for one query off the main thread and caches the last result:
   * onStartLoading redelivers the cache and loads again only when there is no cache or the content
   * changed, and deliverResult keeps each result but passes it on only while started.
   */
  private static class ResultsLoader extends AsyncTaskLoader<List<Place>> {

    private String mQuery;
    private List<Place> mResults;

    public ResultsLoader(String query, Context context) {
      super(context);
      mQuery = query;
    }

    /**
     * Returns whatever places the listener added before findLocationsAutocomplete returned; a null
     * PlaceResult adds nothing, so an empty list comes back.
     */
    @Override
    public List<Place> loadInBackground() {
      final List<Place> places = new ArrayList<>();
      LocationUtil.findLocationsAutocomplete(mQuery, new LocationUtil.FoundLocationListener() {
        @Override
        public void onSuccessResult(PlaceResult placeResult) {
          if (placeResult != null) {
            places.addAll(placeResult.place);
          }
        }
      });
      return places;
    }

    @Override
    public void deliverResult(List<Place> results) {
      // Cached first so a stopped loader can still hand this result over on its next start.
      mResults = results;
      if (isStarted()) {
        super.deliverResult(results);
      }
    }

    @Override
    protected void onStartLoading() {
      if (mResults != null) {
        deliverResult(mResults);
      }

      // takeContentChanged clears the changed flag as it reads it, so one change triggers one
      // reload.
      if (takeContentChanged() || mResults == null) {
        forceLoad();
      }
    }

    /**
     * Cancels an in-flight load when the loader stops.
     */
    @Override
    protected void onStopLoading() {
      cancelLoad();
    }

    @Override
    protected void onReset() {
      super.onReset();
      onStopLoading();
    }
  }

  /**
   * Broadcast action shared by the sender in the location dialog and the filter registered in
   * onStart.
   */
  public static final String UPDATE_LOCATION_TYPE = "com.ixmelia.raldafen.power.fragment.MainFragment.UPDATE_LOCATION_TYPE";


  /**
   * Downloads a JSON list of watch faces on a background thread and puts the first three into the
   * marketing row. Any exception while requesting, reading or parsing is logged and yields null,
   * which onPostExecute ignores.
   */
  private class DownloadFilesTask extends AsyncTask<Void, Void, List<Watch>> {

    @Override
    protected List<Watch> doInBackground(Void... params) {
      List<Watch> watches = null;
      try {
        Gson gson = new Gson();
        OkHttpClient client = new OkHttpClient();
        // Plain HTTP URL built from a scheme, a host and an encoded path.
        Uri.Builder builder = new Uri.Builder()
            .scheme("http")
            .authority("www.catalog.example")
            .appendEncodedPath("json.php");

        Request request = new Request.Builder().url(builder.build().toString()).build();
        Response response = client.newCall(request).execute();
        String responseJson = response.body().string();
        // TypeToken keeps the generic List<Watch> type so Gson builds Watch objects rather than
        // maps.
        Type t = new TypeToken<List<Watch>>() {}.getType();
        watches = gson.fromJson(responseJson, t);
      } catch (Exception e) {
        Log.e(TAG, "Error occurred during retrieving watch faces");
      }
      return watches;
    }

    @Override
    protected void onProgressUpdate(Void... params) {
    }

    @Override
    protected void onPostExecute(List<Watch> result) {
      // Needs at least three items: subList(0, 3) takes indices 0, 1 and 2, so five downloaded
      // watches show the first three, while one or two watches add nothing.
      if (result != null && !result.isEmpty()) {
        if (result.size() > 2) {
          raldaFenAdapter.addAll(result.subList(0, 3));
        }
      }
    }
  }
}
