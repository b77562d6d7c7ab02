package android.support.v7.a;

import android.app.Activity;

/**
 * Stand-in for the support library's action bar activity (served only as an AAR, not under this
 * name): a plain Activity, whose theme gives it the framework's action bar.
 */
public class d extends Activity {
}
