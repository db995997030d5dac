/*
 * Orders clubs alphabetically by name, case-sensitive, for the club spinner.
 */
package com.lorvito.fantaonline2.effettuascambi;

import java.util.Comparator;

public class CustomComparatorSquadra implements Comparator<Squadra> {

    @Override
    public int compare(Squadra o1, Squadra o2) {
        return o1.getNomeSquadra().compareTo(o2.getNomeSquadra());
    }
}
