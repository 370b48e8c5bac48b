/*
 * Robolectric tests for the form screen: what it shows at start, Verificar with a full form and
 * with bad input, values put back on a new activity, and the app-indexing log at start and stop.
 * submitForm is shared with ResultadoActivtyTest, which uses the intent it produces.
 */
package br.com.lorvetor.lorvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String field(MainActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Fills the whole form, ASA III, and presses Verificar. */
    static MainActivity submitForm(String nome) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(activity, R.id.editTextNomePaciente, nome);
        type(activity, R.id.editTextProcedimento, "Castração");
        type(activity, R.id.editTextPeso, "25.5");
        type(activity, R.id.editTextAltura, "60");
        type(activity, R.id.editTextEmitral, "90");
        type(activity, R.id.editTextLateral, "9");
        type(activity, R.id.editTextOndaS, "8");
        type(activity, R.id.editTextAreaVE, "4.2");
        ((RadioButton) activity.findViewById(R.id.radioButton3)).setChecked(true);
        // When the input is valid, the click starts ResultadoActivty, and that intent can be read
        // with getNextStartedActivity.
        activity.findViewById(R.id.buttonVerificar).performClick();
        return activity;
    }

    @Test
    public void startShowsTheFormAndTheExportItem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Verificar", ((Button) activity.findViewById(R.id.buttonVerificar)).getText().toString());
        assertNotNull(activity.getSupportActionBar());
        RoboMenu menu = new RoboMenu(activity);
        // Inflates the activity's menu into a Robolectric fake menu, so the item can be found by
        // id.
        activity.onCreateOptionsMenu(menu);
        assertEquals("Exportar CSV", menu.findItem(R.id.menu_save).getTitle().toString());
    }

    @Test
    public void verificarWithAFullFormOpensTheResultWithEveryValue() {
        MainActivity activity = submitForm("Rex");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Compares the explicit component's class name.
        assertEquals(ResultadoActivty.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        assertEquals("Rex", extras.getString(Constants.NOME_PACIENTE));
        assertEquals("Castração", extras.getString(Constants.PROCEDIMENTO));
        // The extras must have these types: a Bundle getter of another type gives the default 0
        // and fails here. Peso is a double, altura an int.
        assertEquals(25.5, extras.getDouble(Constants.PESO), 0);
        assertEquals(60, extras.getInt(Constants.ALTURA));
        assertEquals(90, extras.getDouble(Constants.E_MITRAL), 0);
        assertEquals(9, extras.getDouble(Constants.E_LATERAL), 0);
        assertEquals(8, extras.getDouble(Constants.S_VE), 0);
        assertEquals(4.2, extras.getDouble(Constants.A_VE), 0);
        assertEquals("III", extras.getString(Constants.ASA));
    }

    @Test
    public void verificarWithoutANameOrWithAWeightThatIsNoNumberShowsTheErrorAndStays() {
        // An empty name fails validation: no activity is started, and an error dialog is shown
        // instead.
        MainActivity activity = submitForm("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Preencha todos os campos.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        type(activity, R.id.editTextNomePaciente, "Rex");
        // "." has no digits, so it cannot be read as a number, even though the name is now filled
        // in.
        type(activity, R.id.editTextPeso, ".");
        activity.findViewById(R.id.buttonVerificar).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A new error dialog must be showing, not the one left over from the first attempt.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backOnTheFormTheValuesAndAsaArePutBack() {
        // The first activity is only used to submit the form; the values must come back on a fresh
        // instance.
        submitForm("Rex");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Rex", field(activity, R.id.editTextNomePaciente));
        assertEquals("Castração", field(activity, R.id.editTextProcedimento));
        assertEquals("25.5", field(activity, R.id.editTextPeso));
        assertEquals("60", field(activity, R.id.editTextAltura));
        // Typed "90" comes back as "90.0" because it was kept as a double, while altura "60" stays
        // an integer.
        assertEquals("90.0", field(activity, R.id.editTextEmitral));
        assertEquals("9.0", field(activity, R.id.editTextLateral));
        assertEquals("8.0", field(activity, R.id.editTextOndaS));
        assertEquals("4.2", field(activity, R.id.editTextAreaVE));
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButton3)).isChecked());
    }

    @Test
    public void startAndStopBeginAndEndTheIndexedView() {
        // setup runs create, start and resume; pause().stop() then reaches onStop.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppIndex");
        // Exactly two lines: start on entry and end on stop. The AppIndexApi in use throws for a
        // client that is not connected, so both lines also show the client was connected each
        // time.
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.startsWith("start "));
        // Comparing the text after "start " and "end " checks that the same action that was
        // started is ended.
        assertEquals(logs.get(0).msg.substring("start ".length()), logs.get(1).msg.substring("end ".length()));
        assertTrue(logs.get(1).msg.contains("Main Page"));
    }
}
