package br.com.cyrerel.inquire.comunicacao;

import br.com.cyrerel.inquire.entity.Questionario;

import java.util.List;

/**
 * The server's answer to the questionnaires call: the user's code and the questionnaires given
 * to that user.
 */
public class ConfiguracaoRequisicaoComunicacaoAndroid {

    private String codigoUsuario;
    private List<Questionario> questionarios;

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public List<Questionario> getQuestionarios() {
        return questionarios;
    }
}
