// Stand-in for androidx.appcompat's AppCompatActivity, which no registry here serves: the platform's
// Activity, with nothing added.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
