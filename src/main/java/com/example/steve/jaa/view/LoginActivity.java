/*
 * Login form that collects server, port, email and password. It restores them from private
 * preferences and saves them on login attempts and when the screen stops or is destroyed. Input is
 * checked locally before LoginPresenter opens the connection. The presenter then calls back to
 * toggle the progress view, show error toasts or open the profiles screen. The presenter is
 * attached in onCreate, started in onStart and stopped in onStop.
 */
package com.example.steve.jaa.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.steve.jaa.presenter.LoginPresenter;
import com.example.steve.roulette.R;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity {
    private LoginPresenter presenter = null;
    private EditText serverField;
    private EditText portField;
    private AutoCompleteTextView emailField;
    private EditText passwordField;
    private View progressView;
    private View formView;

    public LoginActivity() {
    }

    private boolean isValidEmail(String email) {
        // Only checks for an '@' somewhere in the text.
        return email.contains("@");
    }

    private boolean isValidPassword(String password) {
        return password.length() > 0;
    }

    /**
     * Shows either the progress indicator or the form, never both.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        this.progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        this.formView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void attemptLogin() {
        boolean cancel = false;

        // Values are saved before validation, so even rejected input is restored next time.
        saveCredentials();
        this.emailField.setError(null);
        this.passwordField.setError(null);

        String server = this.serverField.getText().toString();
        int port;
        try {
            port = Integer.parseInt(this.portField.getText().toString());
        } catch (NumberFormatException e) {
            // Unparsable text becomes port 0, which then fails the range check below; for example
            // "abc" yields 0.
            port = 0;
        }

        String email = this.emailField.getText().toString();
        String password = this.passwordField.getText().toString();
        View focusView = null;

        if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
            this.passwordField.setError(getString(R.string.error_invalid_password));
            focusView = this.passwordField;
            cancel = true;
        }

        // The port is checked only once the email passes, so only one of these fields is flagged
        // at a time and focus goes to that field.
        if (TextUtils.isEmpty(email)) {
            this.emailField.setError(getString(R.string.error_field_required));
            focusView = this.emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            this.emailField.setError(getString(R.string.error_invalid_email));
            focusView = this.emailField;
            cancel = true;
        } else if (port < 1 || port > 65535) {
            this.portField.setError("Port is invalid");
            focusView = this.portField;
            cancel = true;
        }

        // focusView is assigned wherever cancel is set, so the focus request always has a target.
        if (cancel) {
            focusView.requestFocus();
        } else {
            this.presenter.attemptLogin(server, port, email, password);
        }
    }

    /**
     * commit writes synchronously on the calling thread. The keys come from string resources, so
     * onCreate reads the values back under the same names.
     */
    public void saveCredentials() {
        SharedPreferences.Editor e = getPreferences(Context.MODE_PRIVATE).edit();
        e.putString(getString(R.string.pref_server), this.serverField.getText().toString());
        e.putString(getString(R.string.pref_port), this.portField.getText().toString());
        e.putString(getString(R.string.pref_login), this.emailField.getText().toString());
        e.putString(getString(R.string.pref_password), this.passwordField.getText().toString());
        e.commit();
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so this screen stays alive
        // when Back is pressed.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LoginPresenter();
        // The presenter's start in onStart calls showProgress, which needs formView and
        // progressView, so both must be found by the end of onCreate.
        presenter.attach(this);
        setContentView(R.layout.activity_login);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.serverField = findViewById(R.id.server);
        this.portField = findViewById(R.id.port);
        this.emailField = findViewById(R.id.email);
        this.passwordField = findViewById(R.id.password);
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        // Empty preferences fall back to a local server address, a fixed default port and empty
        // credentials.
        this.serverField.setText(sp.getString(getString(R.string.pref_server), "127.0.0.1"));
        this.portField.setText(sp.getString(getString(R.string.pref_port), Integer.toString(43123)));
        this.emailField.setText(sp.getString(getString(R.string.pref_login), ""));
        this.passwordField.setText(sp.getString(getString(R.string.pref_password), ""));
        this.passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Reacts to the login action id and to 0, which is EditorInfo.IME_NULL as sent for
                // an Enter key press; other actions are left to default handling.
                if (id != R.id.login && id != 0) {
                    return false;
                }
                LoginActivity.this.attemptLogin();
                return true;
            }
        });

        Button mSignInButton = findViewById(R.id.email_sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.attemptLogin();
            }
        });
        this.formView = findViewById(R.id.login_form);
        this.progressView = findViewById(R.id.login_progress);
    }

    @Override
    protected void onDestroy() {
        // Saving here and in onStop keeps the latest field text even when the screen is left
        // without a login attempt.
        saveCredentials();
        presenter.detach();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    protected void onStop() {
        saveCredentials();
        presenter.stop();
        super.onStop();
    }

    public void showConnectError() {
        ToastHelper.show(this, getString(R.string.message_cant_connect));
    }

    public void showDisconnected() {
        ToastHelper.show(this, getString(R.string.message_disconnected));
    }

    public void showInvalidLogin() {
        ToastHelper.show(this, getString(R.string.message_invalid_login));
    }

    public void openProfiles() {
        Intent intent = new Intent(this, ProfilesActivity.class);
        startActivity(intent);
    }
}
