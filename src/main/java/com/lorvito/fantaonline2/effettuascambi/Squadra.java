/*
 * Club identified only by its name: equals and hashCode both use nomeSquadra, which lets a HashSet
 * drop duplicate clubs, and toString returns the name.
 */
package com.lorvito.fantaonline2.effettuascambi;

public class Squadra {

    String nomeSquadra;


    @Override
    public int hashCode() {
        return nomeSquadra.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Squadra))
            return false;
        Squadra other  = (Squadra) obj;

        return other.nomeSquadra.equals(nomeSquadra);
    }

    @Override
    public String toString(){
        return nomeSquadra;
    }

    public Squadra(String nomeSquadra) {
        this.nomeSquadra = nomeSquadra;
    }

    public String getNomeSquadra() {
        return nomeSquadra;
    }
    /**
     * Renaming a Squadra already held in a hash set leaves it in the wrong bucket, since its hash
     * is the name's hash.
     */
    public void setNomeSquadra(String nomeSquadra) {
        this.nomeSquadra = nomeSquadra;
    }
}
