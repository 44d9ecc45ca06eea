package br.com.cyrerel.inquire.comunicacao;

import android.content.Context;

import br.com.cyrerel.inquire.constants.API;

import java.io.File;

import retrofit.RestAdapter;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

/**
 * Turns a recorded answer (a 16 kHz, 16-bit mono WAV) into text through the speech service.
 */
public class AudioTranscription {

    private static AudioTranscription instancia;

    private final ServicoTranscricao servico;

    interface ServicoTranscricao {
        @Multipart
        @POST("/transcricao")
        Transcricao transcrever(@Part("audio") TypedFile audio);
    }

    static class Transcricao {
        String texto;
    }

    private AudioTranscription() {
        servico = new RestAdapter.Builder()
                .setEndpoint(API.getServidor())
                .setLogLevel(API.LEVEL_LOG).build()
                .create(ServicoTranscricao.class);
    }

    /**
     * The one instance that the app shares.
     */
    public static synchronized AudioTranscription getAudioTranscription(Context context) {
        if (instancia == null) {
            instancia = new AudioTranscription();
        }
        return instancia;
    }

    /**
     * The words heard in the file; empty when none are.
     */
    public String transcrever(File wav) {
        Transcricao transcricao = servico.transcrever(new TypedFile("audio/wav", wav));
        return transcricao.texto == null ? "" : transcricao.texto;
    }
}
