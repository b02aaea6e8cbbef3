/*
 * Stand-in for the Android support library's FragmentActivity, which no reachable
 * registry serves: the platform's own fragments (android.app.Fragment) do the work.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity
{
}
