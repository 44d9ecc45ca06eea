/*
 * Contract for screens that can save their data and supply a view title.
 */
package br.com.cyrerel.inquire.fragments;

public interface AplicacaoBaseFragment {
    void salvar();

    String getTituloView();
}
