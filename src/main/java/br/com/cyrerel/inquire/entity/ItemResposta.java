/*
 * Records a chosen option (an ItemPergunta, often referenced by id only) together with the
 * justification typed for it.
 */
package br.com.cyrerel.inquire.entity;

/**
 * An option chosen in a Resposta, with the justification given for it.
 */
public class ItemResposta extends BaseEntity {

    private static final long serialVersionUID = 8805237066957302771L;

    private ItemPergunta itemPergunta;
    private String justificativa;

    public ItemResposta(long idItemPergunta) {
        // Only the option's id is set; its text and flags stay empty until read elsewhere.
        this.itemPergunta = new ItemPergunta(idItemPergunta);
    }

    public ItemResposta(Long id, long idItemPergunta) {
        this(idItemPergunta);
        // id is this answer item's own stored id, distinct from idItemPergunta, which names the
        // option chosen.
        this.id = id;
    }

    public ItemResposta(ItemPergunta itemPergunta) {
        this.itemPergunta = itemPergunta;
    }

    public ItemPergunta getItemPergunta() {
        return itemPergunta;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }
}
