/*
 * Holds one answer to a question within a questionnaire application: a free value, an optional
 * external media code, and a lazily created list of selected items. addItemResposta,
 * isEmptyItensResposta and getItemRespostaDe all accept a list that is still null, so callers need
 * not create it first.
 */
package br.com.cyrerel.inquire.entity;

import java.util.ArrayList;
import java.util.List;

public class Resposta extends BaseEntity {

    private static final long serialVersionUID = 7280451934972394958L;

    private List<ItemResposta> itensResposta;
    private Pergunta pergunta;
    private String valor;
    private AplicacaoQuestionario aplicacaoQuestionario;
    private String codigoMidiaExterna;

    public Resposta(Long idResposta) {
        super();
        this.id =  idResposta;
    }

    public Resposta() {
        super();
    }

    public Pergunta getPergunta() {
        return pergunta;
    }

    public void setPergunta(Pergunta pergunta) {
        this.pergunta = pergunta;
    }

    public List<ItemResposta> getItensResposta() {
        return itensResposta;
    }

    public void setItensResposta(List<ItemResposta> itensResposta) {
        this.itensResposta = itensResposta;
    }

    public AplicacaoQuestionario getAplicacaoQuestionario() {
        return aplicacaoQuestionario;
    }

    public void setAplicacaoQuestionario(AplicacaoQuestionario aplicacaoQuestionario) {
        this.aplicacaoQuestionario = aplicacaoQuestionario;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getCodigoMidiaExterna() {
        return codigoMidiaExterna;
    }

    public void setCodigoMidiaExterna(String codigoMidiaExterna) {
        this.codigoMidiaExterna = codigoMidiaExterna;
    }

    /**
     * Ignores null items and creates the list on the first add. There is no duplicate check, so
     * the same item can be stored twice.
     */
    public void addItemResposta(ItemResposta itemResposta) {
        if(itemResposta ==null){
            return;
        }
        if(itensResposta==null){
            itensResposta = new ArrayList<ItemResposta>();
        }
        itensResposta.add(itemResposta);
    }

    /**
     * True both before any item has been added and after clearRespostas.
     */
    public boolean isEmptyItensResposta(){
        return itensResposta==null||itensResposta.size()==0;
    }

    /**
     * Returns the first stored item whose question item equals the given one by
     * ItemPergunta.equals. A null argument, a null list or no match gives null.
     */
    public ItemResposta getItemRespostaDe(ItemPergunta itemPerguntaSelecionado) {
        if(itemPerguntaSelecionado==null){
            return null;
        }
        if(itensResposta!=null){
            for(ItemResposta resposta:itensResposta){
                if(resposta.getItemPergunta().equals(itemPerguntaSelecionado)){
                    return resposta;
                }
            }
        }
        return null;
    }

    /**
     * Swaps in a new empty list rather than clearing the old one, so a list obtained earlier from
     * getItensResposta keeps its contents.
     */
    public void clearRespostas() {
        this.itensResposta = new ArrayList<>();
    }
}
