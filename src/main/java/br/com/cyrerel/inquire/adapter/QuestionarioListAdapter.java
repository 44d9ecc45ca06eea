/*
 * Binds a list of Questionario objects to row_questionario rows. Each row shows the name and
 * project name. Each row's details view opens a DialogDetalhesQuestionario for that row's
 * questionnaire, shown through the FragmentManager passed in. The list is read directly, not
 * copied, so changes to it appear after the list view refreshes.
 */
package br.com.cyrerel.inquire.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.entity.Questionario;
import br.com.cyrerel.inquire.fragments.DialogDetalhesQuestionario;

import java.util.List;

/**
 * A row per questionnaire, with its name and project. The row's details control opens
 * DialogDetalhesQuestionario through the FragmentManager given.
 */
public class QuestionarioListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Questionario> questionarios;
    private final FragmentManager fragmentManager;

    public QuestionarioListAdapter(Context context, List<Questionario> questionarios, FragmentManager fragmentManager) {
        this.context = context;
        this.questionarios = questionarios;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        return questionarios.size();
    }

    @Override
    public Questionario getItem(int position) {
        return questionarios.get(position);
    }

    /**
     * The questionnaire's local id.
     */
    @Override
    public long getItemId(int position) {
        // getId returns a Long that is unboxed here, so a questionnaire without a stored id throws
        // NullPointerException when asked for its item id.
        return questionarios.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every field and listener below is set again on each bind.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_questionario, parent, false);
        final Questionario questionario = getItem(position);
        ((TextView) view.findViewById(R.id.nome_questionario)).setText(questionario.getNome());
        ((TextView) view.findViewById(R.id.nome_projeto)).setText(questionario.getNomeDoProjeto());
        // A new listener is set on every bind and captures this position's questionario. Without
        // it, a recycled row would open the dialog of whatever row it showed before.
        view.findViewById(R.id.detalhes_questionario).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogDetalhesQuestionario dialog = new DialogDetalhesQuestionario();
                dialog.setQuestionario(questionario);
                dialog.show(fragmentManager, "detalhesQuestionario");
            }
        });
        return view;
    }
}
