/*
 * Question formats, each printing its Portuguese label through toString and decoded from an
 * integer index by Parse. Pergunta.getItens checks for SelecionarUmaOpcaoIntervaloNumerico to
 * generate its numeric options.
 */
package br.com.cyrerel.inquire.entity;

public enum TipoPergunta {
    TextoSimples("Texto simples"),
    SelecionarUmaOpcao("Apenas uma opção"),
    VariasOpcoes("Várias opções"),
    SelecionarUmaOpcaoIntervaloNumerico("Intervalo numérico"),
    TextoLongo("Texto longo"),
    Tabela("Forma de tabela"),
    DataComHora("Data com hora"),
    VariasOpcoesComPrioridade("Várias opções com prioridade"),
    Numerico("Numérico"),
    Audio("Áudio"),
    Foto("Foto");

    TipoPergunta(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Because this returns the label, valueOf(toString()) will not find the constant, so name() is
     * the value to use for that lookup.
     */
    public String toString() {
        return descricao;
    }

    private final String descricao;

    /**
     * The index follows declaration order, 0 for TextoSimples through 10 for Foto. Anything else,
     * such as -1 or 11, falls back to TextoSimples rather than failing.
     */
    public static TipoPergunta Parse(int index) {
        TipoPergunta tipo;
        switch (index) {
            case 0:
                tipo = TextoSimples;
                break;
            case 1:
                tipo = SelecionarUmaOpcao;
                break;
            case 2:
                tipo = VariasOpcoes;
                break;
            case 3:
                tipo = SelecionarUmaOpcaoIntervaloNumerico;
                break;
            case 4:
                tipo = TextoLongo;
                break;
            case 5:
                tipo = Tabela;
                break;
            case 6:
                tipo = DataComHora;
                break;
            case 7:
                tipo = VariasOpcoesComPrioridade;
                break;
            case 8:
                tipo = Numerico;
                break;
            case 9:
                tipo = Audio;
                break;
            case 10:
                tipo = Foto;
                break;
            default:
                tipo = TextoSimples;
                break;
        }
        return tipo;
    }
}
