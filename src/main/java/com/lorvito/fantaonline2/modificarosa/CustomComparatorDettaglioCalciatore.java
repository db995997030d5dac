/*
 * Orders player items by RUOLO descending, then by COSTO from highest, then by CALCIATORE name
 * ascending.
 */
package com.lorvito.fantaonline2.modificarosa;

import java.util.Comparator;

import org.json.JSONException;

public class CustomComparatorDettaglioCalciatore implements Comparator<DettaglioCalciatoreItem> {

	

	public int compare(DettaglioCalciatoreItem o1, DettaglioCalciatoreItem o2) {
		
		
		Integer quo1;
		Integer quo2;

		quo1=null;
		quo2=null;
		
		
		int compareBy=0;
		
		int sComp=0;
		try {
			// Comparing o2 to o1 reverses the order: for roles P and D, "D".compareTo("P") is
			// negative, so P sorts first.
			sComp = o2.calciatore.getString("RUOLO").compareTo(o1.calciatore.getString("RUOLO"));
			compareBy=sComp;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// same role: higher cost first, then by name
		if (sComp==0){

			
			try {
				quo1=o1.calciatore.getInt("COSTO");
				quo2=o2.calciatore.getInt("COSTO");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// For costs 20 and 15, 15 compared to 20 gives -1, so the player costing 20 comes
			// first.
			int iComp=quo2.compareTo(quo1);
			
			compareBy=iComp;
			
			if (iComp!=0)
			   return iComp;
			
			try {
				// Names compare in Java string order, which is case-sensitive.
				sComp = o1.calciatore.getString("CALCIATORE").compareTo(o2.calciatore.getString("CALCIATORE"));
				compareBy=sComp;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		
		
		return compareBy;
	}

}
