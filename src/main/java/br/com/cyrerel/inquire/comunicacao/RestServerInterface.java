package br.com.cyrerel.inquire.comunicacao;

import br.com.cyrerel.inquire.entity.AplicacaoQuestionario;
import br.com.cyrerel.inquire.entity.UserLogin;
import br.com.cyrerel.inquire.exceptions.UnauthorizedException;

import retrofit.http.Body;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

/**
 * The survey server's calls. Each one carries the user: e-mail and password at sign-in, e-mail
 * and codigo after it; a 401 becomes UnauthorizedException through AccessErrorHandler.
 */
public interface RestServerInterface {

    /**
     * The user with its codigo and codigoCliente.
     */
    @POST("/login")
    UserLogin login(@Body UserLogin userLogin) throws UnauthorizedException;

    @POST("/questionarios")
    ConfiguracaoRequisicaoComunicacaoAndroid questionarios(@Body UserLogin userLogin) throws UnauthorizedException;

    @Multipart
    @POST("/aplicacoes")
    RetornoEnvioResposta enviarAplicacao(@Part("usuario") UserLogin userLogin,
                                         @Part("aplicacao") AplicacaoQuestionario aplicacaoQuestionario) throws UnauthorizedException;

    /**
     * One file of an application, kept by the server under the customer's code.
     */
    @Multipart
    @POST("/arquivos")
    RetornoEnvioResposta enviarArquivo(@Part("usuario") UserLogin userLogin,
                                       @Part("codigoCliente") String codigoCliente,
                                       @Part("arquivo") TypedFile arquivo) throws UnauthorizedException;
}
