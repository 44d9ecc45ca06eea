/*
 * Asks for a written justification when an application is sent without being complete. On Enviar,
 * non-empty text is stored on the entity, persisted through the repository and then reported to
 * the listener. Empty text does nothing. Both setAplicacaoQuestionario and setListener must be
 * called before the user presses Enviar, because the click handler uses both without checks.
 */
package br.com.cyrerel.inquire.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.repository.AplicacoesQuestionarios;

public class DialogJustificativaAplicacaoNaoCompleta extends DialogFragment {

    /**
     * Created in onCreateDialog, so it can be used only after the dialog has been built.
     */
    private AplicacoesQuestionarios aplicacoesQuestionarios;
    private AplicacaoQuestionario aplicacaoQuestionario;

    public void setAplicacaoQuestionario(AplicacaoQuestionario aplicacaoQuestionario) {
        this.aplicacaoQuestionario = aplicacaoQuestionario;
    }

    /**
     * Implemented by the caller to continue the send once the justification has been saved.
     */
    public interface EnviarQuestionarioComJustificativaListener {
        void onEnviarComJustificativaClick(AplicacaoQuestionario aplicacaoQuestionario);
    }

    // Use this instance of the interface to deliver action events
    EnviarQuestionarioComJustificativaListener mListener;


    public void setListener(EnviarQuestionarioComJustificativaListener listener) {
        this.mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        aplicacoesQuestionarios = new AplicacoesQuestionarios(activity);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Get the layout inflater
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout

        View theView = inflater.inflate(R.layout.dialog_justificativa_aplicacao, null);
        // Final so the button listener can read the typed text at the moment Enviar is pressed.
        final EditText justificativa = (EditText) theView.findViewById(R.id.texto_justificativa);
        builder.setView(theView)
                // Add action buttons
                .setPositiveButton(R.string.enviar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        String textoJustificativa = justificativa.getText().toString();
                        // TextUtils.isEmpty checks only for null or zero length, so text made only
                        // of spaces passes. Empty input saves nothing and does not call the
                        // listener, yet the dialog still closes because AlertDialog buttons
                        // dismiss it.
                        if (!TextUtils.isEmpty(textoJustificativa)) {
                            aplicacaoQuestionario.setJustificativaQuestionarioNaoCompleto(textoJustificativa);
                            // The entity is updated before the repository call, so the listener
                            // receives it already carrying the justification.
                            aplicacoesQuestionarios.concluidoComJustificativa(aplicacaoQuestionario,textoJustificativa);
                            mListener.onEnviarComJustificativaClick(aplicacaoQuestionario);
                        }

                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DialogJustificativaAplicacaoNaoCompleta.this.getDialog().cancel();
                    }
                });
        return builder.create();

    }
}
