/*
 * Handles a numeric answer. The stored value is loaded into the answer field, a MoneyTextWatcher
 * formats what the user types, and salvar writes the field's text back, creating the answer record
 * on its first save.
 */
package br.com.cyrerel.inquire.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.UtilView.MoneyTextWatcher;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.BaseEntity;
import br.com.cyrerel.inquire.entity.Resposta;

public class PerguntaNumericaFragment extends PerguntaFragment {

    @Override
    protected void setContext() {
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base call inflates into the view field and, when a question is set, already fills in
        // the stored value, so the watcher is attached after that text is in place.
        super.onCreateView(inflater, container, savedInstanceState);
        final EditText editValorResposta = (EditText) view.findViewById(R.id.resposta);
        final MoneyTextWatcher moneyTextWatcher = new MoneyTextWatcher(editValorResposta);
        editValorResposta.addTextChangedListener(moneyTextWatcher);

        return view;
    }

    @Override
    public boolean usaTeclado(){
        return true;
    }

    @Override
    protected int getIdView() {
        return R.layout.pergunta_numerica_fragment;
    }

    @Override
    protected void carregarResposta(View view) {
        resposta = respostas.por(pergunta, new AplicacaoQuestionario(idAplicacaoQuestionario));

        // A null stored value is shown as an empty field.
        if (!BaseEntity.isEmpty(resposta)){
            String valorOutros = "";
            if (resposta.getValor() != null){
                valorOutros = resposta.getValor();
            }

            ((EditText) view.findViewById(R.id.resposta)).setText(valorOutros);
        }
    }


    @Override
    public synchronized void salvar()  {

        if (!BaseEntity.isEmpty(pergunta)){
            // A fresh answer is tied to the question and the questionnaire application before its
            // first save.
            if (BaseEntity.isEmpty(resposta)){
                resposta = new Resposta();
                resposta.setPergunta(pergunta);
                resposta.setAplicacaoQuestionario(new AplicacaoQuestionario(idAplicacaoQuestionario));
            }

            // The field's current text is saved as shown, without parsing.
            final String valorEdit = ((EditText) view.findViewById(R.id.resposta)).getText().toString();
            resposta.setValor(valorEdit);
            respostas.salvar(resposta);
        }
    }

}
