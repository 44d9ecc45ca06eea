/*
 * States of a questionnaire, where toString returns the display label, so EmConstrucao prints as
 * "Em construção".
 */
package br.com.cyrerel.inquire.entity;

public enum SituacaoQuestionario {
    Homologado("Homologado"),
    EmConstrucao("Em construção"),
    Cancelado("Cancelado");
    private final String descricao;

    SituacaoQuestionario(String descricao) {
        this.descricao = descricao;
    }

    public String toString() {
        return descricao;
    }
}
