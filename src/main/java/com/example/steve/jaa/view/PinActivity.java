/*
 * Passcode screen whose labels and stored hash are driven by PinPresenter. The stored value sits
 * in the activity's private preferences under pref_pin, and start in onStart picks which label to
 * show from it. Submitting through the keyboard's send action or onContinue passes the typed text
 * to the presenter and then clears the field. A matching or newly created passcode leads to
 * LoginActivity.
 */
package com.example.steve.jaa.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.steve.jaa.presenter.PinPresenter;
import com.example.steve.roulette.R;

public class PinActivity extends AppCompatActivity {
    private PinPresenter presenter = null;
    private TextView createPasscodeLabel = null;
    private TextView enterPasscodeLabel = null;
    private TextView reenterPasscodeLabel = null;
    private EditText pinField = null;

    /**
     * Hidden labels use GONE, so they take no space in the layout.
     */
    public void setCreateVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        createPasscodeLabel.setVisibility(visibility);
    }

    public void setEnterVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        enterPasscodeLabel.setVisibility(visibility);
    }

    /**
     * Returns defaultPin when nothing has been saved; the presenter passes "" and treats an empty
     * result as no passcode yet.
     */
    public String loadSavedPin(String defaultPin) {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        return sp.getString(getString(R.string.pref_pin), defaultPin);
    }

    public void setReenterVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        reenterPasscodeLabel.setVisibility(visibility);
    }

    /**
     * commit writes synchronously, and from then on the passcode counts as created because start
     * checks for a non-empty value.
     */
    public void savePin(String hash) {
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(getString(R.string.pref_pin), hash);
        e.commit();
    }

    public String getPin() {
        return pinField.getText().toString();
    }

    public void showInvalidPin() {
        ToastHelper.show(this, getString(R.string.message_invalid_pin));
    }

    public void onContinue(View v) {
        // The presenter reads the field before it is cleared, so this order matters.
        presenter.submitPin();
        pinField.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PinPresenter();
        presenter.attach(this);
        setContentView(R.layout.activity_pin);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.createPasscodeLabel = findViewById(R.id.create_passcode);
        this.enterPasscodeLabel = findViewById(R.id.enter_passcode);
        this.reenterPasscodeLabel = findViewById(R.id.reenter_passcode);
        this.pinField = findViewById(R.id.pin);
        this.pinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the send action submits; returning false for other actions leaves them to
                // the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    PinActivity.this.onContinue(v);
                    handled = true;
                }
                return handled;
            }
        });
    }
    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-evaluated on each start, so the labels reflect a passcode saved during an earlier
        // visit.
        presenter.start();
    }

    @Override
    protected void onStop() {
        presenter.stop();
        super.onStop();
    }

    public void showPinTooShort() {
        ToastHelper.show(this, getString(R.string.message_pin_too_short));
    }

    public void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
