/*
 * Shows a questionnaire's instruction text in a single TextView. The caller sets the text through
 * setInstrucoes before the view is built. The text survives view recreation by being written to
 * the saved state under the key "instrucoes" and read back in onCreateView.
 */
package br.com.cyrerel.inquire.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.cyrerel.inquire.R;

public class QuestionarioInstrucoesFragment extends PerguntaFragment {

    private String instrucoes;

    @Override
    protected void setContext() {
        context = getActivity();
    }

    @Override
    protected int getIdView() {
        return R.layout.questionario_instrucoes_fragment;
    }

    @Override
    protected void carregarResposta(View view) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated fragment would lose the text, since setInstrucoes is not
        // called again.
        outState.putString("instrucoes", instrucoes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if(savedInstanceState != null){
            String instrucoesSaved = savedInstanceState.getString("instrucoes");
            // A null or empty saved value keeps whatever setInstrucoes put in the field.
            if(instrucoesSaved != null && !instrucoesSaved.isEmpty()){
                instrucoes = instrucoesSaved;
            }
        }

        TextView textoInstrucoes = (TextView)view.findViewById(R.id.instrucoes_questionario);
        // If no text was ever set, this passes null and the view shows nothing.
        textoInstrucoes.setText(instrucoes);

        return view;
    }

    @Override
    public boolean usaTeclado() {
        return false;
    }

    @Override
    public synchronized void salvar() {}

    public void setInstrucoes(String instrucoes) {
        this.instrucoes = instrucoes;
    }
}
