/*
 * Records a spoken answer to a question as a wav file while the user holds the record button, and
 * saves the file's code as the answer. Loading the answer picks the file code, either reused from
 * a saved answer or freshly generated, and builds the recorder for that path. Touch events then
 * start, stop or cancel recording, and releasing over the trash button means cancel. The shared
 * flag mIslistening keeps start and stop from running twice, and salvar stores the file code only
 * while the file exists on disk.
 */
package br.com.cyrerel.inquire.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyrerel.inquire.R;
import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.BaseEntity;
import br.com.cyrerel.inquire.entity.Resposta;
import br.com.cyrerel.inquire.utils.FolderFiles;
import br.com.cyrerel.inquire.utils.Recorder;

import com.skyfishjy.library.RippleBackground;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

public class PerguntaAudioGravacaoFragment extends PerguntaFragment {

    private ImageView btnSpeak;
    private ImageView btnTrash;
    private ImageView btnPlay;
    private TextView txtViewGravar;
    /**
     * True from startRecord until stopRecord or cancelRecord; it guards against repeated start or
     * stop calls.
     */
    private boolean mIslistening;
    /**
     * Full path of the wav file for this answer; null until buildRecord runs.
     */
    private String mActiveRecordFileName;
    /**
     * Code that names the audio file, stored on the answer as its external media code.
     */
    private String guidFile;
    private Recorder recorder;
    private RippleBackground rippleBackground;
    private RippleBackground contentBtnTrash;

    @Override
    protected void setContext() {
        context = getActivity();
    }

    @Override
    protected int getIdView() {
        return R.layout.pergunta_audio_gravacao_fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        btnSpeak = (ImageView) view.findViewById(R.id.btnSpeak);
        btnTrash = (ImageView) view.findViewById(R.id.btnTrash);
        btnPlay = (ImageView) view.findViewById(R.id.btnPlay);
        rippleBackground = (RippleBackground) view.findViewById(R.id.contentBtnRecord);
        contentBtnTrash = (RippleBackground) view.findViewById(R.id.contentBtnTrash);
        txtViewGravar = (TextView) view.findViewById(R.id.txtButtonRecord);

        // existFileResposta is false while no file path has been built, so play and trash stay
        // hidden until a file for this answer exists.
        boolean existFile = existFileResposta();
        btnTrash.setVisibility(BaseEntity.isEmpty(resposta) || !existFile ? View.INVISIBLE : View.VISIBLE);
        btnPlay.setVisibility(BaseEntity.isEmpty(resposta) || !existFile ? View.INVISIBLE : View.VISIBLE);

        // Shared by the record button and the scroll view below, so pressing either one starts a
        // recording.
        View.OnTouchListener onTouchRecord = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        // The trash button is shown while recording so the user can drag onto it
                        // to cancel.
                        btnTrash.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:{
                        // Raw screen coordinates are compared with the trash button's on-screen
                        // position. Releasing over it discards the take, and releasing anywhere
                        // else keeps it.
                        if (isPointInsideView(event.getRawX(), event.getRawY(), btnTrash)) {
                            txtViewGravar.setText(R.string.cancelado);
                            cancelRecord();
                        } else {
                            stopRecord();
                        }
                        contentBtnTrash.stopRippleAnimation();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        // The ripple and prompt change only when the finger crosses the trash
                        // boundary, not on every move event.
                        if (isPointInsideView(event.getRawX(), event.getRawY(), btnTrash)) {
                            if (!contentBtnTrash.isRippleAnimationRunning()) {
                                contentBtnTrash.startRippleAnimation();
                                txtViewGravar.setText(R.string.solteParaCancelar);
                            }
                        } else {
                            if (contentBtnTrash.isRippleAnimationRunning()) {
                                contentBtnTrash.stopRippleAnimation();
                                txtViewGravar.setText(R.string.speech_prompt);
                            }
                        }
                    }
                    break;
                }

