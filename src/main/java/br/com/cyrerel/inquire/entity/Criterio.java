package br.com.cyrerel.inquire.entity;

/**
 * A criterion of a Grupo, under which questions are classed.
 */
public class Criterio extends BaseEntity {

    private static final long serialVersionUID = -6339010848420458915L;

    private String descricao;
    private Grupo grupo;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Grupo getGrupo() {
        return grupo;
    }

    public void setGrupo(Grupo grupo) {
        this.grupo = grupo;
    }

    /**
     * The title shown for a question of this criterion.
     */
    @Override
    public String toString() {
        return descricao == null ? "" : descricao;
    }
}
