/*
 * Robolectric tests that drive the settings screen and the language and hotkey screens it opens by
 * clicking their views. They then check what those screens write to the app's default
 * SharedPreferences and whether they finish. Before each test, KeyboardHost is told that this
 * keyboard is the default one, which the language and hotkey screens need in order to stay open.
 * openFromSettings clicks a settings button, takes the intent that the click started and builds
 * the target screen from it.
 */
package com.dalnonia.backemojikeyboardfreeapps.activities;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnonia.backemojikeyboardfreeapps.KeyboardHost;
import com.dalnonia.backemojikeyboardfreeapps.R;
import com.dalnonia.backemojikeyboardfreeapps.adapters.LanguageListRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8, 12 and 13: the settings toggles, the languages and the hotkey strings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store the screens read when they open and write on clicks or when they are left; tests
     * seed it before building a screen and read it afterwards.
     */
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void keyboardIsDefault() {
        // A second argument of true marks this keyboard as the default one; with false, the
        // language and hotkey screens finish on resume, as a test below checks.
        KeyboardHost.report(true, true);
    }

    private MainSettingsActivity openSettings() {
        return Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
    }

    /** Opens the screen that the settings button starts, as the system would. */
    private <T extends android.app.Activity> ActivityController<T> openFromSettings(int button, Class<T> screen) {
        MainSettingsActivity settings = openSettings();
        settings.findViewById(button).performClick();
        // Under Robolectric the click only records the intent and launches nothing, so the next
        // lines check its target class and build the screen from that same intent.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void togglesStartOnAreSavedWhenSwitchedAndReopenAsSaved() {
        MainSettingsActivity settings = openSettings();
        int[] toggles = {R.id.vibration_onoff, R.id.sound_onoff, R.id.previewn_onoff};
        // Keys pair with toggles by index. Reading with a default of false proves that each screen
        // stored true on first open rather than leaving the key absent.
        String[] keys = {"vibrate_on", "sound_on", "popup_on"};
        for (int i = 0; i < toggles.length; i++) {
            ToggleButton toggle = settings.findViewById(toggles[i]);
            assertTrue(toggle.isChecked());
            assertTrue(sp.getBoolean(keys[i], false));
        }
        ((ToggleButton) settings.findViewById(R.id.sound_onoff)).performClick();
        // With a default of true, this passes only if the click wrote false; the vibrate check
        // shows that the other toggles were left alone.
        assertFalse(sp.getBoolean("sound_on", true));
        assertTrue(sp.getBoolean("vibrate_on", false));

        MainSettingsActivity reopened = openSettings();
        assertFalse(((ToggleButton) reopened.findViewById(R.id.sound_onoff)).isChecked());
        assertTrue(((ToggleButton) reopened.findViewById(R.id.previewn_onoff)).isChecked());
    }

    @Test
    public void setTheKeyboardAndBackCloseTheSettings() {
        MainSettingsActivity settings = openSettings();
        settings.findViewById(R.id.set_the_keyboard_button).performClick();
        assertTrue(settings.isFinishing());
        settings = openSettings();
        settings.findViewById(R.id.back_button).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void languagesListEveryEntryWithTheSpacerAndSavedOnesChecked() {
        sp.edit().putString("selected_languages", "de,").commit();
        LanguageSelectionActivity languages = openFromSettings(R.id.language_selection_layout, LanguageSelectionActivity.class).get();
        String[] entries = app.getResources().getStringArray(R.array.languages_list_array);
        RecyclerView list = languages.findViewById(R.id.languages_recycler_view);
        LanguageListRecyclerAdapter adapter = (LanguageListRecyclerAdapter) list.getAdapter();
        assertEquals(entries.length + 1, adapter.getItemCount());
        // The spacer has view type 2 and sits at entries.length / 2 with integer division, so 9
        // entries would put it at 4. The loop below assumes it lies beyond row 2.
        assertEquals(2, adapter.getItemViewType(entries.length / 2));
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertEquals(entries[i], ((TextView) row.itemView.findViewById(R.id.lang_text_item)).getText().toString());
            // Only row 1 is checked, so the test relies on the second entry being the one whose
            // code is the seeded "de".
            assertEquals(i == 1, ((CheckBox) row.itemView.findViewById(R.id.lang_checkbox_item)).isChecked());
        }
        adapter.setEmptyItemAtPosition(0);
        // Moving the spacer to position 0 takes effect through the main looper, so the test runs
        // it for 10 ms before reading the view type.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(2, adapter.getItemViewType(0));
    }

    private CheckBox checkbox(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lang_checkbox_item);
    }

    @Test
    public void atMostFourLanguagesAreSavedInListOrderAndNoneRemovesTheKey() {
        ActivityController<LanguageSelectionActivity> controller = openFromSettings(R.id.language_selection_layout, LanguageSelectionActivity.class);
        RecyclerView list = controller.get().findViewById(R.id.languages_recycler_view);
        // The boxes are clicked out of list order, yet the saved string must still follow list
        // order, 0 to 3.
        for (int position : new int[]{3, 0, 1, 2})
            checkbox(list, position).performClick();
        // A fifth box is refused: it stays unchecked and a toast with select_max_4_lang appears.
        checkbox(list, 4).performClick();
        assertFalse(checkbox(list, 4).isChecked());
        assertEquals(app.getString(R.string.select_max_4_lang), ShadowToast.getTextOfLatestToast());

        controller.get().findViewById(R.id.save_languages).performClick();
        assertTrue(controller.get().isFinishing());
        String[] entries = app.getResources().getStringArray(R.array.languages_list_array);
        StringBuilder expected = new StringBuilder();
        // append(s, start, end) copies characters start to end - 1, so each entry gives the two
        // characters just before its last one; a 10-character entry gives indexes 7 and 8. Every
        // code is followed by a comma.
        for (int i = 0; i < 4; i++)
            expected.append(entries[i], entries[i].length() - 3, entries[i].length() - 1).append(',');
        assertEquals(expected.toString(), sp.getString("selected_languages", null));

        // When the screen is reopened, rows 0 to 3 start checked from the saved string, so
        // clicking them unchecks all four. Saving with none left removes the key rather than
        // storing an empty string.
        controller = openFromSettings(R.id.language_selection_layout, LanguageSelectionActivity.class);
        list = controller.get().findViewById(R.id.languages_recycler_view);
        for (int position = 0; position < 4; position++)
            checkbox(list, position).performClick();
        controller.get().findViewById(R.id.save_languages).performClick();
        assertFalse(sp.contains("selected_languages"));
    }

    @Test
    public void languagesAndHotkeysCloseOnResumeUnlessThisIsTheDefaultKeyboard() {
        KeyboardHost.report(true, false);
        // setup() reaches onResume, where both screens finish themselves when this keyboard is not
        // the default one.
        assertTrue(Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(StringsForNumbersActivity.class).setup().get().isFinishing());
        KeyboardHost.report(true, true);
        assertFalse(Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(StringsForNumbersActivity.class).setup().get().isFinishing());
    }

    /**
     * Native graphics give real text layout, which the line count check below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hotkeysShowTheSavedStringsAndSaveEditsWhenLeft() {
        sp.edit().putString("num_string_3", "See you soon").commit();
        ActivityController<StringsForNumbersActivity> controller = openFromSettings(R.id.string_selection_layout, StringsForNumbersActivity.class);
        LinearLayout rows = controller.get().findViewById(R.id.hotkeysContainer);
        assertEquals(10, rows.getChildCount());
        EditText three = rows.getChildAt(3).findViewById(R.id.number_text);
        assertEquals("See you soon", three.getText().toString());
        ((EditText) rows.getChildAt(9).findViewById(R.id.number_text)).setText("On my way");
        three.setText("Call you back after 18:30");
        // Idling the main looper lets the pending layout run, so getLineCount reflects the new
        // text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a long string stays on one line in its fixed-height row", 1, three.getLineCount());

        controller.get().findViewById(R.id.hotkeys_save_btn).performClick();
        Intent back = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainSettingsActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The strings are checked only after pause, because edits are written when the screen is
        // left, both for an empty row and for one that overwrote a seeded value.
        controller.pause();
        assertEquals("On my way", sp.getString("num_string_9", null));
        assertEquals("Call you back after 18:30", sp.getString("num_string_3", null));
    }
}
