/*
 * Shows a questionnaire's project, name and description beside three counts of its applications
 * read from the repository, and lets the user start a new application. The questionnaire must be
 * handed in through setQuestionario before the dialog is created, because onCreateDialog reads it
 * without a null check. The apply button opens the application screen with the questionnaire id
 * and then closes this dialog.
 */
package br.com.cyrerel.inquire.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.activity.AplicacaoQuestionarioActivity;
import br.com.cyrerel.inquire.entity.Questionario;
import br.com.cyrerel.inquire.repository.AplicacoesQuestionarios;

public class DialogDetalhesQuestionario extends DialogFragment {

    private Questionario questionario;

    public void setQuestionario(Questionario questionario) {
        this.questionario = questionario;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Activity activity = getActivity();
        // Built each time the dialog is created and used only to read the three counts shown
        // below.
        AplicacoesQuestionarios aplicacoesQuestionarios = new AplicacoesQuestionarios(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent because the builder, not a container, hosts this view.
        View theView = inflater.inflate(R.layout.dialog_detalhes_questionario, null);

        TextView valorNomeDoProjeto = ((TextView) theView.findViewById(R.id.nome_do_projeto));
        valorNomeDoProjeto.setText(questionario.getNomeDoProjeto());

        TextView valorNomeQuestionario = ((TextView) theView.findViewById(R.id.nome_questionario_detalhes));
        valorNomeQuestionario.setText(questionario.getNome());

        TextView valorDescricaoQuestionario = ((TextView) theView.findViewById(R.id.descricao_questionario));
        valorDescricaoQuestionario.setText(questionario.getDescricao());

        ((TextView) theView.findViewById(R.id.qtd_questionarios_nao_concluidas)).setText(aplicacoesQuestionarios.naoConcluidos(questionario)+"");
        ((TextView) theView.findViewById(R.id.qtd_questionarios_concluidos_e_nao_enviados)).setText(aplicacoesQuestionarios.concluidosENaoEnviados(questionario)+"");
        ((TextView) theView.findViewById(R.id.qtd_questionarios_enviados)).setText(aplicacoesQuestionarios.enviados(questionario)+"");

        builder.setView(theView);

        theView.findViewById(R.id.aplicar_questionario).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is passed as a long extra under ID_MODELO_QUESTIONARIO, so whatever reads
                // it must use that key and type.
                Intent intent = new Intent(activity, AplicacaoQuestionarioActivity.class);
                long idQuestionario = questionario.getId();
                intent.putExtra("ID_MODELO_QUESTIONARIO", idQuestionario);
                activity.startActivity(intent);
                // Dismissed after the launch so the details dialog does not stay open behind the
                // new screen.
                getDialog().dismiss();

            }
        });


        return  builder.create();
    }


}
