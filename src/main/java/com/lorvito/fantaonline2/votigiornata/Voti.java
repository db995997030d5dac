/*
 * Activity that sets the votiactivity layout, titles the toolbar "Voti" and fills the pager with a
 * ViewPagerAdapter built from VG.getInstance().rispostaJson.
 */
package com.lorvito.fantaonline2.votigiornata;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lorvito.fantaonline2.R;
import com.lorvito.fantaonline2.VG;

public class Voti extends AppCompatActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.votiactivity);

          Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
          toolbar.setTitle("Voti");

          // If building the adapter throws, only the message is printed and the pager stays empty.
          try {
        	  ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
              viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), VG.getInstance().rispostaJson));
          }catch (Exception e) {
        	  System.out.println(e.getMessage());
          }
          
  }
}
