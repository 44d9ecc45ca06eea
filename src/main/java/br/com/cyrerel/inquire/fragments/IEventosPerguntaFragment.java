/*
 * Callbacks a question screen uses to save, discard, gate the next question and report answers.
 */
package br.com.cyrerel.inquire.fragments;

public interface IEventosPerguntaFragment {
    void salvarEVoltarParaOMenu();

    void descartarEComecarUmaNovaAplicacao();


    void desabilitarProximaPergunta();
    void habilitarProximaPergunta();
    void perguntaRespondida(int delay);
    void perguntaRespondida();
}
