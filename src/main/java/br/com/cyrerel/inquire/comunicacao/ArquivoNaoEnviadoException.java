package br.com.cyrerel.inquire.comunicacao;

/**
 * A file of an application did not reach the server, so the application is not sent.
 */
public class ArquivoNaoEnviadoException extends Exception {

    private static final long serialVersionUID = -1204794417958232071L;

    public ArquivoNaoEnviadoException(String mensagem, Throwable causa) {
        super(mensagem, causa);
    }
}
