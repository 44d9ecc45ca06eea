package br.com.cyrerel.inquire.exceptions;

/**
 * Exceção disparada quando alguma Pergunta obrigatória não foi respondida
 */
public class RespostaIncompletaException extends Throwable {
}
