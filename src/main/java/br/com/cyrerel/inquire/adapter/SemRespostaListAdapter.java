/*
 * Acts as a placeholder adapter that always reports exactly one row, row_sem_resposta, whose tap
 * calls back into the owner through OpenListQuestionario. It is meant to be set on the list while
 * there are no answers, and to be swapped for a real adapter once there are.
 */
package br.com.cyrerel.inquire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.cyrerel.inquire.R;

/**
 * The answered list while nothing is answered: one row that says so, and whose tap opens the
 * questionnaire list.
 */
public class SemRespostaListAdapter extends BaseAdapter {

    /**
     * Callback the owner implements to open the questionnaire list. It keeps this adapter
     * independent of any particular screen.
     */
    public interface OpenListQuestionario {
        void openListQuestionarios();
    }

    private final Context context;
    private final OpenListQuestionario openListQuestionario;

    public SemRespostaListAdapter(Context context, OpenListQuestionario openListQuestionario) {
        this.context = context;
        this.openListQuestionario = openListQuestionario;
    }

    @Override
    public int getCount() {
        // Always one row, whatever the data, so the message row is never absent.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // The single row carries no data, so there is no item to return.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // With one row, position and so the id are always 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_sem_resposta, parent, false);
        // The listener covers the whole row, so a tap anywhere on the message opens the
        // questionnaire list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openListQuestionario.openListQuestionarios();
            }
        });
        return view;
    }
}
