/*
 * A plain holder for one team's standings row, already formatted as display strings; id_squadra is
 * compared with the user id to highlight the user's own team.
 */
package com.lorvito.fantaonline2.classifica;

import com.lorvito.fantaonline2.Item;

/**
 * Mantiene i dati presenti in una cella della classifica
 */
public class ClassificaItem  implements Item {
    public int id_squadra;
    public String squadra;
    public String posizione;
    public String punti;
    public String fantapunti;

    public ClassificaItem(int id_squadra, String squadra, String posizione, String punti, String fantapunti) {
        super();
        this.id_squadra = id_squadra;
        this.squadra = squadra;
        this.posizione = posizione;
        this.punti = punti;
        this.fantapunti = fantapunti;
    }

    @Override
    public boolean isSection() {
        // A standings row is never a header, so the adapter always gives it view type 1.
        return false;
    }

}
