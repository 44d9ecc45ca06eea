/*
 * Handles a free-text answer: carregarResposta copies the stored value into the answer field, and
 * salvar writes that field's text back. When no answer exists yet, salvar first creates one tied
 * to the question and the questionnaire application.
 */
package br.com.cyrerel.inquire.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.BaseEntity;
import br.com.cyrerel.inquire.entity.Resposta;

public class PerguntaTextoLongoFragment extends PerguntaFragment {

    /**
     * Set in onCreateView and read by salvar to get the text to store.
     */
    private EditText editTextResposta;

    @Override
    protected void setContext() {
        context = getActivity();
    }

    @Override
    protected int getIdView() {
        return R.layout.pergunta_texto_longo_fragment;
    }

    @Override
    public boolean usaTeclado(){
        return true;
    }

    @Override
    protected void carregarResposta(View view) {
        resposta = respostas.por(pergunta, new AplicacaoQuestionario(idAplicacaoQuestionario));

        if (!BaseEntity.isEmpty(resposta)){
            // A null stored value becomes an empty field.
            String valorOutros = "";
            if (resposta.getValor() != null){
                valorOutros = resposta.getValor();
            }

            ((EditText) view.findViewById(R.id.resposta)).setText(valorOutros);
        }
    }

    @Override
    public synchronized void salvar()  {

        // Without a question there is nothing to save.
        if (BaseEntity.isEmpty(pergunta)){
            return;
        }

        if (BaseEntity.isEmpty(resposta)){
            resposta = new Resposta();
            resposta.setPergunta(pergunta);
            resposta.setAplicacaoQuestionario(new AplicacaoQuestionario(idAplicacaoQuestionario));
        }

        resposta.setValor(editTextResposta.getText().toString());
        respostas.salvar(resposta);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
        View view = super.onCreateView(inflater, container, savedInstanceState);
        editTextResposta = (EditText) view.findViewById(R.id.resposta);
        return view;
    }

}
