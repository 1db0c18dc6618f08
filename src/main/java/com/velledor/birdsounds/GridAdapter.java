/*
 * Shows a grid of bird pictures with names, pairing each imgIds entry with the MainActivity.names
 * entry at the same position. The two arrays must stay in the same order, and names must have at
 * least as many entries as imgIds. The constructor reads names, so names must be loaded first.
 * From names it builds a map from first letter to position and, only when the default language is
 * English, a sorted array of those letters used as fast-scroll sections.
 */
package com.velledor.birdsounds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class GridAdapter extends BaseAdapter implements
		SectionIndexer {
	/**
	 * getCount and getItem both index this array, so its length sets how many cells the grid
	 * shows.
	 */
	int[] imgIds = { R.drawable.avocet, R.drawable.baldibis,
			R.drawable.blackbird, R.drawable.bluejay, R.drawable.canary,
			R.drawable.cardinal, R.drawable.commonmyna,
			R.drawable.commonstarling, R.drawable.crimsonrosella,
			R.drawable.crow, R.drawable.duck, R.drawable.eaglet,
			R.drawable.emubird, R.drawable.falcon, R.drawable.figbird,
			R.drawable.flamingo, R.drawable.flicker, R.drawable.galah,
			R.drawable.goldfinch, R.drawable.goose, R.drawable.greybutcherbird,
			R.drawable.grosbeak, R.drawable.hawk, R.drawable.hoopoe,
			R.drawable.hummingbird, R.drawable.killdeer, R.drawable.kingfisher,
			R.drawable.littlecorella, R.drawable.loon, R.drawable.magpielark,
			R.drawable.merlin, R.drawable.mockingbird, R.drawable.nightingale,
			R.drawable.noisyminer, R.drawable.olivebackedoriole,
			R.drawable.ostrich, R.drawable.owl, R.drawable.parrot,
			R.drawable.peacock, R.drawable.pelican, R.drawable.penguine,
			R.drawable.piedcurrawong, R.drawable.pigeon, R.drawable.quail,
			R.drawable.rainbowlorikeet, R.drawable.redwattlebird,
			R.drawable.robin, R.drawable.rooster, R.drawable.sandpiper,
			R.drawable.seagull, R.drawable.sedgewarbler, R.drawable.silvereye,
			R.drawable.skylark, R.drawable.sparrow, R.drawable.spottedpardalote,
			R.drawable.superbfairywren, R.drawable.swallow, R.drawable.swift,
			R.drawable.towhee, R.drawable.turkey, R.drawable.waxwing,
			R.drawable.whipbird, R.drawable.williewagtail,
			R.drawable.woodpecker, R.drawable.wren,
			R.drawable.yellowtailedblackcockatoo };

	Context ctx;
	 
	/**
	 * Maps an upper-cased first letter to the position of the first name starting with it. For
	 * example, names "Avocet", "Bald Ibis", "Blackbird" give A→0 and B→1, because the later B is
	 * skipped by containsKey.
	 */
	HashMap<String, Integer> alphaIndexer;
	/**
	 * Stays null when the default language is not English, since it is only filled inside that
	 * check.
	 */
	String[] sections;
	@SuppressLint("DefaultLocale")
	public GridAdapter(Context ctx) {
		this.ctx = ctx;
		
		
		
		alphaIndexer = new HashMap<String, Integer>();
		 
		int size = MainActivity.names.length; 
		
		for (int x = 0; x < size; x++) {
			// Each name must be non-empty, or substring(0, 1) throws.
			String ch = MainActivity.names[x].substring(0, 1);
			 
			
			ch = ch.toUpperCase();
		 
 
		 
		if (!alphaIndexer.containsKey(ch))
			alphaIndexer.put(ch, x);}
		 
		if(Locale.getDefault().getLanguage().equals("en")){
		 
		Set<String> sectionLetters = alphaIndexer.keySet(); 
  
		// create a list from the set to sort
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
  
		// The keys come from a HashMap in no set order, so sorting gives sections in alphabetical
		// order.
		Collections.sort(sectionList);
  
		sections = new String[sectionList.size()]; 
  
		sectionList.toArray(sections);
		}
	}

	/**
	 * Looks the section letter up in alphaIndexer. For example, with sections ["A","B"], section 1
	 * gives "B" and then position 1. Outside English it returns -1 without touching sections.
	 */
	public int getPositionForSection(int section) {
		if(Locale.getDefault().getLanguage().equals("en"))
		return alphaIndexer.get(sections[section]);
		else return -1;
	}

	/**
	 * In English every position reports section 0; in other languages it reports -1.
	 */
	public int getSectionForPosition(int position) {
		if(Locale.getDefault().getLanguage().equals("en"))
		return 0;
		else return -1;
	}

	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getCount() {
		return imgIds.length;
	}

	@Override
	public Object getItem(int position) {
		return imgIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		ImageView imgView = new ImageView(ctx);
		imgView.setImageResource(imgIds[position]);

		TextView tv = new TextView(ctx);
		tv.setText(MainActivity.names[position]);
		 
		 tv.setGravity(Gravity.CENTER);
		ll.addView(imgView);
		ll.addView(tv);
		ll.setClickable(false);
		return ll;	}
  
}
