/*
 * Robolectric tests for the result screen. They check that the tamponade Yes and No buttons set
 * the systolic and diastolic texts and the procedure, that the crash reporter is registered, and
 * that Salvar stores the shown case. open builds an intent with extras of the types MainActivity
 * sends. assertResult checks the screen after a tamponade answer: the texts, and which buttons are
 * visible.
 */
package br.com.lorvetor.lorvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nullwire.trace.ExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultadoActivtyTest {

    /** Opens the result screen with the extras, of the types, that MainActivity sends. */
    private static ResultadoActivty open(double emitral, double elateral, double ondaS, double areaVE) {
        // The application from RuntimeEnvironment serves as the context for the explicit intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultadoActivty.class);
        intent.putExtra(Constants.E_MITRAL, emitral);
        intent.putExtra(Constants.E_LATERAL, elateral);
        intent.putExtra(Constants.S_VE, ondaS);
        intent.putExtra(Constants.A_VE, areaVE);
        intent.putExtra(Constants.NOME_PACIENTE, "Rex");
        // Altura goes in as an int and peso as a double, the types MainActivityTest checks on the
        // real form.
        intent.putExtra(Constants.ALTURA, 60);
        intent.putExtra(Constants.PESO, 25.5);
        intent.putExtra(Constants.ASA, "II");
        intent.putExtra(Constants.PROCEDIMENTO, "Castração");
        return Robolectric.buildActivity(ResultadoActivty.class, intent).setup().get();
    }

    private static String text(ResultadoActivty activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertResult(ResultadoActivty activity, String sistolica, String diastolica, String procedimento) {
        assertEquals("Procedimento", text(activity, R.id.textViewTitulo));
        assertEquals(sistolica, text(activity, R.id.textViewFuncaoSistolica));
        assertEquals(diastolica, text(activity, R.id.textViewFuncaoDiastolica));
        assertEquals(procedimento, text(activity, R.id.buttonProcedimento));
        // After an answer, Salvar is shown and the Yes button is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonSalvar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonTamponamentoSim).getVisibility());
    }

    @Test
    public void tamponadeYesGivesDrainageWithTheGrading() {
        // Uses the real intent from the form (E mitral 90, E lateral 9, S 8, area 4.2) instead of
        // open, so the extras are exactly what MainActivity sends.
        Intent sent = shadowOf(MainActivityTest.submitForm("Rex")).getNextStartedActivity();
        ResultadoActivty activity = Robolectric.buildActivity(ResultadoActivty.class, sent).setup().get();
        // Salvar stays hidden until a tamponade answer is given.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonSalvar).getVisibility());
        activity.findViewById(R.id.buttonTamponamentoSim).performClick();
        // 90 / 9 = 10: between 8 and 13, with S 8.
        assertResult(activity, "Função sistólica normal", "Disfunção diastólica grau II", "Drenagem pericárdica");
    }

    @Test
    public void tamponadeNoKeepsTheProcedureOfEachBranch() {
        // Columns: E mitral, E lateral, S, area VE, then the expected systolic text, diastolic
        // text and procedure. Example: the last row's 130 / 9 is about 14.4 and gives grade III,
        // and S 5 gives the reduced systolic text.
        Object[][] cases = {
                {10.0, 10.0, 8.0, 4.0, "Função sistólica normal", "Função diastólica normal", "Reposição volêmica"},
                {8.0, 8.0, 8.0, 5.0, "Função sistólica normal", "Disfunção diastólica grau I", "Vasopressores"},
                {8.0, 8.0, 5.0, 4.0, "Função sistólica diminuída", "Disfunção diastólica grau I",
                        "Reposição volêmica + Inotrópicos"},
                {90.0, 9.0, 8.0, 4.0, "Função sistólica normal", "Disfunção diastólica grau II", "Vasopressores"},
                {130.0, 9.0, 5.0, 4.0, "Função sistólica diminuída", "Disfunção diastólica grau III", "Inotrópicos"},
        };
        for (Object[] c : cases) {
            // The boxed values are cast to Double and unboxed into the doubles that open takes.
            ResultadoActivty activity = open((Double) c[0], (Double) c[1], (Double) c[2], (Double) c[3]);
            activity.findViewById(R.id.buttonTamponamentoNao).performClick();
            assertResult(activity, (String) c[4], (String) c[5], (String) c[6]);
        }
    }

    @Test
    public void openingTheScreenRegistersTheCrashReporter() {
        // The default handler is cleared first, because register skips installing when an
        // ExceptionHandler is already present, and a handler left by another test would let this
        // check pass without the screen installing one.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            open(8, 8, 8, 4);
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        } finally {
            // Restores the earlier handler, so later tests run with the handler they had before.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void salvarStoresTheCaseShown() {
        // E mitral equals E lateral and S is 8, as in the second row of the branch cases.
        ResultadoActivty activity = open(8, 8, 8, 4);
        activity.findViewById(R.id.buttonTamponamentoNao).performClick();
        activity.findViewById(R.id.buttonSalvar).performClick();

        List<Paciente> saved = Paciente.listAll(Paciente.class);
        // Expects exactly one stored patient, the one from this Salvar.
        assertEquals(1, saved.size());
        Paciente p = saved.get(0);
        assertEquals("Rex", p.getNome());
        assertEquals("Castração", p.getProcedimento());
        assertEquals(25.5, p.getPeso(), 0);
        assertEquals(60, p.getAltura());
        assertEquals("II", p.getASA());
        // The No button is stored as "NÃO", the value the export rows carry.
        assertEquals("NÃO", p.getTamponamento());
        assertEquals(text(activity, R.id.textViewFuncaoSistolica), p.getFuncaoSistolica());
        assertEquals(text(activity, R.id.textViewFuncaoDiastolica), p.getFuncaoDiastolica());
        assertEquals(text(activity, R.id.buttonProcedimento), p.getProcedimentoAplicado());
        // A new record starts as not exported, so the export's "not yet exported" option picks it
        // up.
        assertEquals(false, p.isExportado());
    }
}
