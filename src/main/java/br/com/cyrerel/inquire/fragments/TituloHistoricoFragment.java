/*
 * Inflates the title header of the history screen. It builds the questionnaire and application
 * repositories from the activity each time the view is created. It looks up the name and count
 * TextViews, sets no text on them here, and returns the view as inflated.
 */
package br.com.cyrerel.inquire.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.repository.AplicacoesQuestionarios;
import br.com.cyrerel.inquire.repository.Questionarios;

public class TituloHistoricoFragment extends Fragment {

    private Questionarios questionarios;
    private AplicacoesQuestionarios aplicacoesQuestionarios;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // The repositories need the activity as context, so they are created here and not at
        // construction.
        questionarios = new Questionarios(context);
        aplicacoesQuestionarios = new AplicacoesQuestionarios(context);

        View view = inflater.inflate(R.layout.titulo_historico_fragment, container, false);
        TextView nomeQuestionario = (TextView) view.findViewById(R.id.nomeQuestionario);
        TextView quantidadeAplicacoes = (TextView) view.findViewById(R.id.quantidadeAplicacoes);

        return view;
    }
}
