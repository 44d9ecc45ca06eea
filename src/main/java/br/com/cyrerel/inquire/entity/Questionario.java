/*
 * Holds a questionnaire model received from the server: names, code, description, instructions,
 * status, the user code it was assigned to, and its Pergunta list. Fields without setters, such as
 * instrucoes and perguntas, are filled when Gson reads the JSON through BaseEntity.fromJson, which
 * sets fields directly.
 */
package br.com.cyrerel.inquire.entity;

import java.util.List;

/**
 * A questionnaire model as the server sends it: its questions, and the user it was given to.
 */
public class Questionario extends BaseEntity {

    private static final long serialVersionUID = -3385203452190473580L;

    private String nome;
    private String nomeDoProjeto;
    private String codigo;
    private String descricao;
    private String instrucoes;
    /**
     * The code of the user this questionnaire was given to, as received from the server.
     */
    private String codigoUsuario;
    private SituacaoQuestionario situacaoQuestionario;
    private List<Pergunta> perguntas;

    public Questionario() {
    }

    /**
     * Builds a reference to a stored questionnaire by its local id only.
     */
    public Questionario(long id) {
        this.id = id;
    }

    /**
     * Builds a reference by the server's code only, with id left null, so BaseEntity.isEmpty
     * treats it as not stored.
     */
    public Questionario(String codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNomeDoProjeto() {
        return nomeDoProjeto;
    }

    public void setNomeDoProjeto(String nomeDoProjeto) {
        this.nomeDoProjeto = nomeDoProjeto;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getInstrucoes() {
        return instrucoes;
    }

    public String getCodigoUsuario() {
        return codigoUsuario;
    }

    public void setCodigoUsuario(String codigoUsuario) {
        this.codigoUsuario = codigoUsuario;
    }

    public SituacaoQuestionario getSituacaoQuestionario() {
        return situacaoQuestionario;
    }

    public List<Pergunta> getPerguntas() {
        return perguntas;
    }
}
