/*
 * Screen for one profile, identified by the id passed in the PROFILE_MESSAGE extra. It implements
 * LogView over a text view and lets a SpinController take the volume-up key: a short press
 * confirms and a long press goes back. ProfilePresenter results, such as predictions and saved
 * coefficients, are forwarded to that controller. Errors and status changes appear as toasts or as
 * a jump to the login screen. Presenter and controller are started in onStart and stopped in
 * onStop.
 */
package com.example.steve.jaa.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.steve.jaa.presenter.ProfilePresenter;
import com.example.steve.roulette.R;
import com.example.steve.roulette.SpinController;
import com.example.steve.jaa.gson.Coeffs;

public class ProfileActivity extends AppCompatActivity implements LogView {
    private ProfilePresenter presenter = null;
    private TextView logView;
    private SpinController keyHandler = null;
    /**
     * 0 when the launching intent carries no id.
     */
    private int profileId = 0;

    public ProfileActivity() {
    }

    @Override
    public void append(String message) { logView.append(message); }

    /**
     * Adds a newline after the text, unlike append.
     */
    @Override
    public void appendLine(String message) { logView.append(message + "\n"); }

    @Override
    public void clear() { logView.setText(""); }

    @Override
    public void onBackPressed() {
        // Finishes only this screen, returning to whatever launched it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ProfilePresenter();
        presenter.attach(this);
        setContentView(R.layout.activity_profile);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        profileId = getIntent().getIntExtra("PROFILE_MESSAGE", 0);
        logView = findViewById(R.id.log);
        this.keyHandler = new SpinController();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Tracking the key press is needed for onKeyLongPress to be called; returning true
            // also stops the system from changing the volume.
            event.startTracking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            this.keyHandler.back();
            return true;
        } else {
            return super.onKeyLongPress(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // A canceled release does not confirm, but the key is still consumed.
            if ((event.getFlags() & KeyEvent.FLAG_CANCELED) == 0) {
                this.keyHandler.confirm();
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.settingsMenuItem:
                SettingsActivity.Companion.start(this);
                return true;
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                // Unhandled items return false so normal menu processing continues.
                return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.start();
        // Started after presenter.start, so the presenter has already looked up the profile when
        // the controller receives it.
        keyHandler.start(this, this, presenter);
    }

    @Override
    protected void onStop() {
        presenter.stop();
        // Released on every stop and started again on the same object in the next onStart.
        keyHandler.release();
        super.onStop();
    }

    public void showCoefficients(boolean success, Coeffs coefficients) {
        // Both outcomes go to the controller; on failure, coefficients is null.
        keyHandler.onSaved(success, coefficients);
    }

    public void showDataSent() {
        ToastHelper.show(this, getString(R.string.message_data_sent));
    }

    public void showDisconnected() {
        ToastHelper.show(this, getString(R.string.message_disconnected));
    }

    public int getProfileId() {
        return profileId;
    }

    public void showPredictionError() {
        ToastHelper.show(this, getString(R.string.message_cant_get_predictions));
    }

    public void showPredictions(int[] pockets) {
        keyHandler.onPredictions(pockets);
    }

    public void showSendError() {
        ToastHelper.show(this, getString(R.string.message_cant_send_data));
    }

    public void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
