/*
 * Signs in as bob and adds two profiles, switching the wheel type between them. It checks that the
 * list labels each profile as name(type), that opening one gives ProfileActivity that label as its
 * title, and that both profiles are listed again after every screen is closed and bob signs in
 * anew.
 */
package com.example.steve.jaa.view;

import static com.example.steve.jaa.view.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.example.steve.roulette.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfilesActivityTest extends ServerTest {
    private static String items(ListView list) {
        StringBuilder names = new StringBuilder();
        // The items are joined with spaces and the trailing space is trimmed, so an empty list
        // gives an empty string.
        for (int i = 0; i < list.getCount(); ++i)
            names.append(list.getItemAtPosition(i)).append(' ');
        return names.toString().trim();
    }

    @Test
    public void profilesAreCreatedListedAndOpened() {
        ProfilesActivity profiles = next(signIn(port, "bob@example.com", PASSWORD), ProfilesActivity.class);
        ListView list = profiles.findViewById(R.id.profiles_list_view);
        Button type = profiles.findViewById(R.id.change_type_button);
        // The add button is found by position, as the third child of the type button's parent, so
        // reordering that layout breaks this line.
        Button add = (Button) ((ViewGroup) type.getParent()).getChildAt(2);
        assertEquals("eu", type.getText().toString());

        add.performClick();
        type(profiles, R.id.new_profile, "Alpha");
        add.performClick();
        waitFor("Alpha", () -> list.getCount() == 1);
        // The type button toggles eu to am, and the next profile takes the type shown at the time
        // it is added.
        type.performClick();
        assertEquals("am", type.getText().toString());
        type(profiles, R.id.new_profile, "Beta");
        add.performClick();
        waitFor("Beta", () -> list.getCount() == 2);
        assertEquals("Alpha(eu) Beta(am)", items(list));

        // Position 1 is Beta, the second profile added.
        list.performItemClick(null, 1, 1);
        ProfileActivity profile = next(profiles, ProfileActivity.class);
        assertEquals("Beta(am)", profile.getTitle().toString());

        closeAll();
        ProfilesActivity again = next(signIn(port, "bob@example.com", PASSWORD), ProfilesActivity.class);
        assertEquals("Alpha(eu) Beta(am)", items(again.findViewById(R.id.profiles_list_view)));
    }
}
