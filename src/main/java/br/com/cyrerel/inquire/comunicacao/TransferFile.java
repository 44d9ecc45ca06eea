/*
 * Uploads, for one stored application, every file in its local folder (found through FolderFiles)
 * to the server, one request per file, under the signed-in user and the customer code. WAV files
 * go as audio/wav and all others as image/jpeg. Each WAV that uploads successfully is also
 * transcribed through AudioTranscription. The text is collected in a map that callers read
 * afterwards through getFileTranscriptionResult.
 */
package br.com.cyrerel.inquire.comunicacao;

import android.content.Context;

import br.com.cyrerel.inquire.constants.API;
import br.com.cyrerel.inquire.entity.UserLogin;
import br.com.cyrerel.inquire.exceptions.AccessErrorHandler;
import br.com.cyrerel.inquire.exceptions.UnauthorizedException;
import br.com.cyrerel.inquire.repository.Usuarios;
import br.com.cyrerel.inquire.utils.FolderFiles;

import java.io.File;
import java.util.HashMap;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

/**
 * Uploads the files of one application (its photos and recordings) and transcribes its
 * recordings.
 */
public class TransferFile {

    private final Context context;
    private final AudioTranscription audioTranscription;
    /**
     * Keyed by file name without extension, for example "r17.wav" gives "r17". The map is never
     * cleared here, so entries from earlier calls on the same instance remain.
     */
    private final HashMap<String, String> fileTranscriptionResult = new HashMap<>();

    public TransferFile(Context context, AudioTranscription audioTranscription) {
        this.context = context;
        this.audioTranscription = audioTranscription;
    }

    /**
     * Sends every file in the application's folder. Each WAV's text is kept under the file's name
     * without its extension, which is the answer's codigoMidiaExterna.
     */
    public void sendFolderById(long idAplicacao, String codigoCliente) throws ArquivoNaoEnviadoException, UnauthorizedException {
        UserLogin userLogin = new Usuarios(context).obterSessao();
        RestServerInterface restServer = new RestAdapter.Builder()
                .setEndpoint(API.getServidor()).setErrorHandler(new AccessErrorHandler())
                .setLogLevel(API.LEVEL_LOG).build()
                .create(RestServerInterface.class);

        File[] arquivos = new File(FolderFiles.getPathById(idAplicacao, context)).listFiles();
        // A missing folder (listFiles gives null) means the application has no files, and the
        // method returns without sending anything.
        if (arquivos == null) {
            return;
        }
        for (File arquivo : arquivos) {
            String nome = arquivo.getName();
            boolean audio = nome.endsWith(".wav");
            try {
                RetornoEnvioResposta retorno = restServer.enviarArquivo(userLogin, codigoCliente,
                        new TypedFile(audio ? "audio/wav" : "image/jpeg", arquivo));
                // A reply flagged as an error stops the loop at once. Files sent before it stay on
                // the server, and later files are not tried.
                if (retorno.isDeuErro()) {
                    throw new ArquivoNaoEnviadoException(nome + ": " + retorno.getErro(), null);
                }
            } catch (RetrofitError e) {
                // Network and HTTP errors other than 401 are wrapped with the file name. The 401
                // case is raised by AccessErrorHandler as UnauthorizedException and passes
                // straight to the caller.
                throw new ArquivoNaoEnviadoException(nome, e);
            }
            // Transcription runs only after the upload succeeded, and outside the try. An error
            // from the transcription call is therefore not wrapped as ArquivoNaoEnviadoException.
            if (audio) {
                fileTranscriptionResult.put(nome.substring(0, nome.lastIndexOf('.')),
                        audioTranscription.transcrever(arquivo));
            }
        }
    }

    public HashMap<String, String> getFileTranscriptionResult() {
        return fileTranscriptionResult;
    }
}
