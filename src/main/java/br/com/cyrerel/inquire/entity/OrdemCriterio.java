/*
 * Links one application to one criterion with the position given to it. ordem defaults to 0 when
 * not set.
 */
package br.com.cyrerel.inquire.entity;

/**
 * The position that one application gave to one criterion.
 */
public class OrdemCriterio extends BaseEntity {

    private static final long serialVersionUID = 3169542520862402513L;

    private int ordem;
    private AplicacaoQuestionario aplicacaoQuestionario;
    private Criterio criterio;

    public int getOrdem() {
        return ordem;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    public AplicacaoQuestionario getAplicacaoQuestionario() {
        return aplicacaoQuestionario;
    }

    public void setAplicacaoQuestionario(AplicacaoQuestionario aplicacaoQuestionario) {
        this.aplicacaoQuestionario = aplicacaoQuestionario;
    }

    public Criterio getCriterio() {
        return criterio;
    }

    public void setCriterio(Criterio criterio) {
        this.criterio = criterio;
    }
}