                // Returning true consumes the event, so the view keeps receiving the move and up
                // events of the gesture.
                return true;
            }
        };
        btnSpeak.setOnTouchListener(onTouchRecord);
        view.findViewById(R.id.scrollView).setOnTouchListener(onTouchRecord);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(mActiveRecordFileName);
            }
        });
        btnTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRecord();
            }
        });

        return view;
    }

    /**
     * Uses strict comparisons, so the edges count as outside. With the view at screen x 100 and
     * width 50, x 100 and x 150 are outside while x 120 is inside.
     */
    public static boolean isPointInsideView(float x, float y, View view){
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        //point is inside view bounds
        if(( x > viewX && x < (viewX + view.getWidth())) &&
                ( y > viewY && y < (viewY + view.getHeight()))){
            return true;
        } else {
            return false;
        }
    }

    private void cancelRecord() {
        rippleBackground.stopRippleAnimation();
        // A recording still running is stopped before its file is deleted; stop does nothing
        // when none runs.
        recorder.stop();
        // Deleting the file makes existFileResposta false, so a later salvar clears the answer's
        // media code.
        File file = new File(mActiveRecordFileName);
        if (file.exists()) {
            file.delete();
        }

        // The Handler is bound to the calling thread, which is the UI thread for these touch and
        // click callbacks, so the delayed text reset runs there after 1500 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                txtViewGravar.setText(R.string.tap_on_mic);
            }
        }, 1500);
        mIslistening = false;
        habilitarProximaPergunta();
        btnPlay.setVisibility(View.INVISIBLE);
        btnTrash.setVisibility(View.INVISIBLE);
    }

    private void stopRecord() {
        // Acts only while recording, so a second up or cancel event does nothing. The UI is
        // updated before the recorder is stopped.
        if (mIslistening) {
            mIslistening = false;
            rippleBackground.stopRippleAnimation();
            habilitarProximaPergunta();
            txtViewGravar.setText(R.string.muito_obrigado);
            perguntaRespondida(1000);
            btnPlay.setVisibility(View.VISIBLE);
            btnTrash.setVisibility(View.VISIBLE);

            recorder.stop();
        }
    }

    private void startRecord() {
        // The next question stays disabled until stopRecord or cancelRecord enables it again.
        if(!mIslistening){
            desabilitarProximaPergunta();
            mIslistening = true;
            rippleBackground.startRippleAnimation();
            try {
                // If start throws, the error is only printed and mIslistening stays true, so the
                // release still goes through stopRecord.
                recorder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void buildRecord(String guidFile) {
        FolderFiles folderFiles = new FolderFiles(context);
        // The path is built from the file code, the application id and the wav extension, so each
        // file code maps to its own file.
        mActiveRecordFileName = folderFiles.getFullFileNamePrivateFolder(guidFile,
                this.idAplicacaoQuestionario,
                "wav");

        recorder = new Recorder(mActiveRecordFileName);
    }

    @Override
    protected void carregarResposta(View view) {
        // A saved answer reuses its stored media code, so the same file is played or overwritten;
        // a new answer gets a random UUID.
        this.resposta = this.respostas.por(this.pergunta, new AplicacaoQuestionario(this.idAplicacaoQuestionario));
        if(BaseEntity.isEmpty(this.resposta)) {
            this.resposta = new Resposta();
            this.guidFile = UUID.randomUUID().toString();
        }
        else{
            this.guidFile = this.resposta.getCodigoMidiaExterna();
        }
        buildRecord(this.guidFile);
    }

    @Override
    public boolean usaTeclado() {
        return false;
    }

    @Override
    public synchronized void salvar() {
        if(!BaseEntity.isEmpty(pergunta)) {
            // Creates an answer when none was loaded, so the fields below can be set.
            if (this.resposta == null) {
                this.resposta = new Resposta();
            }
            // An answer that BaseEntity.isEmpty reports as empty gets its question and application
            // set before saving.
            if (BaseEntity.isEmpty(this.resposta)) {
                resposta.setPergunta(this.pergunta);
                resposta.setAplicacaoQuestionario(new AplicacaoQuestionario(this.idAplicacaoQuestionario));
            }

            // The media code is written only when the file exists on disk; otherwise it is cleared
            // to an empty string.
            if(!existFileResposta()){
                this.resposta.setCodigoMidiaExterna("");
            }else{
                this.resposta.setCodigoMidiaExterna(this.guidFile);
            }
            this.respostas.salvar(this.resposta);
        }
    }

    private boolean existFileResposta() {
        return mActiveRecordFileName == null ? false : new File(mActiveRecordFileName).exists();
    }

    private void playAudio(String fileName){
        File file = new File(fileName);
        if(!file.exists()){
            Toast.makeText(this.context , "Arquivo de audio não encontrado", Toast.LENGTH_SHORT).show();
            return;
        }

        // A new player is created on each play and released either when playback completes or when
        // setup fails.
        MediaPlayer mp = new MediaPlayer( );
        try {
            FileInputStream fis = new FileInputStream(file);
            mp.setDataSource( fis.getFD());
            // The player holds its own reference to the file once setDataSource returns.
            fis.close();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.prepare();
            mp.start( );
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mp.release();
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
        }
    }

}
