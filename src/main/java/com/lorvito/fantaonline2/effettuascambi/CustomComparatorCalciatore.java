/*
 * Orders players by role code in reverse string order (P, then D, C, A), then by quotazione from
 * highest to lowest, then by name ascending.
 */
package com.lorvito.fantaonline2.effettuascambi;

import java.util.Comparator;

public class CustomComparatorCalciatore implements Comparator<Calciatore> {

    @Override
    public int compare(Calciatore o1, Calciatore o2) {
        int ordineRuolo = o2.getRuolo().compareTo(o1.getRuolo());
        if (ordineRuolo == 0) {
            //a parità di ruolo, quotazione decrescente
            Integer quo1 = o1.getQuotazione();
            Integer quo2 = o2.getQuotazione();
            ordineRuolo = quo2.compareTo(quo1);
            if (ordineRuolo == 0) {
                // Name is the last tie-break, so players with equal role and value still get a
                // fixed order.
                ordineRuolo = o1.getNome().compareTo(o2.getNome());
            }
        }


        return ordineRuolo;
    }
}
