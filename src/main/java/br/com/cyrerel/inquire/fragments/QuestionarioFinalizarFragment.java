/*
 * Shows the closing screen of a questionnaire, with two buttons that hand control to
 * eventosPerguntaFragment. One saves and returns to the menu; the other discards and starts a new
 * application. It holds no answer, so carregarResposta and salvar do nothing.
 */
package br.com.cyrerel.inquire.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import br.com.cyrerel.inquire.R;

public class QuestionarioFinalizarFragment extends PerguntaFragment {

    @Override
    protected void setContext() {
        context = getActivity();
    }

    @Override
    protected int getIdView() {
        return R.layout.questionario_finalizar_fragment;
    }

    @Override
    protected void carregarResposta(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The return value of super is ignored; the code below relies on super having set the
        // inherited view field.
        super.onCreateView(inflater, container, savedInstanceState);

        ImageButton salvar = (ImageButton) view.findViewById(R.id.btn_salvar);
        salvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap does nothing.
                if(eventosPerguntaFragment != null) {
                    eventosPerguntaFragment.salvarEVoltarParaOMenu();
                }
            }
        });

        ImageButton descartar = (ImageButton) view.findViewById(R.id.btn_descartar);
        descartar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(eventosPerguntaFragment != null) {
                    eventosPerguntaFragment.descartarEComecarUmaNovaAplicacao();
                }
            }
        });

        return view;
    }

    @Override
    public boolean usaTeclado() {
        return false;
    }

    @Override
    public synchronized void salvar() {}
}
