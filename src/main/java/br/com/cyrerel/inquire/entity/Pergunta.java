/*
 * Holds one question of a questionnaire: its wording, help text, code, position, type, grading
 * criterion and, for choice questions, its option items. Nearly all members are plain accessors.
 * The exception is getItens, which for the numeric-range type rebuilds the option list from
 * valorInicial, valorFinal and intervalo on every call instead of returning what setItens stored.
 * The question links back to its Questionario and may group other questions in perguntasAgrupadas.
 * The id-based constructor fills the id field inherited from BaseEntity.
 */
package br.com.cyrerel.inquire.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Pergunta extends BaseEntity {

    private static final long serialVersionUID = 1111013121857574313L;

    private String enunciado;
    private String enunciadoJustificativa;
    private Criterio criterio;
    private String codigo;
    private String ajuda;
    private int ordem;
    private Questionario questionario;
    /**
     * Lower bound, upper bound and step, read only by getItens and only for the numeric-range
     * type.
     */
    private int valorInicial;
    private int valorFinal;
    private int intervalo;
    private boolean ultima;
    private Set<Pergunta> perguntasAgrupadas;
    private List<ItemPergunta> itens;
    private TipoPergunta tipoPergunta;
    private boolean obrigatorio;

    public Pergunta() {
    }

    /**
     * Builds a reference holding only the id, with every other field at its default.
     */
    public Pergunta(long idPergunta) {
        super();
        this.id = idPergunta;
    }

    /**
     * Builds a question known only by its code, leaving the inherited id untouched.
     */
    public Pergunta(String codigo) {
        super();
        this.codigo = codigo;
    }

    public Questionario getQuestionario() {
        return questionario;
    }

    public void setQuestionario(Questionario questionario) {
        this.questionario = questionario;
    }

    public String getEnunciado() {
        return enunciado;
    }

    public void setEnunciado(String enunciado) {
        this.enunciado = enunciado;
    }

    public String getAjuda() {
        return ajuda;
    }

    public void setAjuda(String ajuda) {
        this.ajuda = ajuda;
    }

    public int getOrdem() {
        return ordem;
    }

    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    /**
     * For the numeric-range type, replaces itens with one item per value from valorInicial up to
     * valorFinal inclusive, stepping by intervalo. For example, 1, 5 and 2 give "1", "3" and "5",
     * and 0, 10 and 5 give "0", "5" and "10". Other types return the stored list unchanged.
     * tipoPergunta must be set, since equals is called on it.
     */
    public List<ItemPergunta> getItens() {
        if (getTipoPergunta().equals(TipoPergunta.SelecionarUmaOpcaoIntervaloNumerico)) {
            itens = new ArrayList<ItemPergunta>();
            int i = getValorInicial();
            // The bounds and step are reread through the getters on each pass, and the step must
            // be positive for i to pass valorFinal.
            for (; i <= getValorFinal(); i += getIntervalo()) {
                ItemPergunta item = new ItemPergunta();
                // Only the value is set, as the decimal string of i.
                item.setValor(i + "");
                itens.add(item);
            }
        }
        return itens;
    }

    public void setItens(List<ItemPergunta> itens) {
        this.itens = itens;
    }

    public TipoPergunta getTipoPergunta() {
        return tipoPergunta;
    }

    public void setTipoPergunta(TipoPergunta tipoPergunta) {
        this.tipoPergunta = tipoPergunta;
    }

    public int getValorInicial() {
        return valorInicial;
    }

    public void setValorInicial(int valorInicial) {
        this.valorInicial = valorInicial;
    }

    public int getValorFinal() {
        return valorFinal;
    }

    public void setValorFinal(int valorFinal) {
        this.valorFinal = valorFinal;
    }

    public int getIntervalo() {
        return intervalo;
    }

    public void setIntervalo(int intervalo) {
        this.intervalo = intervalo;
    }

    public Set<Pergunta> getPerguntasAgrupadas() {
        return perguntasAgrupadas;
    }

    public void setPerguntasAgrupadas(Set<Pergunta> perguntasAgrupadas) {
        this.perguntasAgrupadas = perguntasAgrupadas;
    }

    public boolean isUltima() {
        return ultima;
    }

    public void setUltima(boolean ultima) {
        this.ultima = ultima;
    }

    public String getEnunciadoJustificativa() {
        return this.enunciadoJustificativa;
    }

    public void setEnunciadoJustificativa(String enunciadoJustificativa) {
        this.enunciadoJustificativa = enunciadoJustificativa;
    }

    public Criterio getCriterio() {
        return criterio;
    }

    public void setCriterio(Criterio criterio) {
        this.criterio = criterio;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public boolean isObrigatorio() {
        return obrigatorio;
    }

    public void setObrigatorio(boolean obrigatorio) {
        this.obrigatorio = obrigatorio;
    }
}
