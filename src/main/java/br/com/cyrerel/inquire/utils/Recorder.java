/*
 * Records microphone audio into a WAV file of 16-bit mono PCM at 16 kHz. start() writes a header
 * with zero sizes, opens an AudioRecord and starts a thread that keeps appending whatever it reads
 * to the file while the volatile flag is set. stop() clears the flag, joins that thread, stops and
 * releases the recorder, then rewrites the header from the file's final length. stop() must follow
 * start(); a stop() with no recording running returns at once.
 */
package br.com.cyrerel.inquire.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file: 16 kHz, 16-bit mono PCM. The header's sizes are right
 * once stop() returns.
 */
public class Recorder {

    /**
     * Sample rate in Hz; the header's byte rate comes from it, 16000 * 2 bytes = 32000 bytes per
     * second.
     */
    private static final int TAXA_AMOSTRAGEM = 16000;
    /**
     * stop() subtracts this from the file length, so a 32044-byte file holds 32000 data bytes, one
     * second of audio.
     */
    private static final int TAMANHO_CABECALHO = 44;

    private final String path;
    private AudioRecord audioRecord;
    private RandomAccessFile arquivo;
    private Thread gravacao;
    /**
     * Volatile so the recording thread sees stop()'s false; the loop ends after the read in
     * progress returns.
     */
    private volatile boolean gravando;

    public Recorder(String path) {
        this.path = path;
    }

    /**
     * Starts recording into the file, replacing what it held.
     */
    public void start() throws IOException {
        // At least a tenth of a second of audio per read.
        int tamanhoBuffer = Math.max(TAXA_AMOSTRAGEM / 5, AudioRecord.getMinBufferSize(TAXA_AMOSTRAGEM,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        arquivo = new RandomAccessFile(path, "rw");
        // Truncating keeps bytes from an older, longer file out of the data size that stop()
        // computes.
        arquivo.setLength(0);
        // Placeholder header, so PCM data starts at byte 44 and stop() only has to overwrite these
        // bytes.
        arquivo.write(cabecalho(0));

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, TAXA_AMOSTRAGEM,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, tamanhoBuffer);
        audioRecord.startRecording();
        gravando = true;

        final byte[] buffer = new byte[tamanhoBuffer];
        gravacao = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (gravando) {
                        int lidos = audioRecord.read(buffer, 0, buffer.length);
                        // A negative count is an error code from AudioRecord; the loop ends and
                        // the bytes already written stay in the file.
                        if (lidos < 0) {
                            break;
                        }
                        arquivo.write(buffer, 0, lidos);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        gravacao.start();
    }

    /**
     * Ends the recording and writes the sizes into the header.
     */
    public void stop() {
        if (gravacao == null) {
            return;
        }
        // Joining before stop() and release() means the last read's bytes are in the file before
        // its length is measured, and the thread no longer reads the released recorder.
        gravando = false;
        try {
            gravacao.join();
            audioRecord.stop();
            audioRecord.release();
            arquivo.seek(0);
            arquivo.write(cabecalho(arquivo.length() - TAMANHO_CABECALHO));
            arquivo.close();
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
        }
        // Cleared even after a failure, so a later stop() returns early.
        gravacao = null;
    }

    /**
     * The RIFF size is 36 + data: the 36 header bytes after the RIFF size field, plus the data;
     * 32000 data bytes give 32036.
     */
    private static byte[] cabecalho(long tamanhoDados) {
        int bytesPorAmostra = 2;
        byte[] c = new byte[TAMANHO_CABECALHO];
        escrever(c, 0, "RIFF");
        inteiro(c, 4, 36 + tamanhoDados, 4);
        escrever(c, 8, "WAVE");
        escrever(c, 12, "fmt ");
        inteiro(c, 16, 16, 4);
        inteiro(c, 20, 1, 2); // PCM
        inteiro(c, 22, 1, 2); // mono
        inteiro(c, 24, TAXA_AMOSTRAGEM, 4);
        // Byte rate 32000 and, below, block align 2 and 16 bits per sample, all for one 2-byte
        // channel.
        inteiro(c, 28, TAXA_AMOSTRAGEM * bytesPorAmostra, 4);
        inteiro(c, 32, bytesPorAmostra, 2);
        inteiro(c, 34, 16, 2);
        escrever(c, 36, "data");
        inteiro(c, 40, tamanhoDados, 4);
        return c;
    }

    /**
     * One byte per char, which fits the ASCII chunk tags passed here.
     */
    private static void escrever(byte[] destino, int posicao, String texto) {
        for (int i = 0; i < texto.length(); i++) {
            destino[posicao + i] = (byte) texto.charAt(i);
        }
    }

    /**
     * Little-endian, as WAV keeps its numbers.
     */
    private static void inteiro(byte[] destino, int posicao, long valor, int bytes) {
        // Byte i takes bits 8i to 8i+7: 16000 (0x3E80) in 4 bytes becomes 0x80, 0x3E, 0x00, 0x00.
        for (int i = 0; i < bytes; i++) {
            destino[posicao + i] = (byte) (valor >> (8 * i));
        }
    }
}
