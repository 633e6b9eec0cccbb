/*
 * An activity that only shows the resultview layout and has no logic of its own.
 */
package braretro.com.pipi.Views;

import android.app.Activity;
import android.os.Bundle;

import braretro.com.pipi.R;

public class ResultView extends Activity{
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultview);
    }
}
