/*
 * List header item with a fixed title; isSection always returns true so it can be told apart from
 * ordinary Item rows.
 */
package com.lorvito.fantaonline2.rosa;

import com.lorvito.fantaonline2.Item;

/**
 * Intestazione di sezione della lista.
 */
public class RuoloSectionItem implements Item {

    private final String title;

    public RuoloSectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSection() {
        return true;
    }

}
