/*
 * A named group that Criterio instances point to; it holds only a description besides the id.
 */
package br.com.cyrerel.inquire.entity;

/**
 * A group of criteria.
 */
public class Grupo extends BaseEntity {

    private static final long serialVersionUID = 5002337251046633410L;

    private String descricao;

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
