/*
 * Holds the string keys that MainActivity uses as Intent extra names when it hands the validated
 * form values to the result screen.
 */
package br.com.lorvetor.lorvetor;

public class Constants {
    public static String E_MITRAL = "E_MITRAL";
    public static String E_LATERAL = "E_LATERAL";
    public static String S_VE = "S_VE";
    public static String A_VE = "A_VE";
    public static String NOME_PACIENTE = "NOME_PACIENTE";
    public static String ALTURA = "ALTURA";
    public static String PESO = "PESO";
    public static String ASA = "ASA";
    public static String PROCEDIMENTO = "PROCEDIMENTO";
}
