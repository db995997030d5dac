/*
 * Holds one team row of the league team list as public fields that the constructor fills once.
 * isSection always returns false, so adapters that check it treat every instance as a detail row.
 */
package com.lorvito.fantaonline2.squadre;

import com.lorvito.fantaonline2.Item;

public class SquadraItem implements Item{

	public int idUser;
	public String nome;
	public int valoreRosa;
	public int creditiResidui;
	public int scambi;
	public int calcTotali;
	public boolean bestTeam;
	public String username;
	
	public SquadraItem(int idUser, String username, String nome, int valoreRosa, int creditiResidui, int scambi, int calcTotali, boolean bestTeam) {
		super();
		this.idUser = idUser;
		this.nome = nome;
		this.valoreRosa = valoreRosa;
		this.creditiResidui = creditiResidui;
		this.scambi = scambi;
		this.calcTotali = calcTotali;
		this.bestTeam = bestTeam;
		this.username = username;
	}

	@Override
	public boolean isSection() {
		return false;
	}


	
}
