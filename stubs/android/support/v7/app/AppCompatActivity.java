// Replacement for the support library's AppCompatActivity: a plain framework Activity whose
// setSupportActionBar installs the given toolbar as the window's action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
