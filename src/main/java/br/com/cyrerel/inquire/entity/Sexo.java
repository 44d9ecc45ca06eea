/*
 * Two values for a person's sex, with no extra data.
 */
package br.com.cyrerel.inquire.entity;

public enum Sexo {

    Masculino,
    Feminino
}
