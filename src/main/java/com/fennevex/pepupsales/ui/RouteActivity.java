package com.fennevex.pepupsales.ui;

import android.app.Activity;

/**
 * Stand-in for a module of the larger program that this part does not hold; the dashboard only
 * opens it.
 */
public class RouteActivity extends Activity {
}
