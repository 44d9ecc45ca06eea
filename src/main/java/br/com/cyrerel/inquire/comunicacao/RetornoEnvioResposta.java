package br.com.cyrerel.inquire.comunicacao;

/**
 * The server's answer to something sent: whether it failed, and why.
 */
public class RetornoEnvioResposta {

    private boolean deuErro;
    private String erro;

    public boolean isDeuErro() {
        return deuErro;
    }

    public String getErro() {
        return erro;
    }
}
