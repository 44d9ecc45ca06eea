/*
 * Shows an about screen whose versao text is the versao string resource filled in with
 * BuildConfig.VERSION_NAME, the version name the build was made with.
 */
package br.com.cyrerel.inquire.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import br.com.cyrerel.inquire.BuildConfig;
import br.com.cyrerel.inquire.R;

/**
 * The app's name and version.
 */
public class SobreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);
        ((TextView) findViewById(R.id.versao)).setText(getString(R.string.versao, BuildConfig.VERSION_NAME));
    }
}
