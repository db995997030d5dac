/*
 * Header item for a list: it holds only a title and reports itself as a section, so code working
 * with Item can tell it from ordinary rows.
 */
package com.lorvito.fantaonline2.classifica;

import com.lorvito.fantaonline2.Item;

/**
 * Intestazione di sezione della lista.
 */
public class IntestazioneClassifica implements Item {

    private final String title;

    public IntestazioneClassifica(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSection() {
        return true;
    }

}
