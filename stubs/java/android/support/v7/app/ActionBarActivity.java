package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's ActionBarActivity (served only as an AAR): a plain Activity, whose theme gives it the framework's action bar.
 */
public class ActionBarActivity extends Activity {
}
