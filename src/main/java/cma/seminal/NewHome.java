package cma.seminal;

import android.app.Activity;

/** The home screen that sign-in opens. */
public class NewHome extends Activity {
}
