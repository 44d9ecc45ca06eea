/*
 * Shows one multiple-choice question as a checked list, restores the saved choices, and saves the
 * options the user has picked. carregarResposta loads the saved answer items into
 * itensPerguntasSelecionadas and checks those rows. Each click adds the option to, or removes it
 * from, that list. Below the list, an option gets a footer row with a label and a text field when
 * it requires a justification, or when the question is of the priority type. salvar rebuilds the
 * answer in selection order and reads each footer's text. The selection list and the footer
 * dictionary, keyed by option id, must change together, because salvar and the relabelling look
 * footers up by id.
 */
package br.com.cyrerel.inquire.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.BaseEntity;
import br.com.cyrerel.inquire.entity.ItemPergunta;
import br.com.cyrerel.inquire.entity.ItemResposta;
import br.com.cyrerel.inquire.entity.Resposta;
import br.com.cyrerel.inquire.entity.TipoPergunta;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class PerguntaVariasOpcoesFragment extends PerguntaFragment {

    private ListView listView;
    private ArrayAdapter<ItemPergunta> adapter;
    /**
     * Holds a footer only for selected options that require a justification, or for every selected
     * option in priority mode; the key is the option id.
     */
    private Dictionary<Long, View> complementosPerguntas;
    private List<ItemPergunta> itensPerguntas;
    /**
     * Keeps the order of selection, with saved items first in stored order and clicked items
     * appended; in priority mode this order gives the priority numbers.
     */
    private List<ItemPergunta> itensPerguntasSelecionadas;

    private boolean modoComPrioridadeDeEscolha;

    @Override
    protected void setContext() {
        context = getActivity();
    }

    @Override
    protected int getIdView() {
        return R.layout.pergunta_varias_opcoes_fragment;
    }

    @Override
    protected void carregarResposta(View view) {
        resposta = respostas.por(pergunta, new AplicacaoQuestionario(idAplicacaoQuestionario));

        // This must run before the saved items are loaded, because addItemJustificativa reads the
        // flag to decide whether each restored item gets a footer.
        if(pergunta.getTipoPergunta() == TipoPergunta.VariasOpcoesComPrioridade) {
            modoPerguntaComPrioridadeDeEscolha();
        }

        listView = (ListView) view.findViewById(R.id.list_opcoes);
        complementosPerguntas = new Hashtable<Long, View>();

        itensPerguntas = perguntas.itens(pergunta);
        adapter = new ArrayAdapter<ItemPergunta>(context, android.R.layout.simple_list_item_checked, itensPerguntas);
        listView.setAdapter(adapter);
        // Multiple-choice mode lets isItemChecked report each row on its own inside the click
        // listener.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        itensPerguntasSelecionadas = new ArrayList<ItemPergunta>();
        if (resposta != null && resposta.getItensResposta() != null) {
            for (ItemResposta itemResposta : resposta.getItensResposta()) {

                if(itemResposta.getItemPergunta() != null) {
                    itensPerguntasSelecionadas.add(itemResposta.getItemPergunta());

                    addItemJustificativa(itemResposta.getItemPergunta(), itemResposta.getJustificativa());
                }
            }
        }

        marcarItensSelecionados();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View itemView, final int position, long id) {
                ItemPergunta itemPergunta = (ItemPergunta) listView.getAdapter().getItem(position);
                // The list has already toggled the row when the listener runs, so isItemChecked
                // gives the new state.
                if (listView.isItemChecked(position)) {
                    // The contains checks stop a repeated event from adding a second footer or
                    // removing one that is absent.
                    if (!itensPerguntasSelecionadas.contains(itemPergunta)) {
                        itensPerguntasSelecionadas.add(itemPergunta);
                        addItemJustificativa(itemPergunta, "");
                    }

                } else {
                    if (itensPerguntasSelecionadas.contains(itemPergunta)) {
                        itensPerguntasSelecionadas.remove(itemPergunta);
                        removeItemJustificativa(itemPergunta);
                    }
                }
            }
        });
    }

    private void marcarItensSelecionados() {

        for (ItemPergunta itemPergunta : itensPerguntas) {
            // Positions line up with adapter rows because footers are appended after all option
            // rows.
            int position = itensPerguntas.indexOf(itemPergunta);
            if (itensPerguntasSelecionadas.contains(itemPergunta)) {
                listView.setItemChecked(position, true);
            } else {
                listView.setItemChecked(position, false);
            }
        }
    }

    private void addItemJustificativa(ItemPergunta itemPergunta, String valorJustificativa) {
        if (itemPergunta.isExigeJustificativa() || modoComPrioridadeDeEscolha) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footerView = inflater.inflate(R.layout.row_justificativa_varias_opcoes, null, false);

            // The footer is stored before the label is built, so size() counts it; with two
            // footers already present, the new label reads "Prioridade 3: ".
            complementosPerguntas.put(itemPergunta.getId(), footerView);

            String enunciadoJustificativa = getLabelJustificativa(itemPergunta, complementosPerguntas.size());

            ((TextView) footerView.findViewById(R.id.enunciado_justificativa)).setText(enunciadoJustificativa);

            EditText edtJustificativa = (EditText) footerView.findViewById(R.id.resposta_justificativa);
            edtJustificativa.setText(valorJustificativa);
            edtJustificativa.setEnabled(itemPergunta.isExigeJustificativa());

            // Not selectable, so a tap on the footer is not taken for an option.
            listView.addFooterView(footerView, null, false);
            // Setting the adapter again clears the list's check states, so marcarItensSelecionados
            // reapplies them from itensPerguntasSelecionadas.
            listView.setAdapter(adapter);
            marcarItensSelecionados();
        }
    }

    private String getLabelJustificativa(ItemPergunta itemPergunta, Integer index) {
        String complementoPrioridade = "";
        if(modoComPrioridadeDeEscolha) {
            // The index is 1-based, as supplied by the dictionary size or by the counter in
            // ajustarLabelsPrioridadeSelecao.
            complementoPrioridade = "Prioridade " + index + ": ";
        }

        String enunciadoJustificativa = complementoPrioridade + itemPergunta.getValor();
        return enunciadoJustificativa;
    }

    private void removeItemJustificativa(ItemPergunta itemPergunta) {
        if (itemPergunta.isExigeJustificativa() || modoComPrioridadeDeEscolha) {
            // The click listener removes the item from itensPerguntasSelecionadas before calling
            // here, so the renumbering below no longer sees it.
            listView.removeFooterView(complementosPerguntas.get(itemPergunta.getId()));
            complementosPerguntas.remove(itemPergunta.getId());
            // Renumbers the remaining footers; if A=1, B=2 and C=3 and B is removed, C becomes 2.
            ajustarLabelsPrioridadeSelecao();
        }
    }

    private void ajustarLabelsPrioridadeSelecao() {
        Integer index = 1;
        // Only items that own a footer advance the counter, so the labels stay consecutive from 1
        // in selection order.
        for(ItemPergunta itemPerguntaInteracao : itensPerguntasSelecionadas) {
            if (itemPerguntaInteracao.isExigeJustificativa() || modoComPrioridadeDeEscolha) {
                View viewFooter = complementosPerguntas.get(itemPerguntaInteracao.getId());
                String label = getLabelJustificativa(itemPerguntaInteracao, index);
                ((TextView) viewFooter.findViewById(R.id.enunciado_justificativa)).setText(label);
                index++;
            }
        }
    }

    @Override
    protected void carregarPergunta(View view) {
        super.carregarPergunta(view);
    }

    @Override
    public boolean usaTeclado() {
        return false;
    }

    @Override
    public synchronized void salvar() {
        // When no question is loaded, nothing is written.
        if (!BaseEntity.isEmpty(pergunta)) {
            if (BaseEntity.isEmpty(resposta)) {
                resposta = new Resposta();
                resposta.setPergunta(pergunta);
                resposta.setAplicacaoQuestionario(new AplicacaoQuestionario(idAplicacaoQuestionario));
            }

            // The items are rebuilt from scratch on every save, so a deselected option drops out
            // of the stored answer.
            resposta.clearRespostas();

            for (ItemPergunta itemPergunta : itensPerguntasSelecionadas) {
                ItemResposta itemResposta = new ItemResposta(itemPergunta.getId());
                // This is the same test that addItemJustificativa uses, so every item reaching the
                // lookup below has a footer in complementosPerguntas.
                if (itemPergunta.isExigeJustificativa() || modoComPrioridadeDeEscolha) {
                    String justificativa = ((EditText) complementosPerguntas.get(itemPergunta.getId()).findViewById(R.id.resposta_justificativa)).getText().toString();
                    itemResposta.setJustificativa(justificativa);
                }
                resposta.addItemResposta(itemResposta);
            }

            respostas.salvar(resposta);
        }
    }

    private void modoPerguntaComPrioridadeDeEscolha() {
        modoComPrioridadeDeEscolha = true;
    }
}
