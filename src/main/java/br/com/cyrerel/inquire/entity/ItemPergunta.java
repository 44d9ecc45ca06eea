/*
 * Represents one selectable option of a question: its text, ordering, whether choosing it requires
 * a justification, a code and its Pergunta. Equality and hashing use only the id, so new
 * ItemPergunta(5) equals any fully read option with id 5. That lets id-only references, such as
 * those built by ItemResposta, be matched in collections.
 */
package br.com.cyrerel.inquire.entity;

/**
 * An option of a Pergunta. Two items are equal when they have the same id, so instances read by
 * different queries compare equal.
 */
public class ItemPergunta extends BaseEntity {

    private static final long serialVersionUID = -1830764417431582590L;

    private String valor;
    private int ordem;
    private boolean exigeJustificativa;
    private String codigo;
    private Pergunta pergunta;

    public ItemPergunta() {
    }

    public ItemPergunta(long id) {
        this.id = id;
    }

    /**
     * Leaves id null, so this instance is equal only to itself.
     */
    public ItemPergunta(String codigo) {
        this.codigo = codigo;
    }

    public ItemPergunta(long id, String valor, boolean exigeJustificativa) {
        this.id = id;
        this.valor = valor;
        this.exigeJustificativa = exigeJustificativa;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public int getOrdem() {
        return ordem;
    }

    public boolean isExigeJustificativa() {
        return exigeJustificativa;
    }

    public void setExigeJustificativa(boolean exigeJustificativa) {
        this.exigeJustificativa = exigeJustificativa;
    }

    public String getCodigo() {
        return codigo;
    }

    public Pergunta getPergunta() {
        return pergunta;
    }

    public void setPergunta(Pergunta pergunta) {
        this.pergunta = pergunta;
    }

    @Override
    public boolean equals(Object outro) {
        if (this == outro) {
            return true;
        }
        // Two items with null ids are never equal unless they are the same object. Comparing by
        // text would give false matches between options that share a value.
        if (!(outro instanceof ItemPergunta) || id == null) {
            return false;
        }
        return id.equals(((ItemPergunta) outro).id);
    }

    @Override
    public int hashCode() {
        // Matches equals, so items with the same id hash alike, and all id-less items land in
        // bucket 0.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * The text shown in a list row.
     */
    @Override
    public String toString() {
        // Returns valor as is, so an item read by id only shows as null text.
        return valor;
    }
}
