/*
 * Reads a patient's data and echo measurements from the launching intent, then in onCreate
 * classifies systolic and diastolic function and picks a procedure label. It then waits for the
 * user to answer the tamponade question. Either answer stores the choice and calls
 * mostrarResultado, which through esconderBotoes swaps the answer buttons for the dividers and
 * save button and shows the results. The save button copies the fields shared by these steps into
 * a Paciente and saves it.
 */
package br.com.lorvetor.lorvetor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nullwire.trace.ExceptionHandler;

public class ResultadoActivty extends AppCompatActivity {

    Button buttonTamponamentoSim;
    Button buttonTamponamentoNao;
    Button buttonProcedimento;
    Button buttonSalvar;
    TextView textViewTitulo;

    TextView textViewFuncaoSistolica;
    TextView textViewFuncaoDiastolica;

    private String funcaoSistolica;
    private String funcaoDiastolica;

    View divider1;
    View divider2;
    View divider3;

    /**
     * These defaults stay in place when the intent carries no extras.
     */
    private String nome = "";
    private String procedimento = "";

    private int altura = -1;
    private double peso = -1;
    private String ASA = "";

    /**
     * Without extras these stay 0, so mitral_lateral is 0 and the thresholds below treat it as at
     * most 8.
     */
    double emitral;
    double elateral;
    double ondaS;
    double areaVE;
    double mitral_lateral;

    private String tamponamento;
    private String procedimentoAplicado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExceptionHandler.register(this, "http://crashlogs.example/log.php");
        setContentView(R.layout.activity_resultado);

        buttonTamponamentoSim = (Button) findViewById(R.id.buttonTamponamentoSim);
        buttonTamponamentoNao = (Button) findViewById(R.id.buttonTamponamentoNao);
        buttonProcedimento = (Button) findViewById(R.id.buttonProcedimento);
        buttonSalvar = (Button) findViewById(R.id.buttonSalvar);
        textViewTitulo = (TextView) findViewById(R.id.textViewTitulo);

        textViewFuncaoSistolica = (TextView) findViewById(R.id.textViewFuncaoSistolica);
        textViewFuncaoDiastolica = (TextView) findViewById(R.id.textViewFuncaoDiastolica);

        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        divider3 = findViewById(R.id.divider3);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nome = extras.getString(Constants.NOME_PACIENTE);
            procedimento = extras.getString(Constants.PROCEDIMENTO);
            altura = extras.getInt(Constants.ALTURA);
            peso = extras.getDouble(Constants.PESO);
            ASA = extras.getString(Constants.ASA);

            emitral = extras.getDouble(Constants.E_MITRAL);
            elateral = extras.getDouble(Constants.E_LATERAL);
            ondaS = extras.getDouble(Constants.S_VE);
            areaVE = extras.getDouble(Constants.A_VE);

            // This is double division, so an elateral of 0 gives Infinity, or NaN if emitral is
            // also 0, instead of throwing. Infinity takes the ratio-above-8 branches. NaN fails
            // every comparison and so also lands in the else branches.
            this.mitral_lateral = (this.emitral / this.elateral);

        }

        // Example: emitral 80 and elateral 10 give a ratio of 8.0, which takes this branch. An
        // ondaS of 7.5 then means normal systolic function, and an areaVE of 4.0 (below 4.5)
        // selects volemic replacement.
        if (mitral_lateral <= 8.0) {
            if (ondaS >= 7.0){
                funcaoSistolica = getString(R.string.normal_syst_function);
                if (areaVE < 4.5){
                    procedimentoAplicado = getString(R.string.volemic_replacement);
                } else {
                    procedimentoAplicado = getString(R.string.vasopressors);
                }
            } else {
                funcaoSistolica = getString(R.string.decreased_syst_function);
                // Reduced systolic function with a low ratio combines both labels into one text.
                procedimentoAplicado = getString(R.string.volemic_replacement) + " + " + getString(R.string.inotropics);
            }
        } else {
            if (ondaS >= 7.0){
                funcaoSistolica = getString(R.string.normal_syst_function);
                procedimentoAplicado = getString(R.string.vasopressors);

            } else {
                funcaoSistolica = getString(R.string.decreased_syst_function);
                procedimentoAplicado = getString(R.string.inotropics);

            }
        }

        // An elateral of at least 10 means normal diastolic function whatever the ratio. Below
        // that, the ratio bands apply: at most 8 is grade I, at least 13 is grade III, and
        // anything between is grade II. For example, emitral 66 over elateral 6 gives 11, which is
        // grade II.
        if (elateral >= 10.0){
            funcaoDiastolica = getString(R.string.normal_diastolic_function);
        } else {
            if(mitral_lateral <= 8.0){
                funcaoDiastolica = getString(R.string.diastolic_function_I);
            } else if (mitral_lateral >= 13.0){
                funcaoDiastolica = getString(R.string.diastolic_function_III);
            } else {
                funcaoDiastolica = getString(R.string.diastolic_function_II);
            }
        }



        buttonTamponamentoSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A yes answer replaces the procedure computed in onCreate with drainage. The
                // answer buttons are hidden afterwards, so this cannot be undone on this screen.
                tamponamento = getString(R.string.yes_cap);
                procedimentoAplicado = getString(R.string.drainage);
                mostrarResultado();
            }
        });

        buttonTamponamentoNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A no answer keeps the procedure chosen in onCreate.
                tamponamento = getString(R.string.no_cap);
                mostrarResultado();
            }
        });

        buttonSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores whatever the fields hold when clicked, so tamponamento is null unless a
                // tamponade button was pressed first.
                Paciente paciente = new Paciente();
                paciente.setNome(nome);
                paciente.setProcedimento(procedimento);
                paciente.setPeso(peso);
                paciente.setAltura(altura);

                paciente.setEmitral(emitral);
                paciente.setElateral(elateral);
                paciente.setOndaS(ondaS);
                paciente.setASA(ASA);
                paciente.setTamponamento(tamponamento);
                paciente.setFuncaoSistolica(funcaoSistolica);
                paciente.setFuncaoDiastolica(funcaoDiastolica);
                paciente.setProcedimentoAplicado(procedimentoAplicado);

                paciente.save();
            }

        });

    }


    /**
     * Reads procedimentoAplicado, so each click handler must set it before calling this method.
     */
    private void mostrarResultado() {
        esconderBotoes();
        textViewTitulo.setText(getString(R.string.procedure_title));
        buttonProcedimento.setText(procedimentoAplicado);
        textViewFuncaoSistolica.setText(funcaoSistolica);
        textViewFuncaoDiastolica.setText(funcaoDiastolica);
        buttonProcedimento.setVisibility(View.VISIBLE);
        textViewFuncaoSistolica.setVisibility(View.VISIBLE);
        textViewFuncaoDiastolica.setVisibility(View.VISIBLE);


    }

    /**
     * Besides hiding the two answer buttons, this also reveals the dividers and the save button.
     */
    private void esconderBotoes(){
        divider1.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);
        divider3.setVisibility(View.VISIBLE);
        buttonSalvar.setVisibility(View.VISIBLE);
        buttonTamponamentoSim.setVisibility(View.GONE);
        buttonTamponamentoNao.setVisibility(View.GONE);
    }

    private void mostrarBotoes(){
        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
        divider3.setVisibility(View.GONE);
        buttonSalvar.setVisibility(View.GONE);
        buttonTamponamentoSim.setVisibility(View.VISIBLE);
        buttonTamponamentoNao.setVisibility(View.VISIBLE);
    }


}
