package br.com.cyrerel.inquire.activity.events;

/**
 * EventBus event posted when an application is paused or left, so that its location is stored.
 */
public class AplicacaoQuestionarioFechadaViaTeclado {
}
