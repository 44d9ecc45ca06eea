package br.com.cyrerel.inquire.adapter;

/**
 * The adapter of the history list. ItensHistoricoFragment holds a field of this type, and no
 * screen fills that list yet.
 */
public class ItensHistoricoAdapter {
}
