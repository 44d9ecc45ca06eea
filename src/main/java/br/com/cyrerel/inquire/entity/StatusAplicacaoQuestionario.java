/*
 * Lifecycle states of a questionnaire application. Each prints a lowercase label through toString,
 * and parse converts an integer index into a state.
 */
package br.com.cyrerel.inquire.entity;

public enum StatusAplicacaoQuestionario {

    Novo("novo"),
    EmPausa("em pausa"),
    Preenchido("preenchido"),
    Sincronizado("sincronizado");
    private final String descricao;

    StatusAplicacaoQuestionario(String descricao) {
        this.descricao = descricao;
    }

    public String toString() {
        return descricao;
    }

    /**
     * Maps 0 to 3 onto the constants in declaration order. Any other index, negative ones
     * included, falls back to Novo, so parse(7) returns Novo.
     */
    public static StatusAplicacaoQuestionario parse(int index) {

        StatusAplicacaoQuestionario status;
        switch (index) {
            case 0:
                status = Novo;
                break;
            case 1:
                status = EmPausa;
                break;
            case 2:
                status = Preenchido;
                break;
            case 3:
                status = Sincronizado;
                break;
            default:
                status = Novo;
                break;
        }
        return status;
    }
}
