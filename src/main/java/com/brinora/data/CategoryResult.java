/*
 * Builds and queries an in-memory catalogue of top-level categories, each with a code, a display
 * title and an ordered map from sub-category codes to labels. The boolean constructor fills a
 * fixed catalogue, while the no-argument constructor starts empty so callers fill it through
 * addCategory. Lookups by code scan the list in order and take the first match, and lookup by
 * position goes straight to the ArrayList. The list is both a public field and what
 * getCategoryList returns, so every caller shares the same mutable list.
 */
package com.brinora.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CategoryResult {
	/**
	 * Top-level categories in insertion order, which is the order index lookups and
	 * getCategoryList see; since it is returned without copying, outside changes affect every
	 * later lookup.
	 */
	public ArrayList<Category>	m_ListCategory = null;
	
	/**
	 * A LinkedHashMap keeps sub-categories in put order, so iteration follows insertion order;
	 * putting an existing key again replaces the label but keeps its first position.
	 */
	public static class Category {
		public String 						strCode = null;
		public String 						strTitle = null;
		public LinkedHashMap<String, String> 	listSubCategory = null;
		
		/**
		 * Empty strings rather than null, so the strCode.equals calls in the lookups below cannot
		 * throw for a default-built category.
		 */
		public Category() {
			strCode = "";
			strTitle = "";
			listSubCategory = new LinkedHashMap<String, String>();
		}
		
		public Category(String Code, String Title) {
			strCode = Code;
			strTitle = Title;
			listSubCategory = new LinkedHashMap<String, String>();
		}
	};
	
	public CategoryResult() {
		m_ListCategory = new ArrayList<Category>();
	}

	/**
	 * Adds all, MOV, DRA, MED, CHD, ANI and ETC in that order, giving 7 categories; when
	 * isReturnAdult is true, ADT is appended last (8 categories) and MED and ANI each gain one
	 * extra entry, e.g. getSubCategorySize("MED") is 9 when false and 10 when true.
	 */
	public CategoryResult(boolean isReturnAdult) {
		m_ListCategory = new ArrayList<Category>();

		Category All = new Category("all", "전체");
		// Here top100 is put before all, the reverse of every other category, so this map iterates
		// top100 first.
		All.listSubCategory.put("top100", "Top100");
		All.listSubCategory.put("all", "전체");
		m_ListCategory.add(All);
		// Logs the size of the all category's map under tag "123"; with the two puts above this is
		// 2.
		Log.i("123", "count : "+All.listSubCategory.size());
		
		Category Movie = new Category("MOV", "영화");
		Movie.listSubCategory.put("all", "전체");
		Movie.listSubCategory.put("top100", "Top100");
		Movie.listSubCategory.put("MOV_001", "최신/미개봉");
		Movie.listSubCategory.put("MOV_002", "한국영화");
		Movie.listSubCategory.put("MOV_003", "공포/스릴러");
		Movie.listSubCategory.put("MOV_004", "SF/환타지");
		Movie.listSubCategory.put("MOV_005", "전쟁/무협");
		Movie.listSubCategory.put("MOV_006", "코메디");
		Movie.listSubCategory.put("MOV_007", "액션");
		Movie.listSubCategory.put("MOV_008", "멜로");
		Movie.listSubCategory.put("MOV_009", "드라마");
		Movie.listSubCategory.put("MOV_010", "고전/명작");
		Movie.listSubCategory.put("MOV_011", "가족/유아");
		Movie.listSubCategory.put("MOV_012", "기타");
		Movie.listSubCategory.put("MOV_013", "HD고화질");
		m_ListCategory.add(Movie);
		

		Category Drama = new Category("DRA", "드라마");
		Drama.listSubCategory.put("all", "전체");
		Drama.listSubCategory.put("top100", "Top100");
		Drama.listSubCategory.put("DRA_001", "미니시리즈");
		Drama.listSubCategory.put("DRA_002", "시트콤");
		Drama.listSubCategory.put("DRA_003", "연속극");
		Drama.listSubCategory.put("DRA_004", "사극");
		Drama.listSubCategory.put("DRA_005", "가족/유아");
		Drama.listSubCategory.put("DRA_006", "미드");
		Drama.listSubCategory.put("DRA_007", "일드");
		Drama.listSubCategory.put("DRA_008", "중드");
		Drama.listSubCategory.put("DRA_009", "완결/명작");
		Drama.listSubCategory.put("DRA_010", "기타");
		m_ListCategory.add(Drama);

		Category Video = new Category("MED", "동영상");
		Video.listSubCategory.put("all", "전체");
		Video.listSubCategory.put("top100", "Top100");
		Video.listSubCategory.put("MED_001", "오락");
		Video.listSubCategory.put("MED_002", "교양");
		Video.listSubCategory.put("MED_003", "스포츠");
		// MED_008 is put before MED_004, and the map keeps put order, so sub-categories appear in
		// this listed order rather than in code order.
		Video.listSubCategory.put("MED_008", "게임");
		Video.listSubCategory.put("MED_004", "다큐멘터리");
		Video.listSubCategory.put("MED_006", "해외/쇼프로");
		Video.listSubCategory.put("MED_007", "기타");
		if (isReturnAdult == true) {
			Video.listSubCategory.put("MED_009", "+19");
		}
		m_ListCategory.add(Video);

		Category Child = new Category("CHD", "유아");
		Child.listSubCategory.put("all", "전체");
		Child.listSubCategory.put("top100", "Top100");
		m_ListCategory.add(Child);
		
		Category Anime = new Category("ANI", "애니");
		Anime.listSubCategory.put("all", "전체");
		Anime.listSubCategory.put("top100", "Top100");

		Anime.listSubCategory.put("ANI_001", "최신애니");
		Anime.listSubCategory.put("ANI_003", "액션/어드벤쳐");
		Anime.listSubCategory.put("ANI_004", "연애/하램");
		// ANI_002 follows ANI_004 here, so display order again comes from put order, not from the
		// numeric suffix.
		Anime.listSubCategory.put("ANI_002", "코믹/스포츠");
		Anime.listSubCategory.put("ANI_005", "SF/환타지");
		Anime.listSubCategory.put("ANI_006", "공포/스릴러");
		Anime.listSubCategory.put("ANI_007", "가족/유아");
		Anime.listSubCategory.put("ANI_009", "극장판");
		Anime.listSubCategory.put("ANI_008", "기타");
		if (isReturnAdult == true) {
			Anime.listSubCategory.put("ANI_010", "+19");
		}
		
		m_ListCategory.add(Anime);

		Category Etc = new Category("ETC", "기타");
		Etc.listSubCategory.put("all", "전체");
		Etc.listSubCategory.put("top100", "Top100");
		// Sub-category keys in ETC are bare three-letter codes, without the parent-code prefix the
		// other categories use.
		Etc.listSubCategory.put("MUS", "음악");
		Etc.listSubCategory.put("DOC", "문서");
		Etc.listSubCategory.put("IMG", "이미지");
		Etc.listSubCategory.put("EDU", "교육");
		Etc.listSubCategory.put("PTB", "휴대기기");
		m_ListCategory.add(Etc);
		
		// Only this flag adds the ADT category, and it goes at the end, so the indexes of the
		// categories before it are the same either way.
		if (isReturnAdult == true) {
			Category Adult = new Category("ADT", "성인");
			Adult.listSubCategory.put("all", "전체");
			Adult.listSubCategory.put("top100", "Top100");
			Adult.listSubCategory.put("ADT_002","제휴");
			Adult.listSubCategory.put("ADT_01", "일반");
			m_ListCategory.add(Adult);
		}
	}
	
	public void addCategory(Category value) {
		m_ListCategory.add(value);
	}

	public ArrayList<Category> getCategoryList() {
		return m_ListCategory;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for any index outside 0 to getCategorySize()-1.
	 */
	public Category getCategoryIndex(int nIndex) {
		return m_ListCategory.get(nIndex);
	}
	
	/**
	 * Linear scan that returns the first category whose code equals strCode, or null when none
	 * matches; a null strCode also yields null, because String.equals(null) is false.
	 */
	public Category getCategory(String strCode) {
		Category 	res = null;
		int 		nCount = m_ListCategory.size();
		
		for (int i = 0; i < nCount; i++) {
			if (m_ListCategory.get(i).strCode.equals(strCode)) {
				res = m_ListCategory.get(i);
				break;
			}
		}
		
		return res;
	}
	
	public int getCategorySize() {
		return m_ListCategory.size();
	}
	/**
	 * Same scan as getCategory, but returns the map size; an unknown code and a category with no
	 * sub-categories both give 0.
	 */
	public int getSubCategorySize(String strCode) {
		int res = 0;
		int nCount = m_ListCategory.size();
		
		for (int i = 0; i < nCount; i++) {
			if (m_ListCategory.get(i).strCode.equals(strCode)) {
				res = m_ListCategory.get(i).listSubCategory.size();
				break;
			}
		}
		
		return res;		
	}
	
};
