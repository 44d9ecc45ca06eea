/*
 * Offers actions for one applied questionnaire as a list dialog and forwards the chosen action to
 * a listener. The first item depends on whether the application is concluded. An unfinished one
 * gets a justify-and-send item that calls onAcaoJustificarClick, and a concluded one gets a plain
 * send item that calls onAcaoEnviarClick. Delete and back items follow. setListener must be called
 * before the user picks delete or the first item.
 */
package br.com.cyrerel.inquire.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;

import java.util.ArrayList;
import java.util.List;

public class OpcoesQuestionariosAplicados extends DialogFragment {

    private AplicacaoQuestionario aplicacaoQuestionario;

    public void setAplicacaoQuestionario(AplicacaoQuestionario aplicacaoQuestionario) {
        this.aplicacaoQuestionario = aplicacaoQuestionario;
    }

    public interface OpcoesQuestionariosListener {
        void onAcaoExcluirClick(AplicacaoQuestionario aplicacaoQuestionario);
        void onAcaoEnviarClick(AplicacaoQuestionario aplicacaoQuestionario);
        void onAcaoJustificarClick(AplicacaoQuestionario aplicacaoQuestionario);
    }

    // Use this instance of the interface to deliver action events
    OpcoesQuestionariosListener mListener;


    public void setListener(OpcoesQuestionariosListener listener) {
        this.mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without an application there is nothing to offer, so no dialog is built.
        if(aplicacaoQuestionario == null) {
            return null;
        }

        // These indexes must match the order in which items are added below: the first item is 0,
        // delete is 1 and back is 2.
        final int posicaoAcaoEnviar = 0;

        final int posicaoAcaoExcluir = 1;
        List<String> opcoes = new ArrayList<String>();

        if (!aplicacaoQuestionario.isConcluido()) {
            opcoes.add("Justificar campos obrigatórios não preenchidos e Enviar");
        }
        else {

            opcoes.add("Enviar");
        }

        opcoes.add("Excluir aplicação");

        opcoes.add("Voltar");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.titulo_opcoes_aplicacao)
                .setItems(opcoes.toArray(new String[opcoes.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 2, Voltar, has no case, so tapping it only closes the list, as any
                        // item tap does.
                        switch (which) {
                            case posicaoAcaoEnviar:
                                // Checked again at click time, which picks the same branch as the
                                // label added above as long as the state has not changed in
                                // between.
                                if (!aplicacaoQuestionario.isConcluido()) {
                                    mListener.onAcaoJustificarClick(aplicacaoQuestionario);
                                } else {
                                    mListener.onAcaoEnviarClick(aplicacaoQuestionario);
                                }
                                break;
                            case posicaoAcaoExcluir:
                                mListener.onAcaoExcluirClick(aplicacaoQuestionario);
                                break;
                        }
                    }
                });

        return builder.create();
    }

}
