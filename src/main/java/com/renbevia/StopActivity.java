/*
 * Shows the activity_stop layout and, when the user presses back, returns RESULT_OK with an empty
 * intent before the default back handling closes the page.
 */
package com.renbevia;

import android.content.Intent;
import android.os.Bundle;

public class StopActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
