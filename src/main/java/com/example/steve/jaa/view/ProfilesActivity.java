/*
 * Profile list screen driven by ProfilesPresenter. The presenter sends display labels to
 * showProfiles, which rebuilds the list adapter from a copy each time. Tapping a row passes its
 * position to the presenter, and a successful selection comes back through openProfile, which
 * starts ProfileActivity with the id. addProfile and changeType take input for new profiles, and
 * settings come from the options menu.
 */
package com.example.steve.jaa.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.steve.jaa.presenter.ProfilesPresenter;
import com.example.steve.roulette.R;

import java.util.ArrayList;
import java.util.List;

public class ProfilesActivity extends AppCompatActivity {
    private ProfilesPresenter presenter = null;
    private EditText newProfileInput;
    private Button changeTypeButton;
    private ListView profilesList;
    
    public ProfilesActivity() {
    }

    public void showProfiles(List<String> names) {
        // Copies the names so later changes to the caller's list do not reach the adapter.
        List<String> items = new ArrayList<>(names);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
        profilesList.setAdapter(adapter);
    }

    public void addProfile(View v) {
        String name = newProfileInput.getText().toString();

        // Empty names are ignored. The field is cleared before the request, so it stays empty even
        // if creation fails.
        if (!name.isEmpty()) {
            this.newProfileInput.setText("");
            this.presenter.addProfile(name);
        }
    }

    public void openProfile(int profileId) {
        Intent intent = new Intent(this, ProfileActivity.class);
        // Same extra key that ProfileActivity reads in onCreate; a different key there would yield
        // id 0.
        intent.putExtra("PROFILE_MESSAGE", profileId);
        startActivity(intent);
    }

    public void setTypeLabel(String name) {
        changeTypeButton.setText(name);
    }

    public void changeType(View v) {
        presenter.toggleRegion();
    }

    public void showDisconnected() {
        ToastHelper.show(this, getString(R.string.message_disconnected));
    }

    public void showInvalidProfile() {
        ToastHelper.show(this, getString(R.string.message_invalid_profile));
    }

    @Override
    public void onBackPressed() {
        // Finishing returns to the previous screen rather than keeping this one.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.newProfileInput = findViewById(R.id.new_profile);
        this.changeTypeButton = findViewById(R.id.change_type_button);
        this.profilesList = findViewById(R.id.profiles_list_view);
        this.profilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position equals an index in client.profiles because the presenter builds
                // labels in that list's order.
                presenter.selectProfile(position);
            }
        });
        // Created last in onCreate; the listener above reads the field only on a tap, by which
        // time it is set.
        this.presenter = new ProfilesPresenter();
        this.presenter.attach(this);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.settingsMenuItem:
                SettingsActivity.Companion.start(this);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // start draws the current list and type label, so the list is rebuilt on each return to
        // this screen.
        presenter.start();
    }

    @Override
    protected void onStop() {
        presenter.stop();
        super.onStop();
    }

    public void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
