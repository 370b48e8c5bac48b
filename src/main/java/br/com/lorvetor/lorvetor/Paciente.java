/*
 * Persists one evaluated patient through Sugar ORM's SugarRecord, which supplies the save, find
 * and listAll calls MainActivity uses. MainActivity's export reads every getter to build one CSV
 * row, and exportado tracks which records have already been written to a file.
 */
package br.com.lorvetor.lorvetor;

import com.orm.SugarRecord;

public class Paciente extends SugarRecord {
    String nome;
    String procedimento;
    String tamponamento;
    String funcaoSistolica;
    String funcaoDiastolica;
    String ASA;
    String procedimentoAplicado;
    double peso;
    /**
     * Whole number, matching the Integer.valueOf parse in the form; peso and the three readings
     * are doubles.
     */
    int altura;
    double emitral;
    double elateral;
    double ondaS;
    /**
     * Stays false until exportarPacientes writes a file containing this record and calls
     * setExportado(true) and save(); the not-yet-exported option selects rows where this column is
     * 0.
     */
    boolean exportado;

    /**
     * The getters feed the CSV columns in the order nome, procedimento, peso, altura, emitral,
     * elateral, ondaS, ASA, tamponamento, funcaoSistolica, funcaoDiastolica and
     * procedimentoAplicado.
     */
    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getProcedimento() {
        return procedimento;
    }

    public void setProcedimento(String procedimento) {
        this.procedimento = procedimento;
    }

    public double getPeso() {
        return peso;
    }

    public void setPeso(double peso) {
        this.peso = peso;
    }

    public int getAltura() {
        return altura;
    }

    public void setAltura(int altura) {
        this.altura = altura;
    }

    public double getEmitral() {
        return emitral;
    }

    public void setEmitral(double emitral) {
        this.emitral = emitral;
    }

    public double getElateral() {
        return elateral;
    }

    public void setElateral(double elateral) {
        this.elateral = elateral;
    }

    public double getOndaS() {
        return ondaS;
    }

    public void setOndaS(double ondaS) {
        this.ondaS = ondaS;
    }

    public String getASA() {
        return ASA;
    }

    public void setASA(String ASA) {
        this.ASA = ASA;
    }

    public String getTamponamento() {
        return tamponamento;
    }

    public void setTamponamento(String tamponamento) {
        this.tamponamento = tamponamento;
    }

    public String getFuncaoSistolica() {
        return funcaoSistolica;
    }

    public void setFuncaoSistolica(String funcaoSistolica) {
        this.funcaoSistolica = funcaoSistolica;
    }

    public String getFuncaoDiastolica() {
        return funcaoDiastolica;
    }

    public void setFuncaoDiastolica(String funcaoDiastolica) {
        this.funcaoDiastolica = funcaoDiastolica;
    }

    public String getProcedimentoAplicado() {
        return procedimentoAplicado;
    }

    public void setProcedimentoAplicado(String procedimentoAplicado) {
        this.procedimentoAplicado = procedimentoAplicado;
    }

    public boolean isExportado() {
        return exportado;
    }

    public void setExportado(boolean exportado) {
        this.exportado = exportado;
    }
}
