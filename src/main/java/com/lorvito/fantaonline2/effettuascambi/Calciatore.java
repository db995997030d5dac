/*
 * Value holder for a player offered in trades: team, role, name, id and quotation are set once in
 * the constructor, never changed afterwards and read only through getters, with no checks on any
 * value.
 */
package com.lorvito.fantaonline2.effettuascambi;

/**
 * Calciatore proposto negli scambi.
 */
public class Calciatore {

    private String squadra;
    private String ruolo;
    private String nome;
    private int idCalciatore;
    private int quotazione;

    public Calciatore(String squadra, String ruolo, String nome, int idCalciatore, int quotazione) {
        this.squadra = squadra;
        this.ruolo = ruolo;
        this.nome = nome;
        this.idCalciatore = idCalciatore;
        this.quotazione = quotazione;
    }

    public String getSquadra() {
        return squadra;
    }

    public String getRuolo() {
        return ruolo;
    }

    public String getNome() {
        return nome;
    }

    public int getIdCalciatore() {
        return idCalciatore;
    }

    public int getQuotazione() {
        return quotazione;
    }
}
