/*
 * Header row for a list: a title only, with isSection returning true so Item users can treat it as
 * a section.
 */
package com.lorvito.fantaonline2.votigiornata;

import com.lorvito.fantaonline2.Item;

/**
 * Intestazione di sezione della lista.
 */
public class ListaIntestazioneSquadra implements Item {

	private final String title;

	public ListaIntestazioneSquadra(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSection() {
		return true;
	}

}
