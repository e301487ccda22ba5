/*
 * Holds the filter criteria for the track list: optional ranges for distance, duration and
 * altitude (null means no bound), an activity, a blog URL, three boolean restrictions and a
 * keyword set. Keywords are kept twice, once as entered and once lowercased with the default
 * locale. addKeyword, clearKeywords and both setKeywords variants change the two sets together.
 * The string constants are the key names for storing these parameters.
 */
package de.galbetra.app.trackdb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Suchparameter für die Trackliste
 */
public class TrackSearchParameter implements Serializable {
	
	private static final long serialVersionUID = 5929443708230271961L;

	
	// Statische Schlüssel (Zugriff auf gespeicherte Parameter)
	public static final String TRACK_SEARCH_PARAMS = "TRACK_SEARCH_PARAMS";
	public static final String SORT = "SORT";
	public static final String DISTANCEMIN = "DISTANCEMIN";
	public static final String DISTANCEMAX = "DISTANCEMAX";
	public static final String DURATIONMIN = "DURATIONMIN";
	public static final String DURATIONMAX = "DURATIONMAX";
	public static final String ALTITUDEMIN = "ALTITUDEMIN";
	public static final String ALTITUDEMAX = "ALTITUDEMAX";
	public static final String ACTIVITY = "ACTIVITY";
	public static final String KEYWORDS = "KEYWORDS";
	public static final String BLOGURL = "BLOGURL";
	public static final String FAVOURITES_ONLY = "FAVOURITES_ONLY";
	public static final String NEW_ONLY = "NEW_ONLY";
	public static final String OWN_ONLY = "OWN_ONLY";
	
	// Parameter
	public Integer distanceMin = null;
	public Integer distanceMax = null;
	public Integer durationMin = null;
	public Integer durationMax = null;
	public Integer altitudeMin = null;
	public Integer altitudeMax = null;
	public String activity = null;
	/**
	 * keywords and keywordsLC must change together. keywordsLC may hold fewer entries, because
	 * Berg and berg both stay in keywords but collapse to a single berg in keywordsLC.
	 */
	private final Set<String> keywords = new HashSet<>();
	private final Set<String> keywordsLC = new HashSet<>();
	public String blogURL = null;
	public boolean favouritesOnly = false;
	public boolean newOnly = false;
	public boolean ownOnly = false;
	
	public void addKeyword(String keyword) {
		keywords.add(keyword);
		keywordsLC.add(keyword.toLowerCase(Locale.getDefault()));
	}
	
	public void clearKeywords() {
		keywords.clear();
		keywordsLC.clear();
	}
	
	/**
	 * Both getters return the live sets, so adding to them directly would bypass the lowercase
	 * copy; use addKeyword instead.
	 */
	public Set<String> getKeywords() {
		return keywords;
	}
	
	public Set<String> getKeywordsLC() {
		return keywordsLC;
	}
	
	/**
	 * Replaces all keywords with the tokens of the string, split at commas and spaces. For
	 * example, " Alps, hiking  alps" gives Alps, hiking and alps in keywords, but only alps and
	 * hiking in keywordsLC. A blank string just clears both sets.
	 */
	public void setKeywords(String keywordString) {
		clearKeywords();
		if (keywordString.trim().length() > 0) {
			StringTokenizer st = new StringTokenizer(keywordString, ", ");
			while (st.hasMoreElements()) {
				String keyword = st.nextToken().trim();
				if (keyword.length() > 0) {
					addKeyword(keyword);
				}
			}
		}
	}
	
	/**
	 * Unlike the string variant, this one does not clear first, so the given keywords are added to
	 * those already present.
	 */
	public void setKeywords(Set<String> keywordSet) {
		for (String keyword : keywordSet) {
			addKeyword(keyword);
		}
	}

	@Override
	public String toString() {
		return "TrackSearchParameter [distanceMin=" + distanceMin
				+ ", distanceMax=" + distanceMax + ", durationMin="
				+ durationMin + ", durationMax=" + durationMax
				+ ", altitudeMin=" + altitudeMin + ", altitudeMax="
				+ altitudeMax + ", activity=" + activity + ", keywords="
				+ keywords + ", keywordsLC=" + keywordsLC + ", blogURL="
				+ blogURL + ", favouritesOnly=" + favouritesOnly + ", newOnly="
				+ newOnly + ", ownOnly=" + ownOnly + "]";
	}
	
}
