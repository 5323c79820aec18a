/*
 * Minimal game Activity for the tests: it hands itself to NorroViaManager in onCreate and calls
 * NorroViaManager.onDestroy before super.onDestroy.
 */
package cn.norrovia.example;

import android.app.Activity;
import android.os.Bundle;

import cn.norrovia.base.NorroViaManager;

/**
 * A game's activity: it hands itself to the SDK.
 */
public class ExampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NorroViaManager.onCreate(this);
    }

    @Override
    protected void onDestroy() {
        NorroViaManager.onDestroy();
        super.onDestroy();
    }
}
