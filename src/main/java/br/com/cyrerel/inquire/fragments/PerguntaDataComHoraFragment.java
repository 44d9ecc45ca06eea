/*
 * Lets the user answer a question with a date and a time chosen from pickers, and saves them as
 * one value. carregarResposta loads any saved answer, starts the fields at the current date and
 * time, and wires the two buttons. A saved value then replaces those fields and marks both parts
 * as chosen. Picking a date opens the time picker when no time has been chosen yet, and salvar
 * writes only once both the date and the time are chosen.
 */
package br.com.cyrerel.inquire.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.BaseEntity;
import br.com.cyrerel.inquire.entity.Resposta;
import br.com.cyrerel.inquire.repository.UtilDate;

import java.util.Calendar;

public class PerguntaDataComHoraFragment extends PerguntaFragment {

    /**
     * Both flags must be true before salvar writes anything; each is set by its picker or by
     * loading a saved answer.
     */
    private boolean dataSelecionada;
    private boolean horaSelecionada;
    private int year;
    /**
     * Zero-based as in Calendar, so January is 0 and the display adds 1.
     */
    private int month;
    private int day;
    private int hour;
    private int min;

    @Override
    protected void setContext() {
        this.context = getActivity();
    }

    @Override
    protected int getIdView() {
        return R.layout.pergunta_data_com_hora_fragment;
    }

    @Override
    protected void carregarResposta(final View view) {
        this.resposta = this.respostas.por(this.pergunta, new AplicacaoQuestionario(this.idAplicacaoQuestionario));
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        min = cal.get(Calendar.MINUTE);

        final Button btnEscolherHora = (Button) view.findViewById(R.id.escolher_hora);

        btnEscolherHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog mTimePicker;
                // The picker opens at the hour and minute currently held, which is the current
                // time at first and the last choice afterwards.
                mTimePicker = new TimePickerDialog(PerguntaDataComHoraFragment.this.context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        hour = selectedHour;
                        min = selectedMinute;
                        // Zero-padded 24-hour text: hour 9 and minute 7 show as 09:07.
                        btnEscolherHora.setText(String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute));
                        horaSelecionada = true;
                    }
                }, hour, min, true);//Yes 24 hour time
                mTimePicker.setTitle(PerguntaDataComHoraFragment.this.getResources().getString(R.string.escolher_hora_popup));
                mTimePicker.show();
            }
        });

        final Button btnEscolherData = (Button) view.findViewById(R.id.escolher_data);

        btnEscolherData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog mDatePicker;
                mDatePicker = new DatePickerDialog(PerguntaDataComHoraFragment.this.context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        year = selectedyear;
                        month = selectedmonth;
                        day = selectedday;
                        // Month index 2 and day 5 show as 05/03 followed by the year, since the
                        // month is zero-based.
                        btnEscolherData.setText(String.format("%02d", selectedday) + "/" + String.format("%02d", (selectedmonth + 1)) + "/" + selectedyear);
                        dataSelecionada = true;
                        // callOnClick runs the time button's listener directly, so the time picker
                        // follows the date picker without a second tap.
                        if (!horaSelecionada) btnEscolherHora.callOnClick();
                    }
                }, year, month, day);
                mDatePicker.setTitle(PerguntaDataComHoraFragment.this.getResources().getString(R.string.escolher_data_popup));
                mDatePicker.show();
            }
        });
        // Runs after the listeners are set and overwrites the current-time defaults, so the
        // pickers open at the saved value.
        if (!BaseEntity.isEmpty(resposta) && resposta.getValor() != null) {
            cal = new UtilDate().DateToCalendar(resposta.getValor());
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
            hour = cal.get(Calendar.HOUR_OF_DAY);
            min = cal.get(Calendar.MINUTE);
            btnEscolherData.setText(String.format("%02d", day) + "/" + String.format("%02d", (month + 1)) + "/" + year);
            btnEscolherHora.setText(String.format("%02d", hour) + ":" + String.format("%02d", min));
            dataSelecionada = true;
            horaSelecionada = true;
        }
    }

    @Override
    public boolean usaTeclado() {
        return false;
    }

    @Override
    public synchronized void salvar() {
        if (this.dataSelecionada && this.horaSelecionada && !BaseEntity.isEmpty(pergunta)) {
            if (BaseEntity.isEmpty(this.resposta)) {
                this.resposta = new Resposta();
                this.resposta.setPergunta(this.pergunta);
                this.resposta.setAplicacaoQuestionario(new AplicacaoQuestionario(this.idAplicacaoQuestionario));
            }
            final Calendar respostaCalendar = Calendar.getInstance();
            // This set call leaves the seconds and milliseconds of the moment salvar runs; only
            // year through minute come from the pickers.
            respostaCalendar.set(year, month, day, hour, min);
            // The chosen moment is stored as a string in the format UtilDate produces for SQLite.
            final String dataFormatoSqlite = new UtilDate().dateToSqlite(respostaCalendar.getTime());
            this.resposta.setValor(dataFormatoSqlite);
            this.respostas.salvar(this.resposta);
        }
    }
}
