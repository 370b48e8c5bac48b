/*
 * Collects a patient's name, procedure, weight, height, ASA class and four numeric readings,
 * validates them and forwards them as Intent extras to ResultadoActivty, and exports stored
 * Paciente records as CSV. Form values live in static fields that the verify button fills and
 * onResume writes back into the views, so they outlive an activity instance within the process.
 * Export starts from the menu: ExportarDialog calls onDialogPositiveClick, which picks all or only
 * unexported records, and exportarPacientes writes the file, marks the records and offers to share
 * it. onStart and onStop bracket App Indexing calls on a client built in onCreate.
 */
package br.com.lorvetor.lorvetor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * Manipula a Interface Gráfica de entrada de dados para analise
 */
public class MainActivity extends AppCompatActivity implements ExportarDialog.ExportarDialogListener {
    /* Variaveis globais com as entradas do formulário */
    private static String ASA = "";
    /**
     * Empty until a submit reads the fields; validation rejects an empty name or procedure.
     */
    private static String nome = "";
    private static String procedimento = "";
    /**
     * -1 marks a number not yet entered; validation needs each to be at least 0, so a typed 0
     * counts as filled. Being static, these keep their values across activity instances in the
     * same process.
     */
    private static double emitral = -1;
    private static double lateral = -1;
    private static double ondaS = -1;
    private static double areaVE = -1;
    private static double peso = -1;
    /**
     * Height is parsed with Integer.valueOf, so a decimal such as 170.5 throws
     * NumberFormatException and fails validation.
     */
    private static int altura = -1;
    /* Cliente da API de App Indexing do Google */
    private GoogleApiClient client;
    /**
     * Reassigned on each submit and in onResume; it holds the last looked-up ASA button.
     */
    private RadioButton radioButton;
    private RadioGroup radioGroup;
    private EditText editTextEmitral;
    private EditText editTextLateral;
    private EditText editTextOndaS;
    private EditText editTextAreaVE;
    private EditText editTextNomePaciente;
    private EditText editTextProcedimento;
    private EditText editTextPeso;
    private EditText editTextAltura;

