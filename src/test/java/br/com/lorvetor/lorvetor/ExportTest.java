/*
 * Robolectric tests that run MainActivity's CSV export through its menu item, its choice dialog
 * and OK, then read the files it writes to the app's external files folder. Each test stores
 * patients with save, which fixes every field except the name, so row can build the expected CSV
 * line. The tests check the file name, the header and the rows, the exported flag, CSV quoting,
 * the chooser intent behind the send question, and the errors shown when there is nothing to
 * export or no storage. Storage is marked mounted before each activity is built.
 */
package br.com.lorvetor.lorvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * Expected first line of every exported file; its columns follow the same order as the values
     * in row.
     */
    private static final String HEADER = "Nome,Procedimento,Peso (kg),Altura (cm),E mitral,E lateral,Onda S do VE,ASA,"
            + "Tamponamento,Função sistólica,Função diastólica,Procedimento sugerido";

    private MainActivity activity;

    @Before
    public void setUp() {
        // Must run before the activity is built; the last test later sets the state to unmounted
        // to reach the storage error.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Every field except the name is the same for all patients, so each stored case maps onto
     * row(nome).
     */
    private static Paciente save(String nome) {
        Paciente p = new Paciente();
        p.setNome(nome);
        p.setProcedimento("Castração");
        p.setPeso(25.5);
        p.setAltura(60);
        p.setEmitral(90);
        p.setElateral(9);
        p.setOndaS(8);
        p.setASA("II");
        p.setTamponamento("NÃO");
        p.setFuncaoSistolica("Função sistólica normal");
        p.setFuncaoDiastolica("Disfunção diastólica grau II");
        p.setProcedimentoAplicado("Vasopressores");
        p.save();
        return p;
    }

    /**
     * The double fields come out with a trailing ".0" (E mitral 90 gives "90.0"), while altura 60
     * comes out as "60".
     */
    private static String row(String nome) {
        return nome + ",Castração,25.5,60,90.0,9.0,8.0,II,NÃO,Função sistólica normal,"
                + "Disfunção diastólica grau II,Vasopressores";
    }

    /** The export item, then the row chosen in the dialog (0 all, 1 not yet exported), then OK. */
    private void export(int row) {
        // Calls the menu handler directly, with a fake item that carries the export id.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // Runs pending main-thread work so the dialog fragment is committed and shown before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag must match the one the activity uses when it shows the dialog, or the lookup
        // returns null.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("mostrarDialogoexportarPacientes");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ListView list = dialog.getListView();
        // The row index is passed as both the position and the id of the clicked item.
        list.performItemClick(list.getChildAt(row), row, row);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so the work started by OK, such as writing the file and showing the next
        // dialog, is done before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<File> csvFiles() {
        // listFiles returns null when the folder does not exist, and that case becomes an empty
        // list.
        File[] files = activity.getExternalFilesDir(null).listFiles();
        return files == null ? new ArrayList<File>() : Arrays.asList(files);
    }

    private static List<String> lines(File file) throws Exception {
        // Read as UTF-8 because the header and the rows contain accented letters.
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    /** Presses a button of the send question. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Only valid after export, because the latest dialog must be the send question.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        // Reads the standard message view of the most recent dialog, which holds the error texts.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void exportWritesTheChosenCasesAndMarksThemExported() throws Exception {
        save("Rex");
        save("Mel");
        export(0);
        List<File> files = csvFiles();
        assertEquals(1, files.size());
        // The name is "pacientes_" followed by 32 lowercase hex digits, so a second export adds a
        // new file instead of writing over the first.
        assertTrue(files.get(0).getName().matches("pacientes_[0-9a-f]{32}\\.csv"));
        // The rows appear in the order the patients were saved, after the header.
        assertEquals(Arrays.asList(HEADER, row("Rex"), row("Mel")), lines(files.get(0)));
        for (Paciente p : Paciente.listAll(Paciente.class)) {
            assertTrue(p.isExportado());
        }

        // This name holds a comma and quotes. The expected field is wrapped in quotes and each
        // inner quote is doubled: Bob, "o" Grande becomes "Bob, ""o"" Grande".
        save("Bob, \"o\" Grande");
        // Option 1 leaves out Rex and Mel, who are now flagged as exported, so the new file holds
        // only Bob.
        export(1);
        // Copied into an ArrayList because the list from Arrays.asList cannot remove elements.
        List<File> second = new ArrayList<>(csvFiles());
        // Removing the first export's files leaves only the new one; File equality compares paths.
        second.removeAll(files);
        assertEquals(1, second.size());
        assertEquals(Arrays.asList(HEADER, row("\"Bob, \"\"o\"\" Grande\"")), lines(second.get(0)));
    }

    @Test
    public void yesSendsTheFileAndNoStartsNothing() {
        save("Rex");
        export(0);
        File file = csvFiles().get(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The activity starts a chooser, and the ACTION_SEND intent is carried inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Dados exportados", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Segue em anexo o arquivo CSV.", send.getStringExtra(Intent.EXTRA_TEXT));

        // Option 0 exports every patient again, even though Rex is already flagged, so the send
        // question appears a second time.
        export(0);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nothingToExportOrNoStorageShowsAnErrorAndWritesNoFile() {
        export(1);
        // With an empty database, even option 1 finds nothing to export.
        assertEquals("Não há dados para exportar.", message());

        Paciente p = save("Rex");
        // Storage is unmounted after Rex is saved, so the only thing that blocks the export is
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        export(0);
        assertEquals("Armazenamento externo indisponível: nada foi exportado.", message());
        assertTrue(csvFiles().isEmpty());
        // The failed export must not flag the patient, so a later export still includes Rex.
        assertFalse(Paciente.findById(Paciente.class, p.getId()).isExportado());
    }
}
