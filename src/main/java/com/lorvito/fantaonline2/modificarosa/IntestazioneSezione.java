/*
 * Section header for a list that keeps a title and answers true to isSection, which is how Item
 * users recognise it.
 */
package com.lorvito.fantaonline2.modificarosa;

import com.lorvito.fantaonline2.Item;

/**
 * Intestazione di sezione della lista.
 */
public class IntestazioneSezione implements Item {

	private final String title;

	public IntestazioneSezione(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSection() {
		return true;
	}

}
