/*
 * Handles a single-choice question. It builds one RadioButton per ItemPergunta, checks the option
 * found in the stored answer and shows the justification area only for items that require one.
 * Picking an item that needs no justification moves to the next question after 500 ms. salvar
 * stores the checked option's id together with the justification text as the answer's single item.
 * The view fields are looked up in carregarPergunta, because the base onCreateView calls it, and
 * then carregarResposta, before this class's own lookups run.
 */
package br.com.cyrerel.inquire.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.BaseEntity;
import br.com.cyrerel.inquire.entity.ItemPergunta;
import br.com.cyrerel.inquire.entity.ItemResposta;
import br.com.cyrerel.inquire.entity.Resposta;

import java.util.List;

public class PerguntaUmaOpcaoFragment extends PerguntaFragment {

    private EditText editJustificativa;
    private RadioGroup itemGroup;
    private LinearLayout justificativaLayout;

    @Override
    protected void setContext() {
        context = getActivity();
    }

    @Override
    protected int getIdView() {
        return R.layout.pergunta_uma_opcao_fragment;
    }

    /**
     * Uses the view fields that carregarPergunta set just before this method is called.
     */
    @Override
    protected void carregarResposta(View viewPergunta) {
        resposta = respostas.por(pergunta, new AplicacaoQuestionario(idAplicacaoQuestionario));
        final List<ItemPergunta> itensPergunta = perguntas.itens(this.pergunta);

        // Each option's view id is the item's id, so the id the group reports as checked
        // identifies the chosen ItemPergunta.
        RadioButton[] itens = new RadioButton[itensPergunta.size()];
        ItemPergunta itemPerguntaSelecionado = null;
        for(int i=0; i<itensPergunta.size(); i++) {
            final ItemPergunta itemPergunta = itensPergunta.get(i);
            itens[i] = new RadioButton(context);
            itens[i].setId(itemPergunta.getId().intValue());
            itens[i].setText(itemPergunta.getValor());
            itens[i].setTextSize(20);
            itens[i].setTextColor(Color.argb(255, 51, 51, 51));

            // If several items match the stored answer, itemPerguntaSelecionado ends up as the
            // last of them.
            final boolean opcaoSelecionada = itemNaResposta(itemPergunta);
            itens[i].setChecked(opcaoSelecionada);
            if(opcaoSelecionada){
                itemPerguntaSelecionado = itemPergunta;
            }
            itemGroup.addView(itens[i]);
        }

        // The listener is attached after the stored choice is checked, so restoring that choice
        // does not trigger the automatic advance.
        itemGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                final int idItemPerguntaSelecionado = itemGroup.getCheckedRadioButtonId();

                // The chosen item either opens the justification area and waits, or hides it and
                // advances after 500 ms; an id that matches no item changes nothing.
                for (ItemPergunta itemPergunta : itensPergunta){
                    if (itemPergunta.getId().longValue() == idItemPerguntaSelecionado){
                        if (itemPergunta.isExigeJustificativa()){
                            justificativaLayout.setVisibility(View.VISIBLE);
                        } else{
                            justificativaLayout.setVisibility(View.INVISIBLE);
                            perguntaRespondida(500);
                        }

                        return;
                    }
                }
            }
        });

        // The justification text and the visibility of its area are restored only when the answer
        // holds an item for the selected option.
        if(resposta!=null){
            final ItemResposta itemResposta = resposta.getItemRespostaDe(itemPerguntaSelecionado);

            if (itemResposta != null){
                editJustificativa.setText(itemResposta.getJustificativa());

                if (itemPerguntaSelecionado != null && itemPerguntaSelecionado.isExigeJustificativa()){
                    justificativaLayout.setVisibility(View.VISIBLE);
                } else{
                    justificativaLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Returns false for an empty answer or one with no items; otherwise returns whether the answer
     * holds an item for this option.
     */
    private boolean itemNaResposta(ItemPergunta itemPergunta) {
        return !BaseEntity.isEmpty(resposta)
                && resposta.getItensResposta() != null && resposta.getItensResposta().size() > 0
                && resposta.getItemRespostaDe(itemPergunta) != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {

        if (container == null){
            return null;
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // These lookups repeat the ones in carregarPergunta, so the fields are also set when the
        // base call loaded no question.
        editJustificativa = (EditText) view.findViewById(R.id.resposta_justificativa);
        itemGroup = (RadioGroup) view.findViewById(R.id.radioItens);
        justificativaLayout = (LinearLayout) view.findViewById(R.id.justificativa);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null){
            // On restore the fields are looked up again in the view that was passed in.
            editJustificativa = (EditText) view.findViewById(R.id.resposta_justificativa);
            itemGroup = (RadioGroup) view.findViewById(R.id.radioItens);
            justificativaLayout = (LinearLayout) view.findViewById(R.id.justificativa);
        }
    }

    @Override
    protected void carregarPergunta(View view) {
        super.carregarPergunta(view);

        editJustificativa = (EditText) view.findViewById(R.id.resposta_justificativa);
        itemGroup = (RadioGroup) view.findViewById(R.id.radioItens);
        justificativaLayout = (LinearLayout) view.findViewById(R.id.justificativa);


        // A non-blank justification statement is shown in the edit field as its hint, so it is
        // not saved as the justification.
        final  boolean temEnunciadoJustificativa =  (pergunta.getEnunciadoJustificativa() != null &&
                !pergunta.getEnunciadoJustificativa().trim().isEmpty());

        if (temEnunciadoJustificativa){
            editJustificativa.setHint(pergunta.getEnunciadoJustificativa());
        }
    }

    @Override
    public boolean usaTeclado(){
        return false;
    }

    @Override
    public synchronized void salvar()  {

        if (BaseEntity.isEmpty(pergunta)){
            return;
        }

        if (BaseEntity.isEmpty(resposta)){
            resposta = new Resposta();
            resposta.setPergunta(pergunta);
            resposta.setAplicacaoQuestionario(new AplicacaoQuestionario(idAplicacaoQuestionario));
        }

        // RadioGroup returns -1 when nothing is checked, so no answer, not even a new one, is
        // saved until an option is picked. For checked id 7, clearRespostas runs, and one
        // ItemResposta(7) carrying the justification field's text is added and saved. The text is
        // stored even when the item needs no justification.
        final long idItemPerguntaSelecionado = itemGroup.getCheckedRadioButtonId();

        if (idItemPerguntaSelecionado > 0){
            final String justificativa = editJustificativa.getText().toString();

            resposta.clearRespostas();
            final ItemResposta itemResposta = new ItemResposta(idItemPerguntaSelecionado);
            itemResposta.setJustificativa(justificativa);
            resposta.addItemResposta(itemResposta);

            respostas.salvar(resposta);
        }
    }
}
