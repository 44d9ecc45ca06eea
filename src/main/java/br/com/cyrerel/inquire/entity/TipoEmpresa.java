/*
 * Kinds of legal business entity, each with a display description. Two parse methods convert
 * either a position index or a description back to a constant. getStrings lists every description
 * in declaration order, the same order the index parse uses, so element i of that list names the
 * constant that parse(i) returns.
 */
package br.com.cyrerel.inquire.entity;

import java.util.ArrayList;
import java.util.List;

public enum TipoEmpresa {
    SociedadeEmpresarial_Ltda("Sociedade Empresarial Ltda"),
    SociedadeSimples("Sociedade Simples"),
    EmpreendedorIndividual("Empreendedor Individual"),
    EmpresaIndividualResponsabilidadeLimitada_Eireli("Empresa Individual de Responsabilidade Limitada"),
    ProdutorRural("Produtor Rural"),
    AssociacaoSindicato("Associação Sindicato"),
    Cooperativa("Cooperativa"),
    EmpresarioIndividual("Empresário Individual"),
    OutrasOrganizacoesPrivadas("Outras Organizações Privadas");

    /**
     * There is no default branch, so indices outside 0 to 8 return null and callers must check for
     * it.
     */
    public static TipoEmpresa parse(int index) {
        TipoEmpresa tipo = null;
        switch (index) {
            case 0:
                tipo = SociedadeEmpresarial_Ltda;
                break;
            case 1:
                tipo = SociedadeSimples;
                break;
            case 2:
                tipo = EmpreendedorIndividual;
                break;
            case 3:
                tipo = EmpresaIndividualResponsabilidadeLimitada_Eireli;
                break;
            case 4:
                tipo = ProdutorRural;
                break;
            case 5:
                tipo = AssociacaoSindicato;
                break;
            case 6:
                tipo = Cooperativa;
                break;
            case 7:
                tipo = EmpresarioIndividual;
                break;
            case 8:
                tipo = OutrasOrganizacoesPrivadas;
                break;
        }
        return tipo;
    }

    TipoEmpresa(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Can be changed through setDescricao, and because enum constants are shared, a change is seen
     * by every user, including parse(String) and getStrings.
     */
    private String descricao;

    public String getDescricao() {
        return this.descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Does an exact, case-sensitive match against each description in declaration order. Returns
     * null when nothing matches, including for a null argument.
     */
    public static TipoEmpresa parse(String descricao) {
        for (TipoEmpresa tipoEmpresa : TipoEmpresa.values()) {
            if (tipoEmpresa.getDescricao().equals(descricao)) {
                return tipoEmpresa;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, where element 4, for example, is "Produtor Rural".
     */
    public static List<String> getStrings() {
        List<String> strings = new ArrayList<>();
        for (TipoEmpresa tipoEmpresa : TipoEmpresa.values()) {
            strings.add(tipoEmpresa.getDescricao());
        }
        return strings;
    }
}