    /**
     * Binds every view before any listener runs; the listeners and onResume read these fields, and
     * onResume follows onCreate, so the views exist when it refills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Button button = (Button) findViewById(R.id.buttonVerificar);
        editTextEmitral = (EditText) findViewById(R.id.editTextEmitral);
        editTextLateral = (EditText) findViewById(R.id.editTextLateral);
        editTextOndaS = (EditText) findViewById(R.id.editTextOndaS);
        editTextAreaVE = (EditText) findViewById(R.id.editTextAreaVE);
        editTextNomePaciente = (EditText) findViewById(R.id.editTextNomePaciente);
        editTextProcedimento = (EditText) findViewById(R.id.editTextProcedimento);
        editTextPeso = (EditText) findViewById(R.id.editTextPeso);
        editTextAltura = (EditText) findViewById(R.id.editTextAltura);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        /*Adiciona o comportamento de mostrar a tela de ajuda nos botões de imagem */
        Button helpButton1 = (Button) findViewById(R.id.helpButton1);
        if (helpButton1 != null) {
            // Each help button opens HelpActivity with its own index from 1 to 4, which selects
            // the matching image there.
            helpButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseContext(), HelpActivity.class);
                    intent.putExtra("helpIndex", 1);
                    startActivity(intent);
                }
            });

        }


        Button helpButton2 = (Button) findViewById(R.id.helpButton2);
        helpButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), HelpActivity.class);
                intent.putExtra("helpIndex", 2);
                startActivity(intent);
            }
        });

        Button helpButton3 = (Button) findViewById(R.id.helpButton3);
        helpButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), HelpActivity.class);
                intent.putExtra("helpIndex", 3);
                startActivity(intent);
            }
        });


        Button helpButton4 = (Button) findViewById(R.id.helpButton4);
        helpButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), HelpActivity.class);
                intent.putExtra("helpIndex", 4);
                startActivity(intent);
            }
        });

        /*adiciona o comportamento ao botão de ir para a tela de resultado */
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // An empty field keeps the value from the previous submit instead of resetting it
                // to -1. Text that is not a number makes valueOf throw NumberFormatException, which
                // shows the same error as a missing field.
                boolean numerosValidos = true;
                // An invalid number stops the block, so fields read after it keep their previous
                // static values, but numerosValidos set to false still blocks navigation.
                try {
                    if (!editTextPeso.getText().toString().isEmpty()) {
                        peso = Double.valueOf(editTextPeso.getText().toString());
                    }
                    if (!editTextAltura.getText().toString().isEmpty()) {
                        altura = Integer.valueOf(editTextAltura.getText().toString());
                    }

                    nome = editTextNomePaciente.getText().toString();
                    procedimento = editTextProcedimento.getText().toString();

                    // The checked id maps back to a RadioButton whose label text becomes ASA;
                    // onResume later matches that text against I, II, III and IV.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    radioButton = (RadioButton) findViewById(selectedId);
                    ASA = radioButton.getText().toString();

                    if (!editTextEmitral.getText().toString().isEmpty()) {
                        emitral = Double.valueOf(editTextEmitral.getText().toString());
                    }
                    if (!editTextLateral.getText().toString().isEmpty()) {
                        lateral = Double.valueOf(editTextLateral.getText().toString());
                    }
                    if (!editTextOndaS.getText().toString().isEmpty()) {
                        ondaS = Double.valueOf(editTextOndaS.getText().toString());
                    }
                    if (!editTextAreaVE.getText().toString().isEmpty()) {
                        areaVE = Double.valueOf(editTextAreaVE.getText().toString());
                    }
                } catch (NumberFormatException e) {
                    numerosValidos = false;
                }

                /* Verifica se todos os dados estão preenchidos para prosseguir, caso contrario exibe uma mensagem de erro. */
                if (numerosValidos && (emitral >= 0) && (lateral >= 0) && (ondaS >= 0) && (areaVE >= 0) && (altura >= 0) && (peso >= 0) && !nome.isEmpty() && !procedimento.isEmpty()) {
                    // Each value goes under its Constants key; altura travels as an int extra and
                    // the other numbers as doubles.
                    Intent intent = new Intent(getBaseContext(), ResultadoActivty.class);
                    intent.putExtra(Constants.E_MITRAL, emitral);
                    intent.putExtra(Constants.E_LATERAL, lateral);
                    intent.putExtra(Constants.S_VE, ondaS);
                    intent.putExtra(Constants.A_VE, areaVE);
                    intent.putExtra(Constants.NOME_PACIENTE, nome);
                    intent.putExtra(Constants.ALTURA, altura);
                    intent.putExtra(Constants.PESO, peso);
                    intent.putExtra(Constants.ASA, ASA);
                    intent.putExtra(Constants.PROCEDIMENTO, procedimento);
                    // Values are not stored as Paciente here; this screen only forwards them.
                    startActivity(intent);
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setTitle(getString(R.string.error));
                    alert.setMessage(getString(R.string.fill_all));
                    alert.setNeutralButton(getString(R.string.close), null);
                    alert.show();
                }
            }
        });

        // Built here and connected in onStart, which runs after onCreate.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Cria o menu de acesso a funcionalidades de exportar os dados em CSV
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Adiciona comportamento ao menu de exportar os dados no formato CSV
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Only menu_save is handled here; other items go to the superclass.
        if (itemId == R.id.menu_save) {
            mostrarDialogoexportarPacientes();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Constroi e mostra o dialogo de exportação, que permite ao usuário escolher que tipo de informação
     * no repositorio ele quer exportar.
     */
    private void mostrarDialogoexportarPacientes() {
        // The tag passed to show names the fragment in the manager; the dialog calls back through
        // onDialogPositiveClick because this activity implements its listener.
        DialogFragment dialog = new ExportarDialog();
        dialog.show(getSupportFragmentManager(), "mostrarDialogoexportarPacientes");
    }

    /* *
     * Escolhe qual o tipo de exportação deve ser performada
     * @param choice se choice é 0 exporta todos os elementos do bando local para CSV, se choice é 1 exporta
     * apenas os pacientes que ainda não foram exportados anteriormente.
     */
    @Override
    public void onDialogPositiveClick(int choice) {
        // Indices follow the item order in ExportarDialog; any other value exports nothing.
        switch (choice) {
            case 0: {
                exportarTodos();
                break;
            }
            case 1: {
                exportarNuncaExportados();
                break;
            }
        }
    }

    /**
     * Busca os pacientes ainda não exportados no banco local e exporta apenas estes para o arquivo CSV.
     */
    private void exportarNuncaExportados() {
        String queryString = "exportado=0";
        // Sugar's find takes a where clause; this one selects records whose exportado column is 0,
        // that is, never marked by exportarPacientes.
        List<Paciente> itemsToExport = Paciente.find(Paciente.class, queryString);
        // An empty selection shows an error instead of writing a file that holds only the header.
        if (itemsToExport.size() == 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.error));
            alert.setMessage(getString(R.string.no_data_to_export));
            alert.setNeutralButton(getString(R.string.close), null);
            alert.show();
        } else {
            exportarPacientes(itemsToExport);
        }
    }

    /**
     * Busca todos os pacientes no banco local e exporta todos estes para o arquivo CSV.
     */
    private void exportarTodos() {
        // listAll returns every stored Paciente regardless of exportado, so records already
        // exported are written and marked again.
        List<Paciente> itemsToExport = Paciente.listAll(Paciente.class);
        if (itemsToExport.size() == 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.error));
            alert.setMessage(getString(R.string.no_data_to_export));
            alert.setNeutralButton(getString(R.string.close), null);
            alert.show();
        } else {
            exportarPacientes(itemsToExport);
        }
    }

    /**
     * Exporta uma lista de pacientes em um arquivo CSV e pergunta o usuário se deseja enviar por email.
     *
     * @param itemsToExport Lista de pacientes que devem ser exportados
     */
    private void exportarPacientes(List<Paciente> itemsToExport) {

        // The header has twelve columns, and each row below appends values in the same order;
        // changing one requires changing both.
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.name_label)).append(",");
        sb.append(getString(R.string.procedure_title)).append(",");
        sb.append(getString(R.string.patient_weight)).append(",");
        sb.append(getString(R.string.patient_height)).append(",");
        sb.append(getString(R.string.mitral_e)).append(",");
        sb.append(getString(R.string.lateral_e)).append(",");
        sb.append(getString(R.string.lv_s_wave)).append(",");
        sb.append("ASA").append(",");
        sb.append(getString(R.string.tamponade)).append(",");
        sb.append(getString(R.string.systolic_function)).append(",");
        sb.append(getString(R.string.diastolic_function)).append(",");
        sb.append(getString(R.string.suggested_procedure)).append("\n");

        for (Paciente p : itemsToExport) {
            // Name and procedure are typed freely, so campoCsv quotes them when needed; doubles
            // print via Double.toString, so a weight of 70 appears as 70.0.
            sb.append(campoCsv(p.getNome())).append(",");
            sb.append(campoCsv(p.getProcedimento())).append(",");
            sb.append(p.getPeso()).append(",");
            sb.append(p.getAltura()).append(",");
            sb.append(p.getEmitral()).append(",");
            sb.append(p.getElateral()).append(",");
            sb.append(p.getOndaS()).append(",");
            sb.append(p.getASA()).append(",");
            sb.append(p.getTamponamento()).append(",");
            sb.append(p.getFuncaoSistolica()).append(",");
            sb.append(p.getFuncaoDiastolica()).append(",");
            sb.append(p.getProcedimentoAplicado()).append("\n");
        }

        // The random UUID with hyphens removed adds 32 hex characters, so each export writes a new
        // file rather than overwriting an earlier one.
        String filename = getString(R.string.patients_label) + UUID.randomUUID().toString().replaceAll("-", "") + ".csv";
        // getExternalFilesDir(null) is the app-specific directory on external storage, removed
        // when the app is uninstalled.
        final File export = new File(getExternalFilesDir(null), filename);
        try {
            String state = Environment.getExternalStorageState();
            // The write happens only when external storage is mounted read-write; otherwise the
            // else branch shows error_exporting and no record is marked.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                OutputStream os = new FileOutputStream(export);
                // The finally closes the stream even when write throws; that exception then
                // reaches the outer catch.
                try {
                    // getBytes uses the platform default charset, so accented names are encoded in
                    // that charset.
                    os.write(sb.toString().getBytes());
                } finally {
                    os.close();
                }
                // Marking comes only after the write succeeded, so a failed write leaves the
                // records unmarked and still eligible for the not-yet-exported option.
                for (Paciente paciente : itemsToExport) {
                    paciente.setExportado(true);
                    paciente.save();
                }
                AlertDialog.Builder sendEmailDialog = new AlertDialog.Builder(this);
                sendEmailDialog.setMessage(getString(R.string.send_email_question));
                // Choosing yes builds a share Intent with the file as EXTRA_STREAM and lets the
                // user pick an app from a chooser; choosing no keeps the file without sharing it.
                sendEmailDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/csv");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.data_exported));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.attached));
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(export));
                        try {
                            Log.d("FILE", getFilesDir().getCanonicalPath());
                        } catch (IOException e) {
                        }
                        startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.send_email)), 1);
                    }
                });
                sendEmailDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                });

                sendEmailDialog.create().show();

            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.error));
                alert.setMessage(getString(R.string.error_exporting));
                alert.setNeutralButton(getString(R.string.close), null);
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.error));
            alert.setMessage(getString(R.string.error_exporting));
            alert.setNeutralButton(getString(R.string.close), null);
            alert.show();
        }
    }

    /**
     * Texto de uma coluna do CSV: entre aspas, com as aspas internas dobradas, quando contém
     * vírgula, aspas ou quebra de linha.
     */
    private static String campoCsv(String texto) {
        // (?s) lets the dot match line breaks, so a newline anywhere triggers quoting. Example:
        // Silva, Ana becomes "Silva, Ana", and 12" tubo becomes "12"" tubo".
        return texto.matches("(?s).*[,\"\r\n].*") ? "\"" + texto.replace("\"", "\"\"") + "\"" : texto;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the radio selection from the static ASA text; the initial empty string matches
        // no case, so this code checks no button.
        switch (ASA) {
            case "I": {
                radioButton = (RadioButton) findViewById(R.id.radioButton);
                radioButton.setChecked(true);
                break;
            }
            case "II": {
                radioButton = (RadioButton) findViewById(R.id.radioButton2);
                radioButton.setChecked(true);
                break;
            }
            case "III": {
                radioButton = (RadioButton) findViewById(R.id.radioButton3);
                radioButton.setChecked(true);
                break;
            }
            case "IV": {
                radioButton = (RadioButton) findViewById(R.id.radioButton4);
                radioButton.setChecked(true);
                break;
            }
        }
        // Refills the text fields from the statics; numbers still at -1 are skipped so their
        // fields stay blank, while a height of 170 shows as 170 and a weight of 70 as 70.0.
        editTextNomePaciente.setText(nome);
        editTextProcedimento.setText(procedimento);
        if (peso >= 0) {
            editTextPeso.setText(String.valueOf(peso));
        }
        if (altura >= 0) {
            editTextAltura.setText(String.valueOf(altura));
        }
        if (emitral >= 0) {
            editTextEmitral.setText(String.valueOf(emitral));
        }
        if (lateral >= 0) {
            editTextLateral.setText(String.valueOf(lateral));
        }
        if (ondaS >= 0) {
            editTextOndaS.setText(String.valueOf(ondaS));
        }
        if (areaVE >= 0) {
            editTextAreaVE.setText(String.valueOf(areaVE));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connect precedes start here, and in onStop end precedes disconnect, so the view action
        // is reported while the client is connected.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://br.com.lorvetor.lorvetor/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The same Action as in onStart is rebuilt so that end matches the earlier start.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://br.com.lorvetor.lorvetor/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
