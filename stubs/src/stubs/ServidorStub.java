/*
 * Runs a local HTTP server on the JDK's com.sun.net.httpserver, and atender routes each request by
 * its path. Multipart bodies are split by a byte search for the boundary, and users are matched by
 * e-mail plus one other field. Upload and application calls answer a map whose deuErro and erro
 * fields carry any refusal, and an exception while handling gives status 500. Received
 * applications are named by questionnaire code and a counter shared by all requests.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the survey server and the speech-to-text service, which can't be had here. It
 * serves the calls of RestServerInterface and AudioTranscription over HTTP with JSON on this
 * machine, answering from its data file (read again on every request) and from what it receives:
 * sign-in, the user's questionnaires, the upload of an application's files (kept per
 * codigoCliente), the posted applications (kept; unknown questionnaire or question codes are
 * reported as the error of that questionnaire) and speech to text, handed on to Debian's
 * pocketsphinx. A call whose user doesn't match the data gets 401.
 *
 * Start: ServidorStub [port] [data file] [folder]; port 0 takes a free one.
 */
public class ServidorStub {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Path dados;
    private final Path pasta;
    private final AtomicInteger aplicacoesRecebidas = new AtomicInteger();
    private HttpServer servidor;

    public ServidorStub(Path dados, Path pasta) {
        this.dados = dados;
        this.pasta = pasta;
    }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dados = Paths.get(args.length > 1 ? args[1] : "stubs/dados.json");
        Path pasta = args.length > 2 ? Paths.get(args[2]) : Files.createTempDirectory("inquire-servidor");
        ServidorStub stub = new ServidorStub(dados, pasta);
        stub.iniciar(porta);
        System.out.println("Servidor stub em " + stub.getEndereco());
        System.out.println("Dados: " + dados.toAbsolutePath());
        System.out.println("Recebidos em: " + pasta.toAbsolutePath());
    }

    public void iniciar(int porta) throws IOException {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public void parar() {
        servidor.stop(0);
    }

    public String getEndereco() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
    }

    public Path getPasta() {
        return pasta;
    }

    private void atender(HttpExchange troca) throws IOException {
        try {
            byte[] corpo = ler(troca.getRequestBody());
            String rota = troca.getRequestURI().getPath();
            JsonObject dadosAtuais = new JsonParser().parse(Files.readString(dados)).getAsJsonObject();
            Object resposta;
            if (rota.equals("/transcricao")) {
                resposta = transcrever(partes(troca, corpo).get("audio"));
            } else if (rota.equals("/login")) {
                JsonObject usuario = usuario(dadosAtuais, new JsonParser().parse(texto(corpo)), "senha");
                if (usuario == null) {
                    responder(troca, 401, "{}");
                    return;
                }
                JsonObject retorno = new JsonObject();
                retorno.add("email", usuario.get("email"));
                retorno.add("codigo", usuario.get("codigo"));
                retorno.add("codigoCliente", usuario.get("codigoCliente"));
                resposta = retorno;
            } else if (rota.equals("/questionarios")) {
                JsonObject usuario = usuario(dadosAtuais, new JsonParser().parse(texto(corpo)), "codigo");
                if (usuario == null) {
                    responder(troca, 401, "{}");
                    return;
                }
                resposta = questionarios(dadosAtuais, usuario);
            } else if (rota.equals("/arquivos") || rota.equals("/aplicacoes")) {
                Map<String, Parte> partes = partes(troca, corpo);
                JsonObject usuario = usuario(dadosAtuais, new JsonParser().parse(texto(partes.get("usuario").conteudo)), "codigo");
                if (usuario == null) {
                    responder(troca, 401, "{}");
                    return;
                }
                resposta = rota.equals("/arquivos") ? guardarArquivo(usuario, partes)
                        : guardarAplicacao(dadosAtuais, usuario, texto(partes.get("aplicacao").conteudo));
            } else {
                responder(troca, 404, "{}");
                return;
            }
            responder(troca, 200, GSON.toJson(resposta));
        } catch (Exception e) {
            e.printStackTrace();
            responder(troca, 500, "{}");
        }
    }

    /**
     * The user of the data file with that e-mail and the given field (the password at sign-in, the
     * codigo that sign-in answered on later calls) equal, or null.
     */
    private static JsonObject usuario(JsonObject dadosAtuais, JsonElement credenciais, String campo) {
        if (!credenciais.isJsonObject()) {
            return null;
        }
        JsonObject login = credenciais.getAsJsonObject();
        for (JsonElement elemento : dadosAtuais.getAsJsonArray("usuarios")) {
            JsonObject usuario = elemento.getAsJsonObject();
            if (usuario.get("email").equals(login.get("email")) && usuario.get(campo).equals(login.get(campo))) {
                return usuario;
            }
        }
        return null;
    }

    private static JsonObject questionarios(JsonObject dadosAtuais, JsonObject usuario) {
        JsonArray lista = new JsonArray();
        JsonArray codigos = usuario.getAsJsonArray("questionarios");
        for (JsonElement elemento : dadosAtuais.getAsJsonArray("questionarios")) {
            if (codigos.contains(elemento.getAsJsonObject().get("codigo"))) {
                lista.add(elemento);
            }
        }
        JsonObject retorno = new JsonObject();
        retorno.add("codigoUsuario", usuario.get("codigo"));
        retorno.add("questionarios", lista);
        return retorno;
    }

    private Map<String, Object> guardarArquivo(JsonObject usuario, Map<String, Parte> partes) throws IOException {
        String codigoCliente = texto(partes.get("codigoCliente").conteudo);
        if (!codigoCliente.equals(usuario.get("codigoCliente").getAsString())) {
            return retorno("Cliente " + codigoCliente + " não é o do usuário.");
        }
        Parte arquivo = partes.get("arquivo");
        Path destino = pasta.resolve("arquivos").resolve(codigoCliente);
        Files.createDirectories(destino);
        Files.write(destino.resolve(Paths.get(arquivo.nomeArquivo).getFileName()), arquivo.conteudo);
        return retorno(null);
    }

    /**
     * Checks the questionnaire and each answered question against what the user was given, and
     * keeps the application when they are known.
     */
    private Map<String, Object> guardarAplicacao(JsonObject dadosAtuais, JsonObject usuario, String json) throws IOException {
        JsonObject aplicacao = new JsonParser().parse(json).getAsJsonObject();
        String codigoQuestionario = aplicacao.getAsJsonObject("questionario").get("codigo").getAsString();
        JsonObject questionario = null;
        for (JsonElement elemento : questionarios(dadosAtuais, usuario).getAsJsonArray("questionarios")) {
            if (elemento.getAsJsonObject().get("codigo").getAsString().equals(codigoQuestionario)) {
                questionario = elemento.getAsJsonObject();
            }
        }
        if (questionario == null) {
            return retorno("Questionário " + codigoQuestionario + " desconhecido.");
        }
        JsonArray codigosPerguntas = new JsonArray();
        for (JsonElement pergunta : questionario.getAsJsonArray("perguntas")) {
            codigosPerguntas.add(pergunta.getAsJsonObject().get("codigo"));
        }
        for (JsonElement resposta : aplicacao.getAsJsonArray("respostas")) {
            JsonElement codigo = resposta.getAsJsonObject().getAsJsonObject("pergunta").get("codigo");
            if (!codigosPerguntas.contains(codigo)) {
                return retorno("Pergunta " + codigo + " desconhecida.");
            }
        }
        Path destino = pasta.resolve("aplicacoes").resolve(usuario.get("codigoCliente").getAsString());
        Files.createDirectories(destino);
        Files.writeString(destino.resolve(codigoQuestionario + "-" + aplicacoesRecebidas.incrementAndGet() + ".json"), json);
        return retorno(null);
    }

    private static Map<String, Object> retorno(String erro) {
        Map<String, Object> retorno = new HashMap<>();
        retorno.put("deuErro", erro != null);
        retorno.put("erro", erro);
        return retorno;
    }

    private static Map<String, Object> transcrever(Parte audio) throws IOException, InterruptedException {
        File wav = File.createTempFile("transcricao", ".wav");
        try {
            Files.write(wav.toPath(), audio.conteudo);
            Map<String, Object> retorno = new HashMap<>();
            retorno.put("texto", reconhecer(wav.toPath()));
            return retorno;
        } finally {
            wav.delete();
        }
    }

    /**
     * The words pocketsphinx hears in a 16 kHz, 16-bit mono WAV.
     */
    public static String reconhecer(Path wav) throws IOException, InterruptedException {
        Process processo = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.toString(), "-logfn", "/dev/null")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String texto = texto(ler(processo.getInputStream())).trim().replaceAll("\\s+", " ");
        if (!processo.waitFor(60, TimeUnit.SECONDS) || processo.exitValue() != 0) {
            throw new IOException("pocketsphinx_continuous falhou");
        }
        return texto;
    }

    private static class Parte {
        String nomeArquivo;
        byte[] conteudo;
    }

    /**
     * The parts of a multipart/form-data body, by name.
     */
    private static Map<String, Parte> partes(HttpExchange troca, byte[] corpo) {
        String tipo = troca.getRequestHeaders().getFirst("Content-Type");
        byte[] limite = ("--" + tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Parte> partes = new HashMap<>();
        int inicio = procurar(corpo, limite, 0);
        while (inicio >= 0) {
            int cabecalho = inicio + limite.length + 2;
            int fimCabecalho = procurar(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), cabecalho);
            int proximo = procurar(corpo, limite, cabecalho);
            if (fimCabecalho < 0 || proximo < 0) {
                break;
            }
            String cabecalhos = new String(corpo, cabecalho, fimCabecalho - cabecalho, StandardCharsets.UTF_8);
            Parte parte = new Parte();
            parte.conteudo = java.util.Arrays.copyOfRange(corpo, fimCabecalho + 4, proximo - 2);
            parte.nomeArquivo = atributo(cabecalhos, "filename");
            partes.put(atributo(cabecalhos, "name"), parte);
            inicio = proximo;
        }
        return partes;
    }

    private static String atributo(String cabecalhos, String nome) {
        int i = cabecalhos.indexOf(" " + nome + "=\"");
        if (i < 0) {
            return null;
        }
        int inicio = i + nome.length() + 3;
        return cabecalhos.substring(inicio, cabecalhos.indexOf('"', inicio));
    }

    private static int procurar(byte[] dados, byte[] alvo, int desde) {
        for (int i = desde; i <= dados.length - alvo.length; i++) {
            int j = 0;
            while (j < alvo.length && dados[i + j] == alvo[j]) {
                j++;
            }
            if (j == alvo.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] ler(InputStream entrada) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        entrada.transferTo(saida);
        return saida.toByteArray();
    }

    private static String texto(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void responder(HttpExchange troca, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        troca.sendResponseHeaders(status, bytes.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(bytes);
        }
    }
}
